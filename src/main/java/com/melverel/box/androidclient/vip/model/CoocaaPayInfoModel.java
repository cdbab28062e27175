/*
 * Holds a payment-info response parsed by fastjson: a success flag, a message, and a nested Data
 * block with the order identifiers, product name, amount and callback URLs. The IBaseJson result
 * methods read straight from the parsed fields, so success is exactly the "state" value and the
 * error text is "message". The error code is fixed at 0, so a failed response cannot be told apart
 * from another by its code.
 */
package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IBaseJson;
import com.melverel.box.base.json.IFastJson;

public class CoocaaPayInfoModel extends IBaseJson {

    /**
     * Defaults to false, so a response without a "state" key reads as a failure.
     */
    @JSONField(name = "state")
    public boolean state = false;

    @JSONField(name = "data")
    public Data data;

    /**
     * Has no JSONField annotation, so fastjson matches it by its field name, "message".
     */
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
     * Nested payload. Each field maps a server key to a Java name, e.g. "vip_order_id" to orderId
     * and "orders_order_id" to tradeId.
     */
    public static class Data implements IFastJson {
        @JSONField(name = "notify_url")
        public String notifyUrl;
        @JSONField(name = "vip_order_id")
        public String orderId;
        @JSONField(name = "appcode")
        public String appCode;
        @JSONField(name = "orders_order_id")
        public String tradeId;
        @JSONField(name = "productname")
        public String productName;
        /**
         * Kept as the server's text; nothing here parses it as a number.
         */
        @JSONField(name = "pay_money")
        public String pay_money;
        @JSONField(name = "return_urpaymentl")
        public String returnUrlPayment;
        @JSONField(name = "status_url")
        public String statusUrl;

        public String getAppCode() {
            return appCode;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getProductName() {
            return productName;
        }

        public String getReturnUrlPayment() {
            return returnUrlPayment;
        }

        public String getStatusUrl() {
            return statusUrl;
        }

        public String getTradeId() {
            return tradeId;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }

        public void setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }


        public void setProductName(String productName) {
            this.productName = productName;
        }


        public void setReturnUrlPayment(String returnUrlPayment) {
            this.returnUrlPayment = returnUrlPayment;
        }

        public void setStatusUrl(String statusUrl) {
            this.statusUrl = statusUrl;
        }

        public void setTradeId(String tradeId) {
            this.tradeId = tradeId;
        }

    }

    /**
     * Success is the raw "state" flag and data is not checked, so a true state with no "data"
     * block still counts as success.
     */
    @Override
    public boolean isSuccessful() {
        return state;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    /**
     * Returns 0 for success and failure alike.
     */
    @Override
    public int getErrorCode() {
        return 0;
    }
}
