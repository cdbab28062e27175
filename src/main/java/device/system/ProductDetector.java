/*
 * Classifies the running device once, when the class loads, into an integer product code and a
 * region code by matching substrings of Build.PRODUCT and reading the region property, and the
 * static getters then return those fields. getProductCategory and isTvCharacteristics do not use
 * those codes; they read the build characteristics property on every call. getNormalizedProduct
 * folds some codes together for general callers, while getProduct keeps the raw code for package
 * code.
 */
package device.system;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Locale;

public class ProductDetector {
    /**
     * Stays -1 when Build.PRODUCT is null or matches none of the substrings below.
     */
    private static int product = -1;
    /**
     * 0 unless the region property or an _hk product name sets it; getRegionCode only runs when
     * Build.PRODUCT is non-null.
     */
    private static int region = 0;

    static {
        String productName = Build.PRODUCT;
        if (productName != null) {
            String lowerCase = productName.toLowerCase(Locale.getDefault());
            // The region is read before the name is matched, so the _hk branches below override
            // the property's value with 1, the same code getRegionCode gives for hk.
            region = getRegionCode();
            // The first substring that matches wins, so a longer key must come before any shorter
            // key it contains: a name containing dredd_hk would otherwise hit the plain dredd test
            // and keep the property's region. Short keys such as leon, me2 or jobs can also match
            // inside longer names.
            if (lowerCase.contains("augustrush")) {
                product = 0;
            } else if (lowerCase.contains("braveheart")) {
                product = 1;
            } else if (lowerCase.contains("casablanca")) {
                product = 2;
            } else if (lowerCase.contains("dredd_hk")) {
                region = 1;
                product = 3;
            } else if (lowerCase.contains("dredd")) {
                product = 3;
            } else if (lowerCase.contains("entrapment_hk")) {
                region = 1;
                product = 4;
            } else if (lowerCase.contains("entrapment")) {
                product = 4;
            } else if (lowerCase.contains("forrestgump_hk")) {
                region = 1;
                product = 5;
            } else if (lowerCase.contains("forrestgump")) {
                product = 5;
            } else if (lowerCase.contains("headon") || lowerCase.contains("hancock")) {
                product = 6;
            } else if (lowerCase.contains("gladiator_hk")) {
                region = 1;
                product = 7;
            } else if (lowerCase.contains("gladiator")) {
                product = 7;
            } else if (lowerCase.contains("inception")) {
                product = 8;
            } else if (lowerCase.contains("jurassicpark")) {
                product = 9;
            } else if (lowerCase.contains("kungfupanda")) {
                product = 10;
            } else if (lowerCase.contains("leon")) {
                product = 11;
            } else if (lowerCase.contains("missionimpossible")) {
                product = 12;
            } else if (lowerCase.contains("pulpfiction")) {
                product = 13;
            } else if (lowerCase.contains("nationaltreasure")) {
                product = 14;
            } else if (lowerCase.contains("queenchristina")) {
                product = 15;
            } else if (lowerCase.contains("rainman")) {
                product = 16;
            } else if (lowerCase.contains("sevenpounds")) {
                product = 17;
            } else if (lowerCase.contains("matrix")) {
                product = 18;
            } else if (lowerCase.contains("zodiac")) {
                product = 19;
            } else if (lowerCase.contains("me2")) {
                product = 20;
            } else if (lowerCase.contains("magnolia")) {
                product = 21;
            } else if (lowerCase.contains("pacificrim")) {
                product = 22;
            } else if (lowerCase.contains("transformers")) {
                product = 23;
            } else if (lowerCase.contains("xmen")) {
                product = 24;
            } else if (lowerCase.contains("vforvendettas")) {
                // Tested before the next branch because this key contains vforvendetta; swapping
                // the two would map these devices to 25 instead of 31.
                product = 31;
            } else if (lowerCase.contains("bennet") || lowerCase.contains("vforvendetta")) {
                product = 25;
            } else if (lowerCase.contains("dangal")) {
                product = 26;
            } else if (lowerCase.contains("waterloobridge")) {
                product = 27;
            } else if (lowerCase.contains("dolphin-zorro")) {
                product = 28;
            } else if (lowerCase.contains("conan")) {
                product = 29;
            } else if (lowerCase.contains("batman")) {
                product = 30;
            } else if (lowerCase.contains("doraemon")) {
                product = 32;
            } else if (lowerCase.contains("jobs")) {
                product = 33;
            } else if (lowerCase.contains("franky")) {
                product = 34;
            } else if (lowerCase.contains("goblin")) {
                product = 35;
            } else if (lowerCase.contains("kingarthur")) {
                product = 36;
            } else if (lowerCase.contains("alita")) {
                product = 37;
            } else if (lowerCase.contains("furyroad")) {
                product = 38;
            }
        }
    }

