/*
 * Holds the account card fields that fastjson maps from the server reply, and derives VIP facts
 * from them. Most getters pass mark3, vip_mark and privilege to VipHelper.resolveVipLevel and then
 * compare the resulting level or map it to a label or icon. isSpecialVip and isPremiumVip are the
 * exceptions and test mark3 alone.
 */
package com.melverel.box.leanback.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.user.Privilege;

import app.util2.TextBadge;
import app.util2.TimeUtils;
import app.util2.VipHelper;

public class UserCardInfo extends BaseJson {

    @JSONField(name = "user_name")
    public String user_name;
    @JSONField(name = "vip_mark")
    public int vip_mark;
    /**
     * Stays at -1, not 0, when the reply has no mark3 key.
     */
    @JSONField(name = "mark3")
    public int mark3 = -1;
    @JSONField(name = "is_vip")
    public boolean is_vip;
    @JSONField(name = "expire")
    public String expire;
    @JSONField(name = "rank")
    public int rank;
    @JSONField(name = "size_total")
    public String size_total;
    @JSONField(name = "size_used")
    public String size_used;
    @JSONField(name = "size_remain")
    public String size_remain;
    @JSONField(name = "size_used_percent")
    public String size_used_percent;
    @JSONField(name = "size_warn")
    public int size_warn;
    @JSONField(name = "privilege")
    public Privilege privilege;

    /**
     * For levels 7 and 15, and only when a privilege object is present, the date is formatted from
     * privilege.expire times 1000; the L suffix makes that product a long. Every other case
     * returns the raw expire string from the reply, which may be null.
     */
    public String getExpire() {
        int vipLevel = VipHelper.resolveVipLevel(mark3, vip_mark, privilege);
        if ((vipLevel == 7 || vipLevel == 15) && privilege != null) {
            return TimeUtils.formatDate(privilege.expire * 1000L);
        }
        return expire;
    }

    public Drawable getVipDrawable(Context context) {
        return TextBadge.createLevelBadge(context, VipHelper.resolveVipLevel(mark3, vip_mark, privilege));
    }

    /**
     * Delegates to JsonHelper.parseBaseJsonWithData with this class and the key "expire".
     */
    public static UserCardInfo parse(String content) {
        return JsonHelper.parseBaseJsonWithData(content, UserCardInfo.class, "expire");
    }

    public int getVipIcon() {
        return VipHelper.getVipTextIconForPrivilege(mark3, vip_mark, privilege);
    }

    public int getVipTitleRes() {
        return VipHelper.getVipIcon(VipHelper.resolveVipLevel(mark3, vip_mark, privilege));
    }

    public boolean isForeverVip() {
        return VipHelper.resolveVipLevel(mark3, vip_mark, privilege) == 3;
    }

    public boolean isSuperVip() {
        return VipHelper.resolveVipLevel(mark3, vip_mark, privilege) == 4;
    }

    /**
     * True for any resolved level except 0, which includes every level the other checks name.
     */
    public boolean isVip() {
        return VipHelper.resolveVipLevel(mark3, vip_mark, privilege) != 0;
    }

    public boolean isYearVip() {
        return VipHelper.resolveVipLevel(mark3, vip_mark, privilege) == 2;
    }

    public String getVipLabel() {
        return VipHelper.getVipLevelName(VipHelper.resolveVipLevel(mark3, vip_mark, privilege));
    }

    /**
     * Returns the same text as getVipLabel.
     */
    public String getVipTitle() {
        return VipHelper.getVipLevelName(VipHelper.resolveVipLevel(mark3, vip_mark, privilege));
    }

    /**
     * Matches two fixed mark3 codes. isPremiumVip matches only the first of them, so every premium
     * card is also special.
     */
    public boolean isSpecialVip() {
        return 10235 == mark3 || 10231 == mark3;
    }

    public boolean isPremiumVip() {
        return 10235 == mark3;
    }

}
