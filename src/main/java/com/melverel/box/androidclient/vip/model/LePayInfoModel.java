package com.melverel.box.androidclient.vip.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;

/**
 * LeTV pay submission response. "data" holds the query URL of the order's result and the order
 * as the LeTV pay SDK takes it.
 */
public class LePayInfoModel extends BaseJson {

    @JSONField(name = "data")
    public Data data;

    public static class Data implements IFastJson {
        /**
         * Bound from the "return_urpaymentl" key, as in the other payment models.
         */
        @JSONField(name = "return_urpaymentl")
        public String queryUrl;
        @JSONField(name = "order_info")
        public OrderInfo orderInfo;

        public static class OrderInfo implements IFastJson {
            @JSONField(name = "sku")
            public String sku;
            @JSONField(name = "product_name")
            public String productName;
            @JSONField(name = "price")
            public String price;
            @JSONField(name = "order_no")
            public String orderNo;
            @JSONField(name = "extra")
            public String extra;

            public String getSku() {
                return sku;
            }

            public String getProductName() {
                return productName;
            }

            public String getPrice() {
                return price;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public String getExtra() {
                return extra;
            }
        }
    }
}
