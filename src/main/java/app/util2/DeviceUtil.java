/*
 * Reports whether the device is a Sony one. It looks for "sony" case-insensitively as a substring
 * of the manufacturer, then of the brand, and skips any value that is null or empty.
 */
package app.util2;

import android.os.Build;
import android.text.TextUtils;

public class DeviceUtil {

    public static boolean isSonyDevice() {
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            if (manufacturer.toLowerCase().contains("sony")) {
                return true;
            }
        }
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            if (brand.toLowerCase().contains("sony")) {
                return true;
            }
        }
        return false;
    }

}
