/*
 * Turns the server's account JSON into an Account and answers questions about the logged-in user.
 * parseAccount decides the shape. A data object with user_id is a full profile for
 * parseUserAccount. Anything else is a login-with-token reply for parseLoginWithToken, which
 * updates an earlier Account's Data in place. The nested Data and Config types hold the parsed
 * fields and are also mapped by fastjson. The getters fall back to empty, null or -1 when data is
 * absent, and some rewrite stored URLs to https when read.
 */
package com.melverel.box.user;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.personal.model.UserInfoModel;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;

import device.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melverel.box.longconnection.TokenInfo;

public class Account extends BaseJson {
    private String cookieCache = "";
    private UserInfoModel userInfo;

    /**
     * Merges the reply into accountInfo's existing Data, which is changed in place and shared with
     * the returned Account. A new Data is made only when there is none. state is true only for an
     * exact 1, and a false state or a missing data object returns an Account without data.
     */
    public static Account parseLoginWithToken(String json, Account accountInfo)
        throws JSONException{
        Account account = new Account();
        JSONObject root = new JSONObject(json);
        final boolean state = root.optInt("state", 0) == 1;
        account.setState(state);
        if (!state) {
            return account;
        }
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return account;
        }
        Data user = null;
        if (accountInfo != null) {
            user = accountInfo.data;
        }
        if (user == null) {
            user = new Data();
        }
        // A missing is_trusted defaults to true and overwrites any earlier value.
        user.is_trusted = data.optBoolean("is_trusted", true);
        String face_l = data.optString("face_l", "");
        // An empty face_l keeps the earlier avatar. A new face_l also fills face, but only when
        // face is empty.
        if (!TextUtils.isEmpty(face_l)) {
            user.face_l = face_l;
            if (TextUtils.isEmpty(user.face)) {
                user.face = user.face_l;
            }
        }
        JSONObject statusObj = data.optJSONObject("status_params");
        if (statusObj != null) {
            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.setValid(true);
            tokenInfo.uid = statusObj.optString("uid", "");
            // time goes through optLong, so a missing value becomes "0" and a numeric string such
            // as "42" stays "42".
            tokenInfo.time = String.valueOf(statusObj.optLong("time", 0));
            tokenInfo.sign = statusObj.optString("sign", "");
            user.tokenInfo = tokenInfo;
        }
        account.data = user;
        return account;
    }

    /**
     * Empty input gives a failed Account instead of throwing. Otherwise, malformed JSON throws
     * JSONException.
     */
    public static Account parseAccount(String json, Account accountInfo) throws JSONException{
        if (TextUtils.isEmpty(json)) {
            Account account = new Account();
            account.setState(false);
            return account;
        }
        JSONObject root = new JSONObject(json);
        JSONObject data = root.optJSONObject("data");
        if (data != null && data.has("user_id")) {
            // 表示是用户信息数据, 并不是authorize data数据
            return parseUserAccount(json);
        }
        return parseLoginWithToken(json, accountInfo);
    }

    /**
     * Builds a fresh Data from a full profile and, unlike the token path, ignores any earlier
     * account.
     */
    public static Account parseUserAccount(String json) throws JSONException {
        Account account = new Account();
        JSONObject root = new JSONObject(json);
        final boolean state = root.optInt("state", 0) == 1;
        account.setState(state);
        if (!state) {
            return account;
        }
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return account;
        }
        Data user = new Data();
        // user_id goes through optLong, so a missing id becomes "0" rather than empty.
        user.user_id = String.valueOf(data.optLong("user_id", 0));
        user.user_name = data.optString("user_name", "");
        user.email = data.optString("email", "");
        // Any positive is_vip counts as VIP: 2 gives true, while 0 or a missing value gives false.
        user.vip_login = data.optLong("is_vip", 0) > 0;
        user.is_trusted = data.optBoolean("is_trusted", true);

        JSONObject face = data.optJSONObject("face");
        if (face != null) {
            user.face_l = face.optString("face_l", "");
            String face_m = face.optString("face_m", "");
            // face prefers face_m and falls back to face_s. It is empty when neither is set.
            user.face = TextUtils.isEmpty(face_m) ? face.optString("face_s", "") : face_m;
        }

        JSONObject cookie = data.optJSONObject("cookie");
        if (cookie != null) {
            user.cookie_set = new HashMap<>();
            // names() is null for an empty object, which leaves an empty cookie map.
            JSONArray names = cookie.names();
            if (names != null) {
                for (int i = 0, len = names.length(); i < len; i++) {
                    String name = names.getString(i);
                    user.cookie_set.put(name, cookie.optString(name, ""));
                }
            }
        }

        user.bind_mobile = data.optInt("bind_mobile", 0);
        user.passwd_prot = data.optInt("passwd_prot", 0);
        user.is_weak_password = data.optInt("is_weak_password", 0);
        user.is_first_login = data.optInt("is_first_login", 0);
        user.is_chang_passwd = data.optInt("is_chang_passwd", 0);
        // mark defaults to -1 when absent, the same as the field default and getMark.
        user.mark = data.optInt("mark", -1);

        JSONObject config = data.optJSONObject("config");
        if (config != null) {
            Config uc = new Config();
            uc.thumb_domain = config.optString("thumb_domain", "");
            JSONObject qrcode_domain = config.optJSONObject("qrcode_domain");
            if (qrcode_domain != null) {
                uc.qrcode_domain = new HashMap<>();
                JSONArray names = qrcode_domain.names();
                if (names != null) {
                    for (int i = 0, len = names.length(); i < len; i++) {
                        String name = names.getString(i);
                        uc.qrcode_domain.put(name, qrcode_domain.optString(name, ""));
                    }
                }
            }
            user.config = uc;
        }
        account.data = user;
        return account;
    }

    @JSONField(name = "resource")
    public String resource;

    @JSONField(name = "data")
    public Data data;

    public String getFaceUrl() {
        if (data != null) {
            if (!TextUtils.isEmpty(data.face_l)) {
                if (!TextUtils.isEmpty(data.face_l) && data.face_l.startsWith("http://"))
                    data.face_l = data.face_l.replace("http://", "https://");
                return data.face_l;
            } else if (!TextUtils.isEmpty(data.face)) {
                if (!TextUtils.isEmpty(data.face) && data.face.startsWith("http://"))
                    data.face = data.face.replace("http://", "https://");
                return data.face;
            }
        }
        return "";
    }

    public String getThumbDomain() {
        if (data != null) {
            if (data.config != null) {
                if (!TextUtils.isEmpty(data.config.thumb_domain) && data.config.thumb_domain.startsWith("http://"))
                    data.config.thumb_domain = data.config.thumb_domain.replace("http://", "https://");
                return data.config.thumb_domain;
            }
        }
        return null;
    }

    /**
     * Marks the stored token valid on every call. This changes the object held in data, not a
     * copy.
     */
    public TokenInfo getTokenInfo() {
        final TokenInfo tokenInfo = (data != null) ? data.tokenInfo : null;
        if (tokenInfo != null) {
            tokenInfo.setValid(true);
        }
        return tokenInfo;
    }

    /**
     * Builds the cookie string once and reuses it. An empty result is rebuilt on the next call,
     * but a non-empty one is not refreshed when cookie_set changes later. Debug builds append an
     * extra cookie to each return without storing it.
     */
    public String getCookie() {
        if (TextUtils.isEmpty(cookieCache)) {
            if (data != null) {
                cookieCache = data.buildCookieString();
            }
        }
        if (AppConfig.DEBUG) {
            return cookieCache + "GIVEMEFIVE=1;";
        }
        return cookieCache;
    }

    public void setTrusted(boolean trusted) {
        if (this.data != null) {
            this.data.is_trusted = trusted;
        }
    }

    public void setVipLogin(boolean vipLogin) {
        if (this.data == null) {
            return;
        }
        this.data.vip_login = vipLogin;
    }

    /**
     * The parse methods fill these fields by hand under the same names, except tokenInfo, which
     * comes from status_params.
     */
    public static class Data implements IFastJson {
        @JSONField(name = "user_id")
        public String user_id;

        @JSONField(name = "user_name")
        public String user_name;

        @JSONField(name = "email")
        public String email;

        @JSONField(name = "face")
        public String face;

        @JSONField(name = "face_l")
        public String face_l;

        @JSONField(name = "vip_login")
        public boolean vip_login;

        @JSONField(name = "is_trusted")
        public boolean is_trusted = true;

        @JSONField(name = "cookie_set")
        public Map<String, String> cookie_set;

        @JSONField(name = "status_params")
        public TokenInfo tokenInfo;

        @JSONField(name = "config")
        public Config config;

        @JSONField(name = "bind_mobile")
        public int bind_mobile;

        @JSONField(name = "passwd_prot")
        public int passwd_prot;

        @JSONField(name = "is_weak_password")
        public int is_weak_password;

        @JSONField(name = "is_first_login")
        public int is_first_login;

        @JSONField(name = "is_chang_passwd")
        public int is_chang_passwd;

        @JSONField(name = "mark")
        public int mark = -1;

        /**
         * Joins entries as name=value; in the map's iteration order, so {a=1, b=2} gives a=1;b=2;.
         * Returns an empty string when there is no map.
         */
        String buildCookieString() {
            StringBuilder cookie = new StringBuilder();
            if (cookie_set != null) {
                for (Map.Entry<String, String> entry : cookie_set.entrySet()) {
                    cookie.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
                }
                return cookie.toString();
            }
            return "";
        }
    }

    public static class Config implements IFastJson {
        @JSONField(name = "thumb_domain")
        public String thumb_domain;
        @JSONField(name = "qrcode_domain")
        public Map<String, String> qrcode_domain;
    }

    /**
     * Parses with no earlier account, so a token reply starts from a new Data.
     */
    public static Account parse(String accountContent) throws JSONException {
        return parseAccount(accountContent, null);
    }

    /**
     * Returns -1 when there is no data.
     */
    public int getMark() {
        if (data != null) {
            return data.mark;
        }
        return -1;
    }

    /**
     * Returns an empty string when there is no data, but the stored id itself may be null.
     */
    public String getUserId() {
        return data == null ? "" : data.user_id;
    }

    public String getUserName() {
        return data == null ? "" : data.user_name;
    }

    public boolean isTrusted() {
        return data != null && data.is_trusted;
    }

    public boolean isVipLogin() {
        return data != null && data.vip_login;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }
}
