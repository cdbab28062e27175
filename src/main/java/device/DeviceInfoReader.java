package device;

import android.content.Context;
import android.os.Build;

import app.device.DeviceUtils;
import app.files2.MediaUtil;

/**
 * Reads the device values that a TV-store order names by key: id, MAC, IMEI, model and system
 * version.
 */
public class DeviceInfoReader {
    public final String idKey = "deviceid";
    public final String macKey = "mac";
    public final String imeiKey = "imei";
    public final String modelKey = "model";
    public final String versionKey = "version";

    /**
     * The value for key, or "" for a key this device has no value for.
     */
    public String readValue(Context context, String key) {
        switch (key) {
            case idKey:
                return MediaUtil.getDeviceId();
            case macKey:
                return DeviceUtils.getMacAddress(context);
            case modelKey:
                return Build.MODEL;
            case versionKey:
                return Build.VERSION.RELEASE;
            default:
                return "";
        }
    }
}
