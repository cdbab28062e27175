/*
 * Static helpers that gather device identity for the DeviceInfo2 implementations. The MAC is read
 * from eth0 or wlan0, with a fixed fallback. The platform ID is resolved from a system property,
 * then manifest metadata, then the install channel. Hidden system properties are read by
 * reflection, and digests are rendered as hex. getPlatformId and getChannel share the cached
 * channel field, and the brand and ROM checks feed DeviceInfoProvider's choice of implementation.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {


    /**
     * Cache for getChannel. Only a non-empty value stops later lookups, so a missing metadata
     * entry is looked up again on every call.
     */
    private static String channel = "";

    public static String getChannel(Context context) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // getString yields null when the key is absent; channel then stays null and the
                // method returns null.
                channel = applicationInfo.metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static String getMacAddress(Context context) {
        String macAddress = null;
        // Below API 24 the eth0 sysfs file is read. From API 24 on, the wlan0 interface is queried
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            macAddress = getEthernetMac();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            macAddress = getWifiMac(context);
        }
        // Both readers return null or an empty string on failure, so this method always returns a
        // non-empty MAC.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "02:00:00:00:00:00";
        }
        return macAddress;
    }

    public static String getEthernetMac() {
        String mac = "";
        if (!TextUtils.isEmpty(mac)) {
            return "";
        }
        try {
            FileReader fileReader = new FileReader("/sys/class/net/eth0/address");
            mac = readAll(fileReader);
            fileReader.close();
            // Expects the aa:bb:cc:dd:ee:ff form, which is 17 characters. Anything after the 17th
            // character, such as a line break, is dropped. Shorter content throws, and the catch
            // returns an empty string.
            return mac.toUpperCase().substring(0, 17);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getWifiMac(Context context) {
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                // Only the interface named wlan0 counts. If none exists, the loop ends and null is
                // returned.
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return null;
                    }
                    StringBuilder sb = new StringBuilder();
                    int length = hardwareAddress.length;
                    for (int i = 0; i < length; i++) {
                        // Each byte prints as two uppercase hex digits plus a colon, with a
                        // negative byte shown unsigned (-1 prints FF). Six bytes give 18
                        // characters, and dropping the last colon leaves 17.
                        sb.append(String.format("%02X:", new Object[]{Byte.valueOf(hardwareAddress[i])}));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 32 lowercase hex characters for any input. It returns an empty string when bytes is
     * null or no MD5 digest is available.
     */
    public static String md5Hex(byte[] bytes) {
        String str = "";
        if (bytes == null) {
            return str;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Resolution order: the platform system property, then the device_ptf manifest entry, then
     * three fixed channel names mapped to fixed codes, and finally a default code.
     */
    public static String getPlatformId(Context context) {
        String systemProperty = getSystemProperty("ro.platform.mitv.platformid");
        if (!TextUtils.isEmpty(systemProperty)) {
            return systemProperty;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // get is used instead of a typed getter, so a numeric entry works as well as a string
            // one. Prefixing with an empty string turns it into text.
            if (!(applicationInfo == null || applicationInfo.metaData == null) && applicationInfo.metaData.get("device_ptf") != null) {
                systemProperty = "" + applicationInfo.metaData.get("device_ptf");
            }
            if (!TextUtils.isEmpty(systemProperty)) {
                return systemProperty;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null channel makes each equalsIgnoreCase false, so the method falls through to the
        // default code.
        if ("tcl".equalsIgnoreCase(getChannel(context))) {
            return "11001";
        }
        if ("dangbei".equalsIgnoreCase(getChannel(context))) {
            return "11003";
        }
        if ("cibn".equalsIgnoreCase(getChannel(context))) {
            return "11004";
        }
        return "11002";
    }

    /**
     * Returns defaultValue when the setting is absent, but -1 when the lookup throws. A caller
     * passing -1 as the default therefore cannot tell the two cases apart.
     */
    public static int getGlobalSettingInt(Context context, String name, int defaultValue) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getSystemProperty(String key) {
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            // SystemProperties.get is a hidden static method, so it is found by reflection and
            // invoked with the class as the ignored receiver. Any failure yields an empty string.
            return (String) cls.getMethod("get", new Class[]{String.class}).invoke(cls, new Object[]{key});
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static boolean isMiTvRom() {
        String systemProperty = getSystemProperty("ro.platform.mitv.miuirom");
        // An unset or unreadable ROM property counts as the vendor ROM. Only an explicit value
        // other than "true" returns false.
        if (TextUtils.isEmpty(systemProperty)) {
            return true;
        }
        return systemProperty.equalsIgnoreCase("true");
    }

    public static boolean isXiaomiBrand() {
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand) && "xiaomi".equalsIgnoreCase(brand)) {
            return true;
        }
        // When Build.BRAND does not match, the software-provider property is checked as a second
        // source.
        String systemProperty = getSystemProperty("ro.product.sw.provider");
        if (!TextUtils.isEmpty(systemProperty) && "xiaomi".equalsIgnoreCase(systemProperty)) {
            return true;
        }
        return false;
    }

    private static String readAll(Reader fileReader) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        char[] cbuf = new char[4096];
        // Reads in 4096-character chunks until read returns -1 at the end of the stream.
        int read = fileReader.read(cbuf);
        while (read >= 0) {
            stringBuilder.append(cbuf, 0, read);
            read = fileReader.read(cbuf);
        }
        return stringBuilder.toString();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // Masking with 255 turns a negative byte into its unsigned value: -1 becomes 255 and
            // prints as ff. Each byte always gives exactly two digits.
            sb.append(String.format("%02x", new Object[]{Integer.valueOf(bytes[i] & 255)}));
        }
        return sb.toString();
    }

    public static boolean isXiaomiMiTv() {
        // Both the brand check and the ROM check must hold. DeviceInfoProvider uses this result to
        // choose MiDeviceInfo.
        return isXiaomiBrand() && isMiTvRom();
    }

}
