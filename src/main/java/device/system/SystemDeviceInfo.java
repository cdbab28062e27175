package device.system;

import android.app.AppGlobals;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;

import fileutil.SysFileReader;

/**
 * Derives a MAC address, a device id hashed from it, and a numeric platform id. The sources are
 * settings, system properties and sysfs files, and each result is cached in a static field.
 */
public class SystemDeviceInfo
{

    /**
     * volatile makes a stored value visible to other threads. Two threads can still both compute
     * on first use, and the last write wins.
     */
    private static volatile String cachedDeviceId;
    private static volatile String cachedMac;
    static int cachedPlatformId = -1;

    public SystemDeviceInfo()
    {
    }

    public static String getDeviceId()
    {
        // An empty MAC gives an empty id, which is not cached, so the next call tries again.
        String s = "";
        if (cachedDeviceId == null || cachedDeviceId.length() == 0)
        {
            // The id is the MD5 of the normalised MAC as 32 lowercase hex digits, two per digest
            // byte.
            s = hashString(getMacAddress());
            if (s != null && s.length() > 0)
            {
                cachedDeviceId = s;
            }
        } else
        {
            s = cachedDeviceId;
        }
        return s;
    }

    public static String getMacAddress()
    {
        String s;
        boolean flag;
        String s2 = cachedMac;
        // Only a non-empty MAC is cached, so failed lookups repeat on every call.
        if (s2 == null || s2.length() == 0)
        {
            // A MAC stored in this global setting wins over every other source.
            s2 = Settings.Global.getString(AppGlobals.getInitialApplication().getContentResolver(), "mi_device_mac");
            Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("get mac from mi_device_mac ").append(s2).toString());
            if (s2 == null || s2.length() == 0)
            {
            	int sdkInt = android.os.Build.VERSION.SDK_INT;
                Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getDeviceMac android.os.Build.VERSION.SDK_INT = ").append(sdkInt).toString());
                // && binds tighter than ||. TV products other than 19, 29 and 32 set the flag, and
                // so do products 0 and 2 whatever their category. The flag path tries the boot
                // MAC, then eth0, then Bluetooth.
                if (ProductDetector.isTvProduct() && ProductDetector.getNormalizedProduct() != 19 && ProductDetector.getNormalizedProduct() != 29 && ProductDetector.getNormalizedProduct() != 32 || ProductDetector.getNormalizedProduct() == 0 || ProductDetector.getNormalizedProduct() == 2)
                {
                	flag = true;
                } else
                {
                	flag = false;
                }
                int i = getPlatformId();
                // Source order: product 20 reads the Bluetooth address property, platforms 212 and
                // 214 read wlan0, and the rest depend on flag.
                if (ProductDetector.getNormalizedProduct() == 20)
                {
                    s2 = SystemProperties.get("persist.service.bdroid.bdaddr");
                } else
                if (i == 212 || i == 214)
                {
                    s2 = SysFileReader.readFile("/sys/class/net/wlan0/address");
                } else
                if (flag)
                {
                    // Below API 28 the boot MAC property is skipped and s2 is still empty, so eth0
                    // is read next.
                    if (sdkInt >= 28)
                    {
                        s2 = SystemProperties.get("ro.boot.mac").toLowerCase();
                    }
                    s = s2;
                    if (TextUtils.isEmpty(s2))
                    {
                        s = SysFileReader.readFile("/sys/class/net/eth0/address");
                    }
                    s2 = s;
                    if (TextUtils.isEmpty(s))
                    {
                        s2 = SystemProperties.get("ro.boot.btmac");
                        Log.d("mitv.os.MitvSystem_v2", "use bluetooth mac because ethernet mac is null");
                    }
                } else
                {
                    s2 = SystemProperties.get("ro.boot.btmac");
                    Log.d("mitv.os.MitvSystem_v2", "use bluetooth mac");
                    if (TextUtils.isEmpty(s2))
                    {
                        s2 = SysFileReader.readFile("/sys/class/net/eth0/address");
                        Log.d("mitv.os.MitvSystem_v2", "use ethernet mac because bluetooth mac is null");
                    }
                }
            }
            // Surrounding whitespace and case are normalised before caching, so the hashed id does
            // not vary with them.
            if (s2 != null && s2.length() > 0)
            {
                s2 = s2.trim().toLowerCase();
                cachedMac = s2;
            }
        }
        Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getDeviceMac return ").append(s2).toString());
        return s2;
    }

    private static String hashString(String s)
    {
        // Null or empty input gives "" instead of a hash of no bytes.
        String s1 = "";
        if (s == null || s.length() == 0)
            return s1;
        else
            return md5Hex(s.getBytes());
    }

    private static String md5Hex(byte bytes[])
    {
        String s;
        if (bytes == null)
            return "";
        s = "";
        MessageDigest messagedigest;
        // Any failure leaves "" as the result.
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();
            messagedigest.update(bytes);
            s = toHexString(messagedigest.digest());
        }catch (Exception ex)
        {

        }
        return s;
    }

    /**
     * Resolution order: cache, the mi_platform_id setting, a table keyed by raw product and panel
     * size, then a second table for older products. A result of 0 or less is not treated as
     * cached, so it is recomputed on each call.
     */
    public static int getPlatformId()
    {

        Log.d("mitv.os.MitvSystem_v2", "getPlatform");
        if (cachedPlatformId > 0)
        {
            Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getPlatform return ").append(cachedPlatformId).toString());
            return cachedPlatformId;
        }
        cachedPlatformId = Settings.Global.getInt(AppGlobals.getInitialApplication().getContentResolver(), "mi_platform_id", -1);
        if (cachedPlatformId > 0)
        {
            Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getPlatform mi_platform_id ").append(cachedPlatformId).toString());
            return cachedPlatformId;
        }
        // Raw product, so codes 12 and 13 keep separate entries.
        int i = ProductDetector.getProduct();
        Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("product is ").append(i).toString());
        // Panel size is 0 when the property is absent, and most size-keyed branches then leave the
        // id unset.
        int j = SystemProperties.getInt("ro.boot.mi.panel_size", 0);
        String s = SystemProperties.get("ro.mitv.product.customer");
        String s1 = SystemProperties.get("ro.product.model");
        if (i == 22)
        {
            cachedPlatformId = 803;
        } else
        if (i == 18)
        {
            if (s.equalsIgnoreCase("pptv"))
            {
                if (j == 32)
                {
                    cachedPlatformId = 621;
                } else
                if (j == 43)
                {
                    cachedPlatformId = 622;
                } else
                if (j == 55)
                {
                    cachedPlatformId = 623;
                }
            } else
            if (s1.equalsIgnoreCase("MiTV4C"))
            {
                if (j == 43)
                {
                    cachedPlatformId = 626;
                } else
                if (j == 55)
                {
                    cachedPlatformId = 627;
                }
            } else
            if (j == 32)
            {
                cachedPlatformId = 620;
            } else
            {
                // Falls back to the product default property. If that is missing or not a number,
                // the id stays unset for the second table below.
                getPlatformIdFromProt();
            }
        } else
        if (i == 21)
        {
            if (j == 32)
            {
                cachedPlatformId = 801;
            } else
            {
                cachedPlatformId = 802;
            }
        } else
        if (i == 23)
        {
            if (s1.equalsIgnoreCase("MiBOX4C"))
            {
                cachedPlatformId = 212;
            } else
            if (s1.equalsIgnoreCase("MiBOX4"))
            {
                cachedPlatformId = 213;
            }
        } else
        if (i == 24)
        {
            String s2 = SystemProperties.get("ro.boot.platform_id");
            if ("647".equalsIgnoreCase(s2))
            {
                cachedPlatformId = 647;
            } else
            if ("650".equalsIgnoreCase(s2))
            {
                cachedPlatformId = 650;
            } else
            if ("651".equalsIgnoreCase(s2))
            {
                cachedPlatformId = 651;
            } else
            if ("654".equalsIgnoreCase(s2))
            {
                cachedPlatformId = 654;
            } else
            if ("655".equalsIgnoreCase(s2))
            {
                cachedPlatformId = 655;
            } else
            if ("656".equalsIgnoreCase(s2))
            {
                cachedPlatformId = 656;
            } else
            if (j == 50)
            {
                if ("641".equalsIgnoreCase(s2))
                {
                    cachedPlatformId = 641;
                } else
                {
                    cachedPlatformId = 630;
                }
            } else
            if (j == 49)
            {
                cachedPlatformId = 631;
            } else
            if (j == 55)
            {
                if ("642".equalsIgnoreCase(s2))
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
            if (j == 32)
            {
                if (s.equalsIgnoreCase("pptv"))
                {
                    cachedPlatformId = 643;
                } else
                {
                    cachedPlatformId = 634;
                }
            } else
            if (j == 43)
            {
                if ("648".equalsIgnoreCase(s2))
                {
                    cachedPlatformId = 648;
                } else
                if (s.equalsIgnoreCase("pptv"))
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
            if (j == 65)
            {
                cachedPlatformId = 636;
            } else
            if (j == 40)
            {
                cachedPlatformId = 638;
            }
        } else
        if (i == 25)
        {
            if (j == 32)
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
        if (i == 13)
        {
            if (j == 75)
            {
                cachedPlatformId = 637;
            } else
            {
                getPlatformIdFromProt();
            }
        } else
        if (i == 26)
        {
            if (SystemProperties.get("ro.mitv.region").equalsIgnoreCase("ina"))
            {
                if (j == 32)
                {
                    cachedPlatformId = 804;
                } else
                if (j == 43)
                {
                    cachedPlatformId = 806;
                } else
                if (j == 55)
                {
                    cachedPlatformId = 810;
                }
            } else
            if (j == 32)
            {
                cachedPlatformId = 805;
            } else
            if (j == 43)
            {
                cachedPlatformId = 807;
            } else
            if (j == 49)
            {
                cachedPlatformId = 808;
            } else
            if (j == 55)
            {
                cachedPlatformId = 809;
            }
        } else
        if (i == 27)
        {
            cachedPlatformId = 646;
        } else
        if (i == 28)
        {
            cachedPlatformId = 214;
        } else
        if (i == 29)
        {
            cachedPlatformId = 653;
        } else
        if (i == 30)
        {
            cachedPlatformId = 652;
        } else
        if (i == 31)
        {
            cachedPlatformId = 649;
        } else
        if (i == 33 || i == 36 || i == 37 || i == 38)
        {
            cachedPlatformId = readPlatformIdProperty();
        } else
        if (i == 34)
        {
            cachedPlatformId = 726;
        } else
        if (i == 35)
        {
            cachedPlatformId = 738;
        } else
        {
            getPlatformIdFromProt();
        }
        // Any positive id found so far is final; otherwise the older-product table below applies.
        if (cachedPlatformId > 0)
        {
            Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getPlatform android 6.0 ").append(cachedPlatformId).toString());
            return cachedPlatformId;
        }
        if (i == 0)
        {
            cachedPlatformId = 204;
        } else
        if (i == 1)
        {
            cachedPlatformId = 601;
        } else
        if (i == 4)
        {
            if (ProductDetector.getRegion() == 1)
            {
                cachedPlatformId = 702;
            } else
            {
                cachedPlatformId = 602;
            }
        } else
        if (i == 2)
        {
            cachedPlatformId = 205;
        } else
        if (i == 3)
        {
            // j is reused here for the region, no longer the panel size.
            j = ProductDetector.getRegion();
            if (j == 1)
            {
                cachedPlatformId = 506;
            } else
            if (j == 2)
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
        if (i == 5)
        {
            if (ProductDetector.getRegion() == 1)
            {
                cachedPlatformId = 507;
            } else
            {
                cachedPlatformId = 207;
            }
        } else
        if (i == 6)
        {
            // Panel size is compared as a string here, unlike the int read above.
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
        if (i == 7)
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
        if (i == 8)
        {
            String s3 = SystemProperties.get("ro.boot.xiaomipanel");
            if (s3 != null && s3.equals("true"))
            {
                s3 = SystemProperties.get("ro.panel.type");
                Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("ro.panel.type ").append(s3).toString());
                // Panel types 15, 16 and any unlisted type all map to 606.
                if ("15".equals(s3) || "16".equals(s3))
                {
                    cachedPlatformId = 606;
                } else
                if ("17".equals(s3))
                {
                    cachedPlatformId = 608;
                } else
                if ("18".equals(s3))
                {
                    cachedPlatformId = 610;
                } else
                if ("19".equals(s3))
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
        if (i == 9)
        {
            cachedPlatformId = 209;
        } else
        if (i == 10)
        {
            cachedPlatformId = 210;
        } else
        if (i == 11)
        {
            cachedPlatformId = 209;
        } else
        if (i == 12)
        {
            cachedPlatformId = 613;
        } else
        if (i == 13)
        {
            cachedPlatformId = 614;
        } else
        if (i == 14)
        {
            cachedPlatformId = 615;
        }
        // Products matched by neither table return 0 or less, and the next call repeats the whole
        // lookup.
        Log.d("mitv.os.MitvSystem_v2", (new StringBuilder()).append("getPlatform ").append(cachedPlatformId).toString());
        return cachedPlatformId;
    }

    // Stores the product's default platform id, if the property holds a valid number
    private static void getPlatformIdFromProt()
    {
        String s = SystemProperties.get("ro.mitv.product.platformid");
        if (s != null && !s.isEmpty())
        {
            try
            {
                // A missing or non-numeric value leaves cachedPlatformId unchanged.
                cachedPlatformId = Integer.valueOf(s);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns -1 when the property is absent or not a number.
     */
    private static int readPlatformIdProperty()
    {
        String s = SystemProperties.get("ro.boot.platform_id");
        if (s != null && !s.isEmpty())
        {
            try
            {
                return Integer.valueOf(s);
            }
            catch (Exception e)
            {
            }
        }
        return -1;
    }

    private static String toHexString(byte bytes[])
    {
        StringBuilder stringbuilder = new StringBuilder();
        int j = bytes.length;
        for (int i = 0; i < j; i++)
        {
            String s;
            // & 0xff maps negative bytes to 0..255, and the loop pads each byte to two digits: -1
            // gives "ff", 10 gives "0a".
            for (s = Integer.toHexString(bytes[i] & 0xff); s.length() < 2; s = (new StringBuilder()).append("0").append(s).toString()) { }
            stringbuilder.append(s);
        }

        return stringbuilder.toString();
    }
}
