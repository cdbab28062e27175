/*
 * Identifies the device kind from Android Build fields and /proc/cpuinfo. getBoxType sorts the
 * device into -1 or 1 once, caches the answer in a static field and returns the cached value on
 * later calls. isXiaomiSunDevice is a separate check on manufacturer and hardware strings, and
 * getBuildProperties gathers Build fields into a Properties object.
 */
package device;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DeviceChecker {

    /**
     * Entries are "manufacturer-model" strings, compared case-insensitively with
     * Build.MANUFACTURER + "-" + Build.MODEL.
     */
    private static String[] knownTvModels = {
 /*Xiaomi*/ "Xiaomi-MiTV3", "Xiaomi-MiBOX3"
    };
    private static String[] testModels = {
            "dummy"
    };

    private static String[] allwinnerChips = {
            "sun6i", "sun7i", "sun8i"
    };

    // -2 表示尚未检测
    private static int boxType = -2;

    public static Properties getBuildProperties() {
        // Keys are fixed labels, and the SDK level is stored as text because Properties holds only
        // strings.
        Properties p = new Properties();
        p.setProperty("Product", Build.PRODUCT);
        p.setProperty("Manufacturer", Build.MANUFACTURER);
        p.setProperty("Model", Build.MODEL);
        p.setProperty("Device", Build.DEVICE);
        p.setProperty("Hardware", Build.HARDWARE);
        p.setProperty("Brand", Build.BRAND);
        p.setProperty("Version", Build.VERSION.RELEASE);
        p.setProperty("Sdk", Integer.toString(Build.VERSION.SDK_INT));
        return p;
    }

    public static int getBoxType() {

        // -2 means not yet decided. The checks run in a fixed order and stop at the first match:
        // known TV models give -1, test models give 1, a matching cpuinfo Hardware line gives 1,
        // and anything else gives -1.
        if (boxType == -2) {
            // Manufacturer-Model
            String name = Build.MANUFACTURER + "-" + Build.MODEL;

            // A manufacturer "M" with model "X" is matched as "M-X", so both parts must agree for
            // an entry to hit.
            for (String checkModel : knownTvModels) {
                if (checkModel.equalsIgnoreCase(name)) {
                    boxType = -1;
                    break;
                }
            }

            if (boxType == -2) {
                for (String checkModel : testModels) {
                    if (checkModel.equalsIgnoreCase(name)) {
                        boxType = 1;
                        break;
                    }
                }
            }

            if (boxType == -2) {
                // An unreadable cpuinfo yields an empty list, the loop finds nothing, and the
                // result falls through to -1.
                List<String> cpuInfo = readCpuInfo();
                for (String line : cpuInfo) {
                    line = line.toUpperCase();
                    // Lines are upper-cased first, so "Hardware : sun8i" becomes "HARDWARE :
                    // SUN8I" and matches the chip entry "sun8i".
                    if (line.contains("HARDWARE")) {
                        for (String allwinnerChip : allwinnerChips) {
                            if (line.contains(allwinnerChip.toUpperCase())) {
                                boxType = 1;
                                break;
                            }
                        }
                        // Only the first line containing HARDWARE is checked, whether or not a
                        // chip matched.
                        break;
                    }
                }
            }

            if (boxType == -2)
                boxType = -1;
        }

        return boxType;
    }

    public static boolean isXiaomiSunDevice() {
        // True when the manufacturer contains the first substring or the hardware contains "sun",
        // but never when the hardware also contains "mt"; hardware "sun8i" passes, while hardware
        // containing both "sun" and "mt" fails.
        boolean targetDevice = Build.MANUFACTURER.toLowerCase().contains("xiaomi") || Build.HARDWARE.toLowerCase().contains("sun");
        return targetDevice && !Build.HARDWARE.toLowerCase().contains("mt");
    }

    private static List<String> readCpuInfo() {
        List<String> result = new ArrayList<>();

        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader br = new BufferedReader(fr)) {
            String line;

            while ((line = br.readLine()) != null) {
                result.add(line);
            }

        } catch (Exception e) {
            // Any read failure is printed and whatever lines were read so far are returned, so
            // callers get a partial or empty list rather than an exception.
            e.printStackTrace();
        }

        return result;
    }
}
