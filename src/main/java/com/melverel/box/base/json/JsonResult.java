/*
 * Parses only the top-level state, error and errno keys of a response with org.json and exposes
 * them through the BaseResult contract. Unlike BaseJson it reads no alternate key names, so a
 * missing key gives false, an empty string or 0.
 */
package com.melverel.box.base.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResult extends BaseResult {

    protected boolean state = false;
    protected String error;
    protected int errno;

    /**
     * Any failure, including malformed text, is rethrown as a JSONException carrying only the
     * original message.
     */
    public static JsonResult fromJson(String result) throws JSONException {
        try {
            JsonResult json = new JsonResult();
            JSONObject jsonObject = new JSONObject(result);
            json.state = jsonObject.optBoolean("state");
            json.error = jsonObject.optString("error");
            json.errno = jsonObject.optInt("errno");
            return json;
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    public int getErrno() {
        return errno;
    }

    public String getError() {
        return error;
    }

    @Override
    public int getErrorCode() {
        return errno;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }

    public boolean isState() {
        return state;
    }

    @Override
    public boolean isSuccessful() {
        return state;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
