/*
 * Default device identity source. Platform ID and MAC come from DeviceUtils, and the device ID is
 * the MD5 hex of the MAC string's bytes, so it changes only when the MAC does.
 */
package app.device;

import android.content.Context;

public class DefaultDeviceInfo implements DeviceInfo2 {

    protected Context context;
    DefaultDeviceInfo(Context context){
        this.context=context;
    }

    @Override
    public String getPlatformId() {
        return DeviceUtils.getPlatformId(context);
    }

    @Override
    public String getDeviceId() {
        String macAddress=getMacAddress();
        // DeviceUtils never returns an empty MAC because it falls back to a fixed address, so this
        // is always a 32-character lowercase hex string.
        String deviceId =DeviceUtils.md5Hex(macAddress.getBytes());
        return deviceId;
    }

    @Override
    public String getMacAddress() {
        String macAddress = DeviceUtils.getMacAddress(context);
        return macAddress;
    }
}
