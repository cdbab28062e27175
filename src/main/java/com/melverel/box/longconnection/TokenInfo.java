/*
 * Holds a token response parsed from JSON. The uid, sign, time, qrcode and bind_code fields are
 * mapped through their @JSONField names. The valid flag is excluded from JSON in both directions
 * and is only changed through setValid.
 */
package com.melverel.box.longconnection;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;

import java.io.Serializable;

public class TokenInfo extends BaseJson implements Serializable {

    /**
     * Parsing goes through JsonHelper.parseBaseJsonWithData, given the target class and the key
     * "uid".
     */
    public static TokenInfo fromJson(String json) {
        return JsonHelper.parseBaseJsonWithData(json, TokenInfo.class, "uid");
    }

    @JSONField(name = "uid")
    public String uid;

    @JSONField(name = "sign")
    public String sign;

    @JSONField(name = "time")
    public String time;

    public String getSign() {
        return sign;
    }

    public String getTime() {
        return time;
    }

    public String getUid() { return uid; }

    @JSONField(name = "qrcode")
    public String qrcode;

    @JSONField(name = "bind_code")
    public String bind_code;


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        // The state and error code come from BaseJson. The qrcode and bind_code fields are left
        // out of this output.
        sb.append("[TAOKEN]")
                .append("state=").append(isState())
                .append(", code=").append(getErrno())
                .append(", uid=").append(uid)
                .append(", sign=").append(sign)
                .append(", time=").append(time);
        return sb.toString();
    }

    /**
     * Set by whoever obtained the token once it can be polled; never read from JSON.
     */
    @JSONField(serialize = false, deserialize = false)
    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Returns the field that is mapped from the JSON key "bind_code".
     */
    public String getBindCode() {
        return bind_code;
    }

    public String getQrcode() {
        return qrcode;
    }
}