    /**
     * Returns 2 for any device whose characteristics don't mark it as a TV, and otherwise 1, 3 or
     * 4. In the TV case an exact, case-sensitive Build.PRODUCT of gladiator gives 1 before the
     * projector test. Otherwise characteristics containing projector give 4, and the panel
     * property decides the rest: exactly true gives 1, and anything else, including unset, gives
     * 3.
     */
    public static int getProductCategory() {
        if (isTvCharacteristics()) {
            String characteristics = SystemProperties.get("ro.build.characteristics", "none");
            if ("gladiator".equals(Build.PRODUCT)) {
                return 1;
            }
            if (characteristics.indexOf("projector") > -1) {
                return 4;
            }
            return "true".equals(SystemProperties.get("ro.boot.mi.panel_buildin", "false")) ? 1 : 3;
        }
        return 2;
    }

    /**
     * getProductCategory returns 2 only when isTvCharacteristics is false and 1, 3 or 4 otherwise,
     * so this gives the same answer as isTvCharacteristics and adds a debug log of the category.
     */
    public static boolean isTvProduct() {
        int productCategory = getProductCategory();
        Log.d("MitvSystem", "isTvProduct productCategory " + productCategory);
        return productCategory == 1 || productCategory == 3 || productCategory == 4;
    }

    /**
     * True only when the characteristics contain tv and contain neither stb nor mbx; the none
     * default used for an unset property gives false, and so does tv,stb.
     */
    public static boolean isTvCharacteristics() {
        boolean hasTv = true;
        String characteristics = SystemProperties.get("ro.build.characteristics", "none");
        boolean isBox = characteristics.indexOf("stb") > -1 || characteristics.indexOf("mbx") > -1;
        if (characteristics.indexOf("tv") <= -1) {
            hasTv = false;
        }
        return hasTv && !isBox;
    }

    /**
     * Compares the lower-cased property exactly against seven two-letter codes: tw 2, hk 1, sg 3,
     * my 4, in 5, ph 6 and id 7. A null, empty or any other value gives 0.
     */
    private static int getRegionCode() {
        String regionName = SystemProperties.get("ro.mitv.region");
        if (regionName != null) {
            String lowerCase = regionName.toLowerCase();
            if (lowerCase.equals("tw")) {
                return 2;
            } else if (lowerCase.equals("hk")) {
                return 1;
            } else {
                if (lowerCase.equals("sg")) {
                    return 3;
                }
                if (lowerCase.equals("my")) {
                    return 4;
                }
                if (lowerCase.equals("in")) {
                    return 5;
                }
                if (lowerCase.equals("ph")) {
                    return 6;
                }
                if (lowerCase.equals("id")) {
                    return 7;
                }
            }
        }
        return 0;
    }

    /**
     * Raw code without the normalisation below. SystemDeviceInfo uses it where 12 and 13 must stay
     * distinct.
     */
    protected static int getProduct() {
        return product;
    }

    /**
     * Every code other than 12 or 13 passes through unchanged, including -1 for an unknown
     * product.
     */
    public static int getNormalizedProduct() {
        // missionimpossible and pulpfiction are reported as inception
        return (!(product == 12 || product == 13)) ? product : 8;
    }

    /**
     * Returns the code fixed at class load; the property is not read again.
     */
    public static int getRegion() {
        return region;
    }
}
