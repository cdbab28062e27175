/*
 * Parses a pay result with org.json into the plan name, description and expiry text, keeping
 * "state" and "message" in the base model.
 */
package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class VipPayResult extends BaseJson {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "expire")
    public String expire;

    public void setJson(String json) {
        JSONObject data;
        try {
            data = new JSONObject(json);
            // optBoolean gives false when "state" is missing.
            setState(data.optBoolean("state"));
            setError(data.optString("message"));
            data = data.optJSONObject("data");
            // Without "data", name, desc and expire keep their earlier values, which are null on a
            // fresh instance.
            if (data != null) {
                name = data.optString("name");
                desc = data.optString("desc");
                expire = data.optString("expire");
            }
        } catch (JSONException e) {
            // If the text is not valid JSON, the constructor call fails before any field is set.
            e.printStackTrace();
        }
    }

    public String getDesc() {
        return desc;
    }

    public String getExpire() {
        return expire;
    }

    public String getName() {
        return name;
    }
}
