/*
 * Parses a payment result that succeeds only when three things hold at once: "status" is 0, a
 * "data" block exists, and data.result equals 1. The numeric status doubles as the error code and
 * statusMsg as the error text. A MiPayShortKey can be attached through setShortKey so the
 * short-key step travels with this result.
 */
package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IBaseJson;
import com.melverel.box.base.json.IFastJson;

public class MiPayResult extends IBaseJson {
    public MiPayShortKey mShortKey;
    @JSONField(name = "status")
    public int status;
    /**
     * alternateNames lets fastjson fill this from "status_msg". The "" default keeps
     * getErrorMessage non-null when that key is missing.
     */
    @JSONField(alternateNames = {"status_msg"})
    public String statusMsg = "";
    @JSONField(name = "data")
    public Data data;

    public Data getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    static class Data implements IFastJson {

        @JSONField(name = "result")
        public int result;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    public MiPayShortKey getShortKey() {
        return mShortKey;
    }

    public void setShortKey(MiPayShortKey mShortKey) {
        this.mShortKey = mShortKey;
    }

    /**
     * Example: status 0 with {"result":1} succeeds. Status 0 with {"result":0}, or with no data,
     * fails, and getErrorCode still returns 0 in those cases.
     */
    @Override
    public boolean isSuccessful() {
        return status == 0 && data != null && data.result == 1;
    }

    @Override
    public String getErrorMessage() {
        return statusMsg;
    }

    @Override
    public int getErrorCode() {
        return status;
    }
}
