/*
 * Parses an order-submission response into a Data block with a query URL and an OrderInfo
 * describing the created order. The nested classes are plain fastjson targets, and each field
 * names its server key explicitly, including camelCase keys such as "customerOrderId" next to the
 * snake_case "order_id". productId sits beside the parsed data and is set and read through its
 * accessors.
 */
package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;

public class SubmitModel extends BaseJson {

    /**
     * Private and unannotated; reached only through getProductId and setProductId.
     */
    private String productId;
    @JSONField(name = "data")
    public Data data;

    public Data getData() {
        return data;
    }

    public String getProductId() {
        return productId;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Payload of the "data" key; null when the response has none.
     */
    public static class Data implements IFastJson {
        /**
         * Filled from the "return_urpaymentl" key, which other models here map to a return URL;
         * this model names it queryUrl.
         */
        @JSONField(name = "return_urpaymentl")
        public String queryUrl;
        @JSONField(name = "order_info")
        public OrderInfo orderInfo;

        public OrderInfo getOrderInfo() {
            return orderInfo;
        }

        public String getQueryUrl() {
            return queryUrl;
        }

        public void setOrderInfo(OrderInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        public void setQueryUrl(String queryUrl) {
            this.queryUrl = queryUrl;
        }

        /**
         * Order details as sent by the server. The numeric ids and trxAmount are longs, while
         * money and appId stay strings.
         */
        public static class OrderInfo implements IFastJson {
            /**
             * customerOrderId and orderId come from separate keys. A missing key leaves 0.
             */
            @JSONField(name = "customerOrderId")
            public long customerOrderId;
            @JSONField(name = "appId")
            public String appId;
            /**
             * Nothing in this class converts between trxAmount and money; each holds its own key's
             * value.
             */
            @JSONField(name = "trxAmount")
            public long trxAmount;
            @JSONField(name = "orderDesc")
            public String orderDesc;
            @JSONField(name = "money")
            public String money;
            @JSONField(name = "subject")
            public String subject;
            @JSONField(name = "order_id")
            public long orderId;

            public String getAppId() {
                return appId;
            }

            public long getCustomerOrderId() {
                return customerOrderId;
            }

            public String getMoney() {
                return money;
            }

            public String getOrderDesc() {
                return orderDesc;
            }

            public long getOrderId() {
                return orderId;
            }

            public String getSubject() {
                return subject;
            }

            public long getTrxAmount() {
                return trxAmount;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public void setCustomerOrderId(long customerOrderId) {
                this.customerOrderId = customerOrderId;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public void setOrderDesc(String orderDesc) {
                this.orderDesc = orderDesc;
            }

            public void setOrderId(long orderId) {
                this.orderId = orderId;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public void setTrxAmount(long trxAmount) {
                this.trxAmount = trxAmount;
            }
        }

    }
}
