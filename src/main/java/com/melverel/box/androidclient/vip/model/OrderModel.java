/*
 * Builds an order from a server response with org.json. build() returns a failure model unless
 * "state" is true and "data" is present. In that case the JSONObject constructor pulls the order
 * id, sign, amount, subject, app id and product details from the nested "param" object, and the
 * pay URL from "url". Every failure path in build() ends in an instance whose state is false. The
 * no-arg constructor presets errno -1 and the default error message, and the failure branch
 * overwrites them with the server's "code" and "message".
 */
package com.melverel.box.androidclient.vip.model;

import android.text.TextUtils;

import com.melverel.box.base.json.BaseJson;

import device.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends BaseJson {

    private String param;
    private String url;
    private String orderId;
    private String sign;
    private String amount;
    private String subject;
    private String productId;
    private long appId;
    public String productName;
    public String productCount;

    public String getAmount() {
        return amount;
    }

    public long getAppId() {
        return appId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSign() {
        return sign;
    }

    public String getParam() {
        return param;
    }

    public String getProductId() {
        return productId;
    }

    public String getSubject() {
        return subject;
    }
    public String getUrl() {
        return url;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Starting point for build(): a failure with errno -1 and AppConfig.defaultErrorMessage. It is
     * kept when the text is not valid JSON, or when a true state comes without "data".
     */
    public OrderModel(){
        setState(false);
        setErrno(-1);
        setError(AppConfig.defaultErrorMessage);
    }

    public static OrderModel build(String json) {
        OrderModel model = new OrderModel();
        try {
            JSONObject object = new JSONObject(json);
            boolean state = object.optBoolean("state");
            if (state) {
                if (object.has("data")) {
                    // Returns the parsed order in place of model. A JSONException from that
                    // constructor, such as from a missing "app_id" or a "data" value that is not
                    // an object, lands in the catch below and yields the preset failure.
                    return new OrderModel(object.optJSONObject("data"));
                }
            } else {
                model.setState(false);
                // A missing "code" reads as 0, replacing the preset -1.
                int code = object.optInt("code");
                model.setErrno(code);
                // Without "message", the default error text from the constructor stays.
                if (object.has("message")) {
                    model.setError(object.optString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Throws on a null object so that build() falls back to its failure model.
     */
    public OrderModel(JSONObject obj) throws JSONException {
        if (obj == null)
            throw new JSONException("order json is null!");

        if (obj.has("param")) {
            // param keeps the text form, and a nested object comes back as its JSON string. Fields
            // are read from it only when that text is non-empty and "param" is a nested object.
            this.param = obj.getString("param");
            if (!TextUtils.isEmpty(param) && obj.optJSONObject("param") != null) {
                JSONObject paramObj = obj.optJSONObject("param");
                orderId = paramObj.optString("order_id");
                sign = paramObj.optString("sign");
                amount = paramObj.optString("amount");
                subject = paramObj.optString("subject");
                // getLong throws when "app_id" is missing or cannot be read as a number, which
                // fails the whole parse. The other keys use optString and default to "".
                appId = paramObj.getLong("app_id");
                productName = paramObj.optString("product_name");
                productCount = paramObj.optString("product_num");
            }
        }
        if (obj.has("url")) {
            this.url=obj.getString("url");
        }
        // Reached only when parsing succeeds, so the order counts as usable even if "param" or
        // "url" is absent.
        setState(true);
    }

    /**
     * For outcomes already known without a response. errno is not set here.
     */
    public OrderModel(boolean state, String error){
        setState(state);
        setError(error);
    }


}
