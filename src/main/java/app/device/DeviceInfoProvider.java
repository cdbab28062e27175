/*
 * Chooses and caches a single DeviceInfo2 for the process: MiDeviceInfo when DeviceUtils detects
 * the vendor TV ROM, DefaultDeviceInfo otherwise.
 */
package app.device;

import android.content.Context;

public class DeviceInfoProvider {
    public static final int Type_DEFAULT=1;
    public static final int Type_MI=0;

    private static DeviceInfo2 instance;
    public  static DeviceInfo2 getOrCreateDeviceInfo(Context context ,int type){
         // Only the first call builds the instance. Later calls return it unchanged, whatever
         // context or type they pass.
         if(instance==null) {
             if (type == Type_MI) {
                 instance=new MiDeviceInfo(context);
             } else {
                 instance=new DefaultDeviceInfo(context);
             }
         }
        return instance;
    }

    public  static  DeviceInfo2 getDeviceInfo(Context context) {
        int  type=Type_DEFAULT;
        if(DeviceUtils.isXiaomiMiTv()){
             type=Type_MI;
        }
        return getOrCreateDeviceInfo(context,type);
    }

}
