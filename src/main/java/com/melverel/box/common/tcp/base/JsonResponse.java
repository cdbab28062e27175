package com.melverel.box.common.tcp.base;

import org.json.JSONException;
import org.json.JSONObject;

import device.AppConfig;

/**
 * A server answer {state, message, data}: parseJson reads the envelope and hands a successful
 * answer's data object to parseData.
 */
public abstract class JsonResponse {
    private boolean state;
    private String message;

    /**
     * state may be a boolean or 1/0; the message comes from "message" or "error". Text that is not
     * JSON leaves state false with the parse error message. Returns this.
     */
    public JsonResponse parseJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            state = o.optBoolean("state") || o.optInt("state") == 1;
            message = o.has("message") ? o.optString("message") : o.optString("error");
            JSONObject data = o.optJSONObject("data");
            if (state && data != null) {
                parseData(data);
            }
        } catch (JSONException | NullPointerException e) {
            state = false;
            message = AppConfig.parseErrorMessage;
        }
        return this;
    }

    protected abstract void parseData(JSONObject data) throws JSONException;

    public boolean isState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
