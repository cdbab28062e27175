/*
 * Gson model of the security-key verify response. fromJson never throws: a parse failure or a null
 * result becomes an object with state 0 and a failure message. isSuccessful needs state 1 and a
 * one_time_token inside data. The shortcut getters return null when data is absent.
 */
package com.melverel.box.androidclient.personal.model;

import android.util.Log;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

/**
 * 安全性验证接口响应
 */

public class SecurityKeyVerifyResult {

    // 状态码，1 表示成功
    @SerializedName("state")
    private int state;

    // 响应消息
    @SerializedName("message")
    private String message;

    // 错误代码
    @SerializedName("code")
    private int code;

    // 数据内容
    @SerializedName("data")
    private Data data;

    public static SecurityKeyVerifyResult fromJson(String json) {
        try {
            Gson gson = new Gson();
            SecurityKeyVerifyResult parsed = gson.fromJson(json, SecurityKeyVerifyResult.class);
            // Gson returns null for null input. The exception thrown here sends that case to the
            // same fallback as a parse error.
            if (parsed == null) {
                throw new IllegalStateException("empty response");
            }
            return parsed;
        } catch (Exception e) {
            Log.e("SecurityKeyVerifyResult", "fromJson error: " + e.getMessage());
            SecurityKeyVerifyResult result = new SecurityKeyVerifyResult();
            result.setState(0);
            result.setMessage("解析响应失败");
            return result;
        }
    }

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    // 便捷方法 - 获取 one_time_token
    public String getOneTimeToken() {
        // Null when data is absent or has no one_time_token.
        return data != null ? data.getOneTimeToken() : null;
    }

    public int getState() {
        return state;
    }

    // 便捷方法 - 获取 token
    public String getToken() {
        return data != null ? data.getToken() : null;
    }

    /**
     * 判断验证是否成功
     * @return true 表示验证成功，false 表示验证失败
     */
    public boolean isSuccessful() {
        // State 1 alone is not enough. For example, state 1 with data that has no one_time_token
        // gives false.
        return state == 1 && data != null && data.getOneTimeToken() != null;
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }

    // Data 内部类
    public static class Data {
        // 一次性令牌
        @SerializedName("one_time_token")
        private String oneTimeToken;

        // 剩余有效时间
        @SerializedName("remaining_time")
        private int remainingTime;

        // 安全性验证令牌
        @SerializedName("token")
        private String token;

        public String getOneTimeToken() {
            return oneTimeToken;
        }

        /**
         * 0 when remaining_time is missing, since an int field defaults to 0.
         */
        public int getRemainingTime() {
            return remainingTime;
        }

        public String getToken() {
            return token;
        }

        public void setOneTimeToken(String oneTimeToken) {
            this.oneTimeToken = oneTimeToken;
        }

        public void setRemainingTime(int remainingTime) {
            this.remainingTime = remainingTime;
        }

        public void setToken(String token) {
            this.token = token;
        }

    }
}
