/*
 * Derives a device identifier as the MD5 hex digest of the device's MAC address and resolves a
 * numeric platform id, caching both in static fields for the life of the process. getDeviceId
 * calls getMacAddress, which tries a global setting first and then picks a hardware source from
 * the ProductDetector codes and getPlatformId. getPlatformId also tries a global setting first,
 * then walks one table keyed on the raw product code, panel size and build properties. Only if
 * that gives no positive id does it try a second table for other product codes. Both lookups read
 * Settings.Global through AppGlobals' initial application, so that application must exist.
 */
package device.system;

import android.app.AppGlobals;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;

import fileutil.SysFileReader;

public class SystemDeviceInfo
{

    /**
     * Set only when the hash is non-empty, so while no MAC can be found the lookup repeats on
     * every call.
     */
    private static volatile String cachedDeviceId;
    /**
     * Holds the trimmed, lower-cased MAC once a source gives a non-empty value; null or empty
     * means unresolved.
     */
    private static volatile String cachedMac;
    /**
     * -1 means unresolved. Only a value above zero counts as cached, so a zero or negative result
     * from the setting or the tables is computed again on the next call. Unlike the two strings it
     * is not volatile.
     */
    static int cachedPlatformId = -1;

    public SystemDeviceInfo()
    {
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the MAC string, or an empty string when no MAC
     * is found, because hashString maps a null or empty MAC to empty.
     */
    public static String getDeviceId()
    {
        String deviceId = "";
        if (cachedDeviceId == null || cachedDeviceId.length() == 0)
        {
            deviceId = hashString(getMacAddress());
            if (deviceId != null && deviceId.length() > 0)
            {
                cachedDeviceId = deviceId;
            }
        } else
        {
            deviceId = cachedDeviceId;
        }
        return deviceId;
    }

    /**
     * A cached MAC is returned at once. Otherwise the global setting wins over every hardware
     * source, and the product- and platform-based chain below runs only when the setting is null
     * or empty. The result is trimmed, lower-cased and cached only when non-empty, so an empty or
     * null value from the last source tried is returned as it is.
     */
    public static String getMacAddress()
    {
        String candidate;
        boolean preferEthernet;
        // The volatile field is read once into a local so the checks and the return all see the
        // same value.
        String mac = cachedMac;
        if (mac == null || mac.length() == 0)
        {
            mac = Settings.Global.getString(AppGlobals.getInitialApplication().getContentResolver(), "mi_device_mac");
            Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("get mac from mi_device_mac ").append(mac).toString());
            if (mac == null || mac.length() == 0)
            {
            	int sdkInt = android.os.Build.VERSION.SDK_INT;
                Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getDeviceMac android.os.Build.VERSION.SDK_INT = ").append(sdkInt).toString());
                // && binds tighter than ||. TV products other than 19, 29 and 32 set preferEthernet, and
                // so do products 0 and 2 whatever their category. The preferEthernet path tries the boot
                // MAC, then eth0, then Bluetooth.
                if (ProductDetector.isTvProduct() && ProductDetector.getNormalizedProduct() != 19 && ProductDetector.getNormalizedProduct() != 29 && ProductDetector.getNormalizedProduct() != 32 || ProductDetector.getNormalizedProduct() == 0 || ProductDetector.getNormalizedProduct() == 2)
                {
                	// For example a TV whose raw code is 13 is normalized to 8 and so prefers
                	// Ethernet, while a TV with code 29 goes to the Bluetooth-first branch.
                	preferEthernet = true;
                } else
                {
                	preferEthernet = false;
                }
                // Called even when product 20 makes the result unused, and the call may store a
                // platform id in cachedPlatformId.
                int platformId = getPlatformId();
                // Source order: product 20 reads the Bluetooth address property, platforms 212 and
                // 214 read wlan0, and the rest depend on preferEthernet.
                if (ProductDetector.getNormalizedProduct() == 20)
                {
                    mac = SystemProperties.get("persist.service.bdroid.bdaddr");
                } else
                if (platformId == 212 || platformId == 214)
                {
                    mac = SysFileReader.readFile("/sys/class/net/wlan0/address");
                } else
                if (preferEthernet)
                {
                    // Below API 28 the boot MAC property is skipped and mac is still empty, so eth0
                    // is read next.
                    if (sdkInt >= 28)
                    {
                        mac = SystemProperties.get("ro.boot.mac").toLowerCase();
                    }
                    candidate = mac;
                    if (TextUtils.isEmpty(mac))
                    {
                        candidate = SysFileReader.readFile("/sys/class/net/eth0/address");
                    }
                    mac = candidate;
                    // TextUtils.isEmpty treats null as empty, so a null result from the eth0 read
                    // also falls through to the Bluetooth property.
                    if (TextUtils.isEmpty(candidate))
                    {
                        mac = SystemProperties.get("ro.boot.btmac");
                        Log.d("mitv.os.MitvSystem_v2", "use bluetooth mac because ethernet mac is null");
                    }
                } else
                {
                    mac = SystemProperties.get("ro.boot.btmac");
                    Log.d("mitv.os.MitvSystem_v2", "use bluetooth mac");
                    // Bluetooth first, then eth0: for example a TV with code 29, on a platform
                    // other than 212 or 214, reads ro.boot.btmac and reads eth0 only if that is
                    // empty.
                    if (TextUtils.isEmpty(mac))
                    {
                        mac = SysFileReader.readFile("/sys/class/net/eth0/address");
                        Log.d("mitv.os.MitvSystem_v2", "use ethernet mac because bluetooth mac is null");
                    }
                }
            }
            if (mac != null && mac.length() > 0)
            {
                // A value made only of whitespace trims to empty and is cached as empty, which the
                // check at the top treats as missing, so the next call looks it up again.
                mac = mac.trim().toLowerCase();
                cachedMac = mac;
            }
        }
        Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getDeviceMac return ").append(mac).toString());
        return mac;
    }

