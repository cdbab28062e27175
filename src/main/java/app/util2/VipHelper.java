package app.util2;

import com.melverel.box.androidclient.R;
import com.melverel.box.user.Privilege;

/**
 * VIP level of an account from its marks, and the icon and name shown for a level.
 * Levels: 0 regular, 1 month, 2 year, 3 lifetime, 4 super, 7 and 15 seven-day and half-month
 * trials, 16 half-year, 32 quarter, 64 and 65 experience.
 */
public class VipHelper {

    /**
     * A known non-negative mark3 decides; otherwise the older mark, then a trial privilege.
     * Same rules as VipTargetUserInfo.getVipLevel.
     */
    public static int resolveVipLevel(int mark3, int mark, Privilege privilege) {
        if (mark3 >= 0) {
            switch (mark3) {
                case 0:
                    return 0;
                case 1:
                case 127:
                case 255:
                    return 1;
                case 7:
                    return 7;
                case 15:
                    return 15;
                case 1023:
                case 10231:
                case 10235:
                    return 2;
                case 10239:
                    return 4;
                case 1048575:
                    return 3;
                case 11:
                    return 64;
                case 12:
                    return 65;
            }
        }
        switch (mark) {
            case 1048575:
                return 3;
            case 10239:
                return 4;
            case 1023:
                return 2;
            case 255:
                return 16;
            case 127:
                return 32;
            case 1:
                return 1;
        }
        if (privilege != null && (privilege.mark == 15 || privilege.mark == 7)) {
            return privilege.mark;
        }
        return 0;
    }

    /** Title icon of a level. */
    public static int getVipIcon(int level) {
        switch (level) {
            case 0:
                return R.drawable.vip_icon_normal;
            case 2:
                return R.drawable.vip_icon_year;
            case 3:
                return R.drawable.vip_icon_forever;
            case 4:
                return R.drawable.vip_icon_super;
            case 7:
            case 15:
            case 64:
            case 65:
                return R.drawable.vip_icon_month;
            default:
                return R.drawable.vip_icon_month;
        }
    }

    /** Badge icon shown next to a user name. */
    public static int getVipTextIcon(int level) {
        return getVipIcon(level);
    }

    public static int getVipTextIconForPrivilege(int mark3, int mark, Privilege privilege) {
        return getVipTextIcon(resolveVipLevel(mark3, mark, privilege));
    }

    public static String getVipLevelName(int level) {
        switch (level) {
            case 0:
                return ResourceUtil.getString(R.string.vip_level_name_normal);
            case 2:
                return ResourceUtil.getString(R.string.vip_level_name_year);
            case 3:
                return ResourceUtil.getString(R.string.vip_level_name_forever);
            case 4:
                return ResourceUtil.getString(R.string.vip_level_name_super);
            case 16:
                return ResourceUtil.getString(R.string.vip_level_name_half_year);
            case 32:
                return ResourceUtil.getString(R.string.vip_level_name_quarter);
            case 7:
                return ResourceUtil.getString(R.string.vip_level_name_seven_days);
            case 15:
                return ResourceUtil.getString(R.string.vip_level_name_half_month);
            case 64:
            case 65:
                return ResourceUtil.getString(R.string.vip_level_name_trial);
            default:
                return ResourceUtil.getString(R.string.vip_level_name_month);
        }
    }
}
