/*
 * Parses a payment-info response whose Data block carries signing settings, a notice URL, an app
 * serial number and key, and product name, price and count, all as strings. Success and error text
 * come from "state" and "message", and the error code is always 0.
 */
package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IBaseJson;
import com.melverel.box.base.json.IFastJson;

public class HuanPayInfoModel extends IBaseJson {

    /**
     * Carries no JSONField mapping, and nothing in this class assigns it.
     */
    public OrderModel orderModel;
    @JSONField(name = "state")
    public boolean state = false;

    @JSONField(name = "data")
    public Data data;

    public String message;

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isState() {
        return state;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Nested payload with public fields only; it has no accessors, so its fields are read
     * directly.
     */
    public static class Data implements IFastJson {
        @JSONField(name = "signType")
        public String signType;
        @JSONField(name = "noticeUrl")
        public String noticeUrl;
        @JSONField(name = "validateType")
        public String validateType;
        @JSONField(name = "appSerialNo")
        public String appSerialNo;
        @JSONField(name = "appPayKey")
        public String appPayKey;
        @JSONField(name = "productName")
        public String productName;
        @JSONField(name = "productPrice")
        public String productPrice;
        @JSONField(name = "productCount")
        public String productCount;
        @JSONField(name = "return_urpaymentl")
        public String returnUrlPayment;
    }

    /**
     * True exactly when "state" was true; data may still be null.
     */
    @Override
    public boolean isSuccessful() {
        return state;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }
}
