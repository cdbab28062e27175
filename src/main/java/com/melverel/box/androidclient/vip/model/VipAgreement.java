/*
 * Holds one agreement text and its version, which parseData reads from a JSON response. getMsg
 * returns the text either plain or as styled Html when it contains markup. The tag constants name
 * the agreement kinds by their string ids.
 */
package com.melverel.box.androidclient.vip.model;

import android.text.Html;
import android.text.TextUtils;

import com.melverel.box.common.tcp.base.JsonResponse;

import org.json.JSONObject;

/**
 * 服务协议
 */
public class VipAgreement extends JsonResponse {

    /**
     * 会员服务协议
     */
    public static final String VIP_SERVICE_TAG = "1";

    /**
     * 隐私政策
     */
    public static final String PARCACY_TAG = "2";

    /**
     * 用户服务协议
     */
    public static final String USER_SERVICE_TAG = "4";

    private String msg;
    private int version;
    public String type;

    /**
     * Only texts containing "<br>" or "</font>" go through Html.fromHtml. Any other text,
     * including "" and null, is returned as is.
     */
    public CharSequence getMsg() {
        if (!TextUtils.isEmpty(msg)) {
            return (msg.contains("<br>") || msg.contains("</font>")) ? Html.fromHtml(msg) : msg;
        }
        return msg;
    }

    @Override
    protected void parseData(JSONObject json) {
        // optString yields "" when "msg" is absent, and optInt yields 0 when "version" is absent.
        msg = json.optString("msg");
        version = json.optInt("version");
    }

    /**
     * Returns the stored text without HTML conversion, with null turned into "".
     */
    public String buildResolvedHtml() {
        return TextUtils.isEmpty(msg) ? "" : msg;
    }

    public int getVersion() {
        return version;
    }
}
