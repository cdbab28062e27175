/*
 * Device identity for the vendor TV ROM. The platform ID comes from a global setting, with
 * SystemDeviceInfo as the fallback, and is returned as a decimal string. Device ID and MAC come
 * straight from SystemDeviceInfo, so the inherited MD5-of-MAC derivation is not used.
 */
package app.device;

import android.content.Context;

import device.system.SystemDeviceInfo;

public class MiDeviceInfo extends DefaultDeviceInfo {

    @Override
    public String getPlatformId() {
        int miPlatform = DeviceUtils.getGlobalSettingInt(context, "mi_platform_id", -1);
        // -1: the global setting is missing or unreadable
        if (miPlatform == -1) {
            miPlatform = SystemDeviceInfo.getPlatformId();
        }
        return miPlatform + "";

    }

    MiDeviceInfo(Context context){
        super(context);
    }


    @Override
    public String getDeviceId() {
        return SystemDeviceInfo.getDeviceId();
    }

    @Override
    public String getMacAddress() {
        return SystemDeviceInfo.getMacAddress();
    }
}
