/*
 * Parses a payment status query in one of two shapes, chosen by setJson(json, isRenewal). The
 * plain form reads "state" as the number 1 and fills payStatus and orderTime. The renewal form
 * reads "state" as a boolean and fills the renewal-member and pay-finished flags. Both forms set
 * valid only after the JSON parses, so valid separates a parsed response from unreadable text.
 * attachOrderInfo links the VipOrderInfo whose status is queried.
 */
package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPayQueryStatus extends BaseJson {
    @JSONField(name = "status")
    public boolean payStatus;//是否支付,false:未支付,true:已支付

    @JSONField(name = "orderInfo")
    public VipOrderInfo orderInfo;

    @JSONField(name = "order_time")
    public String orderTime;

    @JSONField(name = "valid")
    public boolean valid = false;

    public boolean isRenewalMember;
    public boolean isPayFinish;

    public void setJson(String json) {
        JSONObject data;
        try {
            data = new JSONObject(json);
            boolean state = data.optInt("state") == 1 ? true : false;
            setState(state);
            setError(data.optString("message"));
            data = data.optJSONObject("data");
            if (data != null) {
                // "status" 1 means paid. Any other value, or a missing key, reads as unpaid.
                payStatus = (data.optInt("status") == 1 ? true : false);
                orderTime = (data.optString("order_time"));
            }
            // Set even when state is 0 or "data" is absent. On a JSONException this line is
            // skipped and valid keeps its false default.
            valid = true;
        } catch (JSONException e) {
        }
    }

    public void setJson(String json, boolean isRenewal) {
        if (!isRenewal) {
            setJson(json);
        } else {
            JSONObject data;
            try {
                data = new JSONObject(json);
                // Unlike the plain form, "state" here is read as a JSON boolean.
                this.setState(data.optBoolean("state"));
                this.setError(data.optString("message"));
                data = data.optJSONObject("data");
                if (data != null) {
                    // Both "status" and "third_status" must be 1, the same rule MonthlyRenewModel
                    // uses.
                    this.isRenewalMember = data.optInt("status") == 1 && data.optInt("third_status") == 1;
                    this.isPayFinish = data.optInt("cur_sign_pay_status") == 1;
                }
                valid = true;
            } catch (JSONException e) {
            }
        }

    }

    public void attachOrderInfo(VipOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public VipOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public boolean isPayStatus() {
        return payStatus;
    }

    public boolean isValid() {
        return valid;
    }
}