    /**
     * Hashes the string's bytes in the platform default charset; null or empty input gives an
     * empty string without computing a digest.
     */
    private static String hashString(String text)
    {
        if (text == null || text.length() == 0)
            return "";
        else
            return md5Hex(text.getBytes());
    }

    /**
     * Returns an empty string when bytes is null, or when getting or running the MD5 digest
     * throws, because the exception is swallowed and hex keeps its initial value.
     */
    private static String md5Hex(byte bytes[])
    {
        String hex;
        if (bytes == null)
            return "";
        hex = "";
        MessageDigest messagedigest;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();
            messagedigest.update(bytes);
            hex = toHexString(messagedigest.digest());
        }catch (Exception ex)
        {

        }
        return hex;
    }

    /**
     * Resolution order: a positive cached value, then the mi_platform_id global setting, then the
     * first table on the raw product code, so codes 12 and 13 stay distinct, and last the second
     * table. A product that no branch assigns keeps the non-positive value the setting gave, -1
     * when the setting is absent, and that value is returned.
     */
    public static int getPlatformId()
    {

        Log.d("mitv.os.MitvSystem_v2", "getPlatform");
        if (cachedPlatformId > 0)
        {
            Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getPlatform return ").append(cachedPlatformId).toString());
            return cachedPlatformId;
        }
        // The setting's result is stored even when it is not positive, so it is the value left
        // behind when no table branch below assigns one.
        cachedPlatformId = Settings.Global.getInt(AppGlobals.getInitialApplication().getContentResolver(), "mi_platform_id", -1);
        if (cachedPlatformId > 0)
        {
            Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getPlatform mi_platform_id ").append(cachedPlatformId).toString());
            return cachedPlatformId;
        }
        int product = ProductDetector.getProduct();
        Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("product is ").append(product).toString());
        // 0 when the property is unset, and 0 matches no panel-size branch.
        int panelSize = SystemProperties.getInt("ro.boot.mi.panel_size", 0);
        String customer = SystemProperties.get("ro.mitv.product.customer");
        String model = SystemProperties.get("ro.product.model");
        // Some sub-branches assign nothing. For example code 18 with the special customer value
        // and a 40 panel keeps the setting's value, and since the second table has no entry for
        // 18, that value is returned.
        if (product == 22)
        {
            cachedPlatformId = 803;
        } else
        if (product == 18)
        {
            if (customer.equalsIgnoreCase("pptv"))
            {
                if (panelSize == 32)
                {
                    cachedPlatformId = 621;
                } else
                if (panelSize == 43)
                {
                    cachedPlatformId = 622;
                } else
                if (panelSize == 55)
                {
                    cachedPlatformId = 623;
                }
            } else
            if (model.equalsIgnoreCase("MiTV4C"))
            {
                if (panelSize == 43)
                {
                    cachedPlatformId = 626;
                } else
                if (panelSize == 55)
                {
                    cachedPlatformId = 627;
                }
            } else
            if (panelSize == 32)
            {
                cachedPlatformId = 620;
            } else
            {
                // Code 18 without the customer or model match and with a panel other than 32 takes
                // its id from ro.mitv.product.platformid.
                getPlatformIdFromProt();
            }
        } else
        if (product == 21)
        {
            if (panelSize == 32)
            {
                cachedPlatformId = 801;
            } else
            {
                cachedPlatformId = 802;
            }
        } else
        if (product == 23)
        {
            if (model.equalsIgnoreCase("MiBOX4C"))
            {
                cachedPlatformId = 212;
            } else
            if (model.equalsIgnoreCase("MiBOX4"))
            {
                cachedPlatformId = 213;
            }
        } else
        if (product == 24)
        {
            // For code 24 an exact boot platform id from a fixed set wins before the panel size is
            // checked. For example, with no such id, a 55 panel and ro.boot.curved equal to 1 give
            // 639, and the same panel with curved unset gives 632.
            String bootPlatformId = SystemProperties.get("ro.boot.platform_id");
            if ("647".equalsIgnoreCase(bootPlatformId))
            {
                cachedPlatformId = 647;
            } else
            if ("650".equalsIgnoreCase(bootPlatformId))
            {
                cachedPlatformId = 650;
            } else
            if ("651".equalsIgnoreCase(bootPlatformId))
            {
                cachedPlatformId = 651;
            } else
            if ("654".equalsIgnoreCase(bootPlatformId))
            {
                cachedPlatformId = 654;
            } else
            if ("655".equalsIgnoreCase(bootPlatformId))
            {
                cachedPlatformId = 655;
            } else
            if ("656".equalsIgnoreCase(bootPlatformId))
            {
                cachedPlatformId = 656;
            } else
            if (panelSize == 50)
            {
                if ("641".equalsIgnoreCase(bootPlatformId))
                {
                    cachedPlatformId = 641;
                } else
                {
                    cachedPlatformId = 630;
                }
            } else
            if (panelSize == 49)
            {
                cachedPlatformId = 631;
            } else
            if (panelSize == 55)
            {
                if ("642".equalsIgnoreCase(bootPlatformId))
                {
                    cachedPlatformId = 642;
                } else
                if ("1".equalsIgnoreCase(SystemProperties.get("ro.boot.curved")))
                {
                    cachedPlatformId = 639;
                } else
                {
                    cachedPlatformId = 632;
                }
            } else
            if (panelSize == 32)
            {
                if (customer.equalsIgnoreCase("pptv"))
                {
                    cachedPlatformId = 643;
                } else
                {
                    cachedPlatformId = 634;
                }
            } else
            if (panelSize == 43)
            {
                if ("648".equalsIgnoreCase(bootPlatformId))
                {
                    cachedPlatformId = 648;
                } else
                if (customer.equalsIgnoreCase("pptv"))
                {
                    cachedPlatformId = 645;
                } else
                if ("3840x2160".equalsIgnoreCase(SystemProperties.get("ro.boot.mi.panel_resolution")))
                {
                    cachedPlatformId = 640;
                } else
                {
                    cachedPlatformId = 635;
                }
            } else
            if (panelSize == 65)
            {
                cachedPlatformId = 636;
            } else
            if (panelSize == 40)
            {
                cachedPlatformId = 638;
            }
        } else
        if (product == 25)
        {
            if (panelSize == 32)
            {
                if ("1".equalsIgnoreCase(SystemProperties.get("ro.boot.hardware_version")))
                {
                    cachedPlatformId = 644;
                } else
                {
                    cachedPlatformId = 633;
                }
            }
        } else
        if (product == 13)
        {
            // Code 13 takes 637 for a 75 panel and the default property otherwise; if that gives
            // no positive id, the second table sets 614.
            if (panelSize == 75)
            {
                cachedPlatformId = 637;
            } else
            {
                getPlatformIdFromProt();
            }
        } else
        if (product == 26)
        {
            // Compares the raw region property with ina, separately from the region code
            // ProductDetector derived.
            if (SystemProperties.get("ro.mitv.region").equalsIgnoreCase("ina"))
            {
                if (panelSize == 32)
                {
                    cachedPlatformId = 804;
                } else
                if (panelSize == 43)
                {
                    cachedPlatformId = 806;
                } else
                if (panelSize == 55)
                {
                    cachedPlatformId = 810;
                }
            } else
            if (panelSize == 32)
            {
                cachedPlatformId = 805;
            } else
            if (panelSize == 43)
            {
                cachedPlatformId = 807;
            } else
            if (panelSize == 49)
            {
                cachedPlatformId = 808;
            } else
            if (panelSize == 55)
            {
                cachedPlatformId = 809;
            }
        } else
        if (product == 27)
        {
            cachedPlatformId = 646;
        } else
        if (product == 28)
        {
            cachedPlatformId = 214;
        } else
        if (product == 29)
        {
            cachedPlatformId = 653;
        } else
        if (product == 30)
        {
            cachedPlatformId = 652;
        } else
        if (product == 31)
        {
            cachedPlatformId = 649;
        } else
        if (product == 33 || product == 36 || product == 37 || product == 38)
        {
            // -1 when ro.boot.platform_id is unset or not a number, and since the second table has
            // no entry for these codes, -1 is returned.
            cachedPlatformId = readPlatformIdProperty();
        } else
        if (product == 34)
        {
            cachedPlatformId = 726;
        } else
        if (product == 35)
        {
            cachedPlatformId = 738;
        } else
        {
            getPlatformIdFromProt();
        }
        // A positive id from the first table ends the lookup here; otherwise the second table
        // below runs for codes 0 to 14.
        if (cachedPlatformId > 0)
        {
            Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getPlatform android 6.0 ").append(cachedPlatformId).toString());
            return cachedPlatformId;
        }
        if (product == 0)
        {
            cachedPlatformId = 204;
        } else
        if (product == 1)
        {
            cachedPlatformId = 601;
        } else
        if (product == 4)
        {
            // Region 1 comes either from an _hk product name or from the hk region property.
            if (ProductDetector.getRegion() == 1)
            {
                cachedPlatformId = 702;
            } else
            {
                cachedPlatformId = 602;
            }
        } else
        if (product == 2)
        {
            cachedPlatformId = 205;
        } else
        if (product == 3)
        {
            // panelSize is reused here for the region.
            panelSize = ProductDetector.getRegion();
            if (panelSize == 1)
            {
                cachedPlatformId = 506;
            } else
            if (panelSize == 2)
            {
                cachedPlatformId = 508;
            } else
            if (Build.PRODUCT != null && Build.PRODUCT.contains("gitv"))
            {
                cachedPlatformId = 208;
            } else
            {
                cachedPlatformId = 206;
            }
        } else
        if (product == 5)
        {
            if (ProductDetector.getRegion() == 1)
            {
                cachedPlatformId = 507;
            } else
            {
                cachedPlatformId = 207;
            }
        } else
        if (product == 6)
        {
            if ("48".equals(SystemProperties.get("ro.boot.mi.panel_size")))
            {
                cachedPlatformId = 612;
            } else
            if ("1".equals(SystemProperties.get("ro.boot.chiptype")))
            {
                cachedPlatformId = 609;
            } else
            {
                cachedPlatformId = 603;
            }
        } else
        if (product == 7)
        {
            if (ProductDetector.getRegion() == 1)
            {
                cachedPlatformId = 704;
            } else
            if (Build.MODEL != null && Build.MODEL.contains("48"))
            {
                cachedPlatformId = 605;
            } else
            {
                cachedPlatformId = 604;
            }
        } else
        if (product == 8)
        {
            String panelType = SystemProperties.get("ro.boot.xiaomipanel");
            // Product 8 picks by panel type only when the panel flag property is exactly true:
            // types 15 and 16 give 606, 17 gives 608, 18 gives 610, 19 gives 611 and any other
            // type gives 606. Without the flag the id is 607.
            if (panelType != null && panelType.equals("true"))
            {
                panelType = SystemProperties.get("ro.panel.type");
                Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("ro.panel.type ").append(panelType).toString());
                if ("15".equals(panelType) || "16".equals(panelType))
                {
                    cachedPlatformId = 606;
                } else
                if ("17".equals(panelType))
                {
                    cachedPlatformId = 608;
                } else
                if ("18".equals(panelType))
                {
                    cachedPlatformId = 610;
                } else
                if ("19".equals(panelType))
                {
                    cachedPlatformId = 611;
                } else
                {
                    cachedPlatformId = 606;
                }
            } else
            {
                cachedPlatformId = 607;
            }
        } else
        if (product == 9)
        {
            cachedPlatformId = 209;
        } else
        if (product == 10)
        {
            cachedPlatformId = 210;
        } else
        if (product == 11)
        {
            cachedPlatformId = 209;
        } else
        if (product == 12)
        {
            cachedPlatformId = 613;
        } else
        if (product == 13)
        {
            cachedPlatformId = 614;
        } else
        if (product == 14)
        {
            cachedPlatformId = 615;
        }
        // The value may still be zero or negative here; such a result is not treated as cached, so
        // the next call repeats the lookup.
        Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getPlatform ").append(cachedPlatformId).toString());
        return cachedPlatformId;
    }

    // Stores the product's default platform id, if the property holds a valid number
    private static void getPlatformIdFromProt()
    {
        // A null, empty or non-numeric value leaves cachedPlatformId unchanged. A parsed value of
        // zero or below is stored but then treated as unresolved by the caller's positive check.
        String value = SystemProperties.get("ro.mitv.product.platformid");
        if (value != null && !value.isEmpty())
        {
            try
            {
                cachedPlatformId = Integer.valueOf(value);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Parses ro.boot.platform_id and returns -1 when it is null, empty or not a valid integer.
     */
    private static int readPlatformIdProperty()
    {
        String value = SystemProperties.get("ro.boot.platform_id");
        if (value != null && !value.isEmpty())
        {
            try
            {
                return Integer.valueOf(value);
            }
            catch (Exception e)
            {
            }
        }
        return -1;
    }

    /**
     * Writes two lowercase hex digits per byte, so 16 digest bytes give 32 characters. The & 0xff
     * prevents sign extension, so byte -1 gives ff rather than ffffffff, and the padding loop
     * makes byte 10 give 0a.
     */
    private static String toHexString(byte bytes[])
    {
        StringBuilder stringbuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            String hex;
            for (hex = Integer.toHexString(bytes[i] & 0xff); hex.length() < 2; hex = (new StringBuilder()).append("0").append(hex).toString()) { }
            stringbuilder.append(hex);
        }

        return stringbuilder.toString();
    }
}
