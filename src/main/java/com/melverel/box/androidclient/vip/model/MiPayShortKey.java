/*
 * Parses the response that hands out a short key. Success needs "status" 0, a "data" block and a
 * non-empty data.shortKey. statusMsg may come from "msg", and status doubles as the error code. A
 * product id and a SubmitModel sit beside the key and are set and read through their accessors.
 */
package com.melverel.box.androidclient.vip.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IBaseJson;
import com.melverel.box.base.json.IFastJson;

public class MiPayShortKey extends IBaseJson {

    /**
     * Filled from "msg" through alternateNames. The "" default gives getErrorMessage text even
     * when the key is absent.
     */
    @JSONField(alternateNames = {"msg"})
    public String statusMsg = "";
    public String productId;
    @JSONField(name = "data")
    public Data data;
    @JSONField(name = "status")
    public int status;
    public SubmitModel mSubmitModel;

    public Data getData() {
        return data;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public SubmitModel getSubmitModel() {
        return mSubmitModel;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setSubmitModel(SubmitModel submitModel) {
        this.mSubmitModel = submitModel;
    }

    /**
     * Nested payload holding only the short key.
     */
    public static class Data implements IFastJson {
        @JSONField(name = "shortKey")
        public String shortKey;

        public String getShortKey() {
            return shortKey;
        }

        public void setShortKey(String shortKey) {
            this.shortKey = shortKey;
        }
    }

    @Override
    public boolean isSuccessful() {
        // TextUtils.isEmpty treats null and "" alike, so {"status":0,"data":{"shortKey":""}} is a
        // failure whose error code is 0.
        return status == 0 && data != null && !TextUtils.isEmpty(data.shortKey) ;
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
