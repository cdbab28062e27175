/*
 * Describes one purchasable VIP package as mapped by fastjson, including its price text, display
 * data and the package id held in c. The id is compared with the static VIP_C_* strings to
 * classify the package, and those checks drive getVipLevel and isSupport. getMoneyString trims the
 * money text for display, and DpmData with its detailIcon list carries an extra display block.
 */
package com.melverel.box.androidclient.vip.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IFastJson;

import java.util.List;

public class VipType implements IFastJson {
    /**
     * Known package ids that the is* checks compare against c.
     */
    public static String VIP_C_15_DAY = "104";
    public static String VIP_C_3MONTH = "32";
    public static String VIP_C_6MONTH = "9";//半年
    public static String VIP_C_7_DAY = "103";
    public static String VIP_C_CHANGXIAN = "101";//畅享套餐id
    public static String VIP_C_MONTH = "5";
    public static String VIP_C_RENEW_MONTH = "11";

    public static String VIP_C_SUPERFINE_YEAR = "25071101";//精品VIP至尊版Id
    public static String VIP_C_SENIOR_YEAR = "25071102";//高级VIP
    public static String VIP_C_YEAR = "1";
    public static String VIP_C_SUPER_FOREVER = "24072402"; // 超级永久会员id
    public static String VIP_C_FOREVER = "24072401"; // 永久会员id
    public String desc;
    /**
     * fastjson fills dpmData from the "dapingmu" key rather than from the field name.
     */
    @JSONField(name = "dapingmu")
    public DpmData dpmData;
    // package id, filled from the "c" key
    public String c;
    public String lixian;
    public String money;
    public String name;
    public String pay_per_day;
    public String price;
    public String price_orig;
    public String space;
    public String speedup;
    public String vip;

    public List cutprices;

    /**
     * Keeps the digits and dots before the first 元, stops at any other character, then drops a
     * zero fractional part. For example, "12.00元/月" gives "12.00", which splits into 12 and 00 and
     * returns "12元"; "12.50元" returns "12.50元". Text without 元 is returned unchanged.
     */
    public String getMoneyString() {
        String retString = "";
        int moneyIndex = money.indexOf("元");
        if (moneyIndex < 0) {
            return money;
        }
        char cc;
        for (int i = 0; i < moneyIndex; i++) {
            cc = money.charAt(i);
            if (cc == '.' || Character.isDigit(cc)) {
                retString += cc;
            } else {
                break;
            }
        }
        // The dot is escaped because split takes a regular expression.
        String[] priceArray = retString.split("\\.");
        if (priceArray.length > 1) {
            int landKKK = Integer.parseInt(priceArray[1]);
            if(landKKK == 0){
                retString = priceArray[0] + "元";
            }else {
                retString += "元";
            }
        }else {
            retString += "元";
        }

        return retString;
    }

    /**
     * Checks run from the longest period to the shortest, and the first match wins. The codes
     * follow the same scheme as the mark chain in VipTargetUserInfo.getVipLevel: year 2, half year
     * 16, quarter 32, month 1.
     */
    public int getVipLevel() {
        int vipLevel = 0;
        if (isYear()) {
            vipLevel = 2;
        } else if (is6Month()) {
            vipLevel = 16;
        } else if (isThreeMonth()) {
            vipLevel = 32;
        } else if (isMonth()) {
            vipLevel = 1;
        } else if (is15Day()) {
            vipLevel = 15;
        } else {
            is7Day();
            vipLevel = 7;
        }
        return vipLevel;
    }

    /**
     * True when c matches any of the twelve known package ids; evaluation stops at the first
     * match, and checks that call c.equals need a non-null c once reached.
     */
    public boolean isSupport() {
        return isSupportBuyForeverVip() || isSuperForever() || isSuperfineYear() || isSeniorYear() || isYear() ||
                isMonth() || is6Month() || is15Day() || is7Day() || isChangxian() ||isThreeMonth() || isRenewMonth();
    }

    public String getDesc() {
        return desc;
    }

    public DpmData getDpmData() {
        return dpmData;
    }

    public String getId() {
        return c;
    }

    public String getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_orig() {
        return price_orig;
    }

    public String getSpace() {
        return space;
    }

    public String getVip() {
        return vip;
    }

    public boolean is15Day() {
        // Precondition: c must be non-null, since equals is called on it.
        return c.equals(VIP_C_15_DAY);
    }

    public boolean is6Month() {
        return c.equals(VIP_C_6MONTH);
    }

    public boolean is7Day() {
        return c.equals(VIP_C_7_DAY);
    }

    /**
     * TextUtils.equals accepts null, so a null c yields false here rather than an exception.
     */
    public boolean isChangxian() {
        return TextUtils.equals(VIP_C_CHANGXIAN, c);
    }

    public boolean isMonth() {
        return c.equals(VIP_C_MONTH);
    }

    public boolean isRenewMonth() {
        return c.equals(VIP_C_RENEW_MONTH);
    }

    public boolean isSeniorYear() {
        return TextUtils.equals(VIP_C_SENIOR_YEAR, c);
    }

    public boolean isSuperForever() {
        return TextUtils.equals(VIP_C_SUPER_FOREVER, c);
    }

    public boolean isSuperfineYear() {
        return TextUtils.equals(VIP_C_SUPERFINE_YEAR, c);
    }
    public boolean isSupportBuyForeverVip() {
        return TextUtils.equals(VIP_C_FOREVER, c);
    }

    public boolean isThreeMonth() {
        return c.equals(VIP_C_3MONTH);
    }

    public boolean isYear() {
        return c.equals(VIP_C_YEAR);
    }

    public static class DpmData implements IFastJson {
        public String desc;
        public int hot_flag;
        public int recommend;

        @JSONField(name = "detail_icon")
        public List<detailIcon> detail_icon;

        public String getDesc() {
            return desc;
        }

        public List<detailIcon> getDetail_icon() {
            return detail_icon;
        }

        public int getHot_flag() {
            return hot_flag;
        }

        public int getRecommend() {
            return recommend;
        }

        public static class detailIcon implements IFastJson{

            public String icon;
            public String icon_msg;

            public String getIcon() {
                return icon;
            }

            public String getIcon_msg() {
                return icon_msg;
            }

        }
    }
}
