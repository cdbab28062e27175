/*
 * Caches the device's MAC address in one process-wide instance.
 */
package tv;

import android.content.Context;

import app.device.DeviceUtils;

/**
 * The TV's identity for TV-store payments: its MAC address.
 */
public class TvDeviceInfo {
    private static TvDeviceInfo instance;

    public final String mac;

    private TvDeviceInfo(Context context) {
        mac = DeviceUtils.getMacAddress(context);
    }

    public static synchronized TvDeviceInfo getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls return the cached MAC without
            // reading it again.
            instance = new TvDeviceInfo(context.getApplicationContext());
        }
        return instance;
    }
}
