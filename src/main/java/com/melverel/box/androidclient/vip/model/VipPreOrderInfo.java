/*
 * Parses a pre-order response into a target URL and a map of parameters copied from the nested
 * "param" object. isState needs both a true "state" and a non-empty URL, so a success response
 * without "url" counts as a failure.
 */
package com.melverel.box.androidclient.vip.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预支付信息
 */
public class VipPreOrderInfo extends BaseJson {

    @JSONField(name = "params")
    public Map<String, String> params;

    @JSONField(name = "url")
    public String url;

    public void setJson(String json) {
        JSONObject data;
        JSONObject obj;
        try {
            data = new JSONObject(json);
            boolean state = data.optBoolean("state");
            setState(state);
            setError(data.optString("message"));
            if (state) {
                data = data.optJSONObject("data");
                if (data != null) {
                    obj = data.optJSONObject("param");
                    if (obj != null) {
                        String key = null;
                        Iterator<String> iterator = obj.keys();
                        // A new map replaces any earlier one. The keys' order in the JSON is not
                        // kept, since HashMap keeps no order.
                        params = new HashMap<>();
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            // getString coerces non-string values to text, e.g. 100 becomes "100".
                            String value = obj.getString(key);
                            params.put(key, value);
                        }
                    }

                    // Read even when "param" is missing. optString gives "" for an absent key, and
                    // isState then treats "" as a failure.
                    url = data.optString("url");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isState() {
        return super.isState() && !TextUtils.isEmpty(url);
    }

}
