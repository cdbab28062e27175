/*
 * Holds a feedback-upload response: the inherited state, error code and message, plus the server's
 * log_id. It is filled either by annotation-driven JSON binding on the field or by fromJson.
 */
package com.melverel.box.androidclient.bugreport;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportResult extends BaseJson {

    @JSONField(name = "log_id")
    public int log_id;

    public static ReportResult fromJson(String json) throws JSONException{
        ReportResult result = new ReportResult();
        JSONObject obj = new JSONObject(json);
        // state is true only when the "state" value is exactly 1. log_id is read only then and
        // otherwise stays 0.
        result.setState(obj.optInt("state", 0) == 1);
        result.setErrno(obj.optInt("code"));
        result.setError(obj.optString("message"));

        if (result.isState()) {
            result.log_id = obj.optInt("log_id");
        }
        return result;
    }

    public int getLog_id() {
        return log_id;
    }
}
