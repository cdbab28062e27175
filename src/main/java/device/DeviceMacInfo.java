/*
 * Reads the ethernet MAC and keeps the wifi MAC only when it is a distinct address.
 */
package device;

import android.content.Context;

import app.device.DeviceUtils;

/**
 * The device's ethernet and wifi MAC addresses (empty when unknown).
 */
public class DeviceMacInfo {
    public String ethernetMac;
    public String wifiMac;

    public static DeviceMacInfo load(Context context) {
        DeviceMacInfo info = new DeviceMacInfo();
        info.ethernetMac = DeviceUtils.getEthernetMac();
        String mac = DeviceUtils.getMacAddress(context);
        // A wifi address equal to the ethernet one, or equal to 02:00:00:00:00:00, is stored as
        // empty.
        info.wifiMac = mac.equals(info.ethernetMac) || "02:00:00:00:00:00".equals(mac) ? "" : mac;
        return info;
    }
}
