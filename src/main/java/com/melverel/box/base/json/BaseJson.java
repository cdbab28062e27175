/*
 * Holds the common success flag, error message and error code of a server response, filled either
 * by fastjson mapping or through the setters. It extends IBaseJson, so it meets the BaseResult
 * contract by returning these same three fields from getErrorCode, getErrorMessage and
 * isSuccessful.
 */
package com.melverel.box.base.json;

import com.alibaba.fastjson.annotation.JSONField;

import device.AppConfig;

import org.json.JSONException;

public class BaseJson extends IBaseJson {

    @JSONField(name = "state")
    public boolean state = false;
    /**
     * alternateNames lets fastjson fill error from any of these keys, so responses that name the
     * error differently land in one field.
     */
    @JSONField(alternateNames={"error", "error_msg", "message"})
    public String error = "";
    /**
     * Any of these keys fills errno; when none is present it stays 0.
     */
    @JSONField(alternateNames={"errno", "errCode", "errNo", "err_code", "code", "error_code"})
    public int errno;

    public BaseJson() {
    }

    /**
     * copyFrom and set copy the same three fields, moving a result's outcome onto another object.
     */
    public void copyFrom(BaseJson json) {
        this.state = json.state;
        this.errno = json.errno;
        this.error = json.error;
    }

    public void set(BaseJson src) {
        this.state = src.state;
        this.error = src.error;
        this.errno = src.errno;
    }

    /**
     * Turns a caught exception into a failed result: JSON parsing errors get code -2 and the JSON
     * message, and anything else gets -1 and the default message.
     */
    public void setExcepton(Exception e) {
        setState(false);
        if (e instanceof JSONException) {
            setErrno(-2);
            setError(AppConfig.jsonErrorMessage);
        } else {
            setErrno(-1);
            setError(AppConfig.defaultErrorMessage);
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
