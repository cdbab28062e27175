/*
 * Lazily creates one shared wrapper around a device-info object from DeviceInfoProvider, and
 * returns its id, MAC and platform, turning empty or literal "null" values into null. initContext
 * must run before getInstance, which otherwise throws.
 */
package com.xiaomi.mitv.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.device.DeviceInfo2;
import app.device.DeviceInfoProvider;

public class DeviceInfo {
        private static Context mContext = null;
        private static DeviceInfo2 mDevice;
        private static DeviceInfo instance;

    private DeviceInfo(Context context) {
        mContext = context;
        install();
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            if (mContext == null) {
                throw new RuntimeException("Context Uninitialized!");
            } else {
                instance = new DeviceInfo(mContext);
            }
        }
        return instance;
    }

    public String getDeviceId(){
        String id = mDevice.getDeviceId();
        // An empty string and the text "null" both give null, so callers need check only for null.
        if(TextUtils.isEmpty(id) || "null".equals(id)){
            return null;
        }
        return id;
    }

    public String getMac(){
        String mac = mDevice.getMacAddress();
        if(TextUtils.isEmpty(mac) || "null".equals(mac)){
            return null;
        }
        return mac;
    }

    public String getPlatform(){
        String platform = mDevice.getPlatformId();
        if(TextUtils.isEmpty(platform) || "null".equals(platform)){
            return null;
        }
        return platform;
    }

    public void install() {
        // Only the first call fetches the device object; later calls keep the one already in the
        // static field.
        if(mDevice == null) {
            mDevice = DeviceInfoProvider.getDeviceInfo(mContext);
        }
    }

    public static void initContext(Context context) {
        // Keeps the application-wide context rather than the caller's own context in the static
        // field.
        mContext = context.getApplicationContext();
    }

    public String getSdkVersion() {
        // Gives the API level as a decimal string, so level 30 becomes "30".
        return Build.VERSION.SDK_INT + "";
    }
}
