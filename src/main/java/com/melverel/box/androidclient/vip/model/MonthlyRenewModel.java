/*
 * Reads a monthly-renewal status response with org.json. It copies "state" and "message" into the
 * base model and derives two flags from the "data" block.
 */
package com.melverel.box.androidclient.vip.model;

import com.melverel.box.base.json.BaseJson;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyRenewModel extends BaseJson {

    public boolean isPayFinish;
    public boolean isRenewalMember;

    public void setJson(String json) {
        JSONObject data;
        try {
            data = new JSONObject(json);
            setState(data.optBoolean("state"));
            setError(data.optString("message"));
            data = data.optJSONObject("data");
            if (data != null) {
                // A renewal member needs both "status" and "third_status" equal to 1. A missing
                // key reads as 0, so the flag stays false.
                this.isRenewalMember = data.optInt("status") == 1 && data.optInt("third_status") == 1;
                this.isPayFinish = data.optInt("cur_sign_pay_status") == 1;
            }
        } catch (JSONException e) {
            // Invalid JSON leaves the fields as they were; only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
