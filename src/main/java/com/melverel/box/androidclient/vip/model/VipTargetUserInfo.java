/*
 * Parses a server response about a target user into the user's id, name, face, VIP marks and
 * privilege, and derives a display VIP level and icon from them. setJson (or the setters) must
 * fill the fields before getVipLevel or getVipIcon reads them. On a failed response setJson
 * records only the error through the state, error and errno fields inherited from BaseJson. The
 * static getVipLevel prefers the newer mark3 code when one was parsed, falls back to mark, and
 * finally checks the privilege mark.
 */
package com.melverel.box.androidclient.vip.model;

import com.melverel.box.base.json.BaseJson;
import com.melverel.box.user.Privilege;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.VipHelper;

public class VipTargetUserInfo  extends BaseJson {

    public static final int USER_IS_SELF_CODE = 10004;
    /**
     * "EXPERIENCE": 11,
     * "QUARTERLY": 127,
     * "SEVEN_DAYS": 7,
     * "HALF_MONTH": 15,
     * "MONTH": 1,
     * "YEAR": 1023,
     * "SUPER": 10239,
     * "FOREVER": 1048575
     * "HAFT_YEAR": 255
     */
    public interface Vip {
        /**
         * Values are matched against the parsed mark in getVipLevel; HALF_MONTH and SEVEN_DAYS are
         * matched only against the privilege mark, and NORMAL is the fallback result.
         */
        int EXPERIENCE = 11;
        int QUARTERLY = 127;
        int SEVEN_DAYS = 7;
        int HALF_MONTH = 15;
        int MONTH = 1;
        int HAFT_YEAR = 255;
        int YEAR = 1023;

        int NORMAL = 0;
        int SUPER = 10239;
        int FOREVER = 1048575;
    }

    /**
     * Mark of the first vip entry; stays 0 when the response has no vip array.
     */
    private int mark;
    private Privilege privilege;
    private String userId;
    private String userName;
    private String face;
    // 0:普通 1:vip 2:年度VIP 3：永久VIP 4:超级VIP  7:体验VIP
    // 127 、255、1023 、10239（10231 10235、1048575  //11 64  12  65
    /**
     * 存新版本会员状态
     */
    public int mark3 = -1;

    public void setJson(String result) {
        try {
            JSONObject json = new JSONObject(result);
            boolean state = json.optBoolean("state");
            setState(state);
            // On a failed response only the error fields are set before returning, so the user
            // fields and privilege keep their earlier values, and privilege stays null on a fresh
            // object.
            if (!state) {
                setError(json.optString("err_msg"));
                setErrno(json.optInt("err_code"));
                return;
            }

            userId = json.optString("user_id");
            userName = json.optString("user_name");
            face = json.optString("face");
            JSONObject serviceInfo = json.optJSONObject("service_info");
            // A missing service_info becomes an empty object, so the lookups below find no arrays
            // instead of needing their own null checks.
            if (serviceInfo == null) {
                serviceInfo = new JSONObject();
            }

            JSONArray vipJsonArray = serviceInfo.optJSONArray("vip");
            // Only the first vip entry is read. mark3 is overwritten only when the key exists, so
            // an absent key leaves it at -1 and getVipLevel falls back to mark.
            if (vipJsonArray != null && vipJsonArray.length() != 0) {
                JSONObject jsonObj = vipJsonArray.optJSONObject(0);
                mark = jsonObj.optInt("mark");
                if (jsonObj.has("mark3")) {
                    mark3 = jsonObj.optInt("mark3");
                }
            }
            JSONArray priviJsonArray = serviceInfo.optJSONArray("privilege");
            // privilege is replaced by a new object on every successful parse, even without a
            // privilege array, so it is non-null afterwards.
            privilege = new Privilege();
            if (priviJsonArray != null && priviJsonArray.length() != 0) {
                JSONObject prediJsonObj = priviJsonArray.optJSONObject(0);
                privilege.start = prediJsonObj.optInt("start");
                privilege.expire = prediJsonObj.optInt("expire");
                privilege.state = prediJsonObj.optInt("state");
                privilege.mark = prediJsonObj.optInt("mark");
                if (prediJsonObj.has("mark3")) {
                    privilege.mark3 = prediJsonObj.optInt("mark3");
                }
            }
        } catch (JSONException e) {
            // Malformed text fails at the first parse, before any field is touched, so the trace
            // is printed and every field, including state, keeps its value.
            e.printStackTrace();
        }

    }

    /**
     * Returns a level code by two routes. A mark3 of zero or more is looked up first: mark3 127
     * gives 1 and 1023 gives 2. A mark3 outside the listed cases, or the default -1, falls through
     * to the mark chain, where the same number can map differently: mark 127 gives 32. Only when
     * neither route matches is the privilege mark checked, and a 15 or 7 there is returned as is.
     * Everything else yields NORMAL.
     */
    public static int getVipLevel(int mark3, int mark, Privilege privilege) {
        if (mark3 >= 0 ) {
            switch (mark3) {
                case 0://普通
                    return 0;
                case 1://月
                    return 1;
                case 7://7日
                    return 7;
                case 15://半月
                    return 15;
                case 127://季度
                    return 1;
                case 255://半年
                    return 1;
                case 1023://年
                    return 2;
                case 10231:
                    return 2;
                case 10235:
                    return 2;
                case 10239://超级
                    return 4;
                case 1048575://永久
                    return 3;
                case 11:
                    return 64;
                case 12:
                    return 65;
            }
        }
        if (mark == Vip.FOREVER) {
            return 3;
        } else if (mark == Vip.SUPER) {
            return 4;
        } else if (mark == Vip.YEAR) {
            return 2;
        } else if (mark == Vip.HAFT_YEAR) {
            return 16;
        } else if (mark == Vip.QUARTERLY) {
            return 32;
        } else if (mark == Vip.MONTH) {
            return 1;
        } else if (mark == Vip.EXPERIENCE) {
            return 64;
        } else if (privilege != null && (privilege.mark == Vip.HALF_MONTH
                || privilege.mark == Vip.SEVEN_DAYS)) { // 半月体验、7日体验
            return privilege.mark;
        }
        return Vip.NORMAL;
    }

    public int getVipLevel() {
        return getVipLevel(mark3, mark, privilege);
    }

    public String getFace() {
        return face;
    }

    public int getMark() {
        return mark;
    }

    public Privilege getPrivilege() {
        return privilege;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }


    /**
     * Computes the same level as getVipLevel and passes it to VipHelper to pick the text icon.
     */
    public int getVipIcon() {
        int vipLevel = getVipLevel(mark3, mark, privilege);
        return VipHelper.getVipTextIcon(vipLevel);
    }


    public void setFace(String face) {
        this.face = face;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setPrivilege(Privilege privilege) {
        this.privilege = privilege;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
