/*
 * Holds an order's QR code URL and status URL, which setJson fills from a response with org.json,
 * plus an id set through setVipId. setJson reads "state" as a number where 1 means success, and
 * reads the "data" block only on success.
 */
package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import org.json.JSONException;
import org.json.JSONObject;

public class VipOrderInfo extends BaseJson {

    @JSONField(name = "status_url")
    public String status_url;

    @JSONField(name = "qrcode_url")
    public String qrcode_url;

    /**
     * Mapped from the "c" key for fastjson. setJson does not touch it, and setVipId overwrites it.
     */
    @JSONField(name = "c")
    public String id;

    public void setJson(String json) {
        JSONObject data;
        try {
            data = new JSONObject(json);
            // Only a value of 1 marks success; a missing key reads as 0.
            boolean state = data.optInt("state") == 1 ? true : false;
            setState(state);
            setError(data.optString("message"));
            if (state) {
                data = data.optJSONObject("data");
                if (data != null) {
                    qrcode_url = data.optString("qrcode_url");
                    status_url = data.optString("status_url");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    public String getStatus_url() {
        return status_url;
    }

    /**
     * Adds no logic to the base check.
     */
    @Override
    public boolean isState() {
        return super.isState();
    }

    public void setVipId(String id) {
        this.id = id;
    }
}
