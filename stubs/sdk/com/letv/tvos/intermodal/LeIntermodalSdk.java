/*
 * Stand-in for the LeTV TV-store intermodal SDK (com.letv.tvos.intermodal.LeIntermodalSdk), which
 * can't be had. Only the members VipBuyLeChannelFragment calls. There is no LeTV account service
 * here: login fails, and pay takes no payment (every order is answered unpaid). Both answer on the
 * main thread, as the SDK's own screens do.
 */
package com.letv.tvos.intermodal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.pay.listener.LePayListener;

public class LeIntermodalSdk {

    public static void init(Context context, String appId, String appKey, String appSecret) {
    }

    public static void login(LeLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onLeLoginFailure(-1, "LeTV account service not available"));
    }

    public static void pay(String sku, String productName, String price, String orderNo, String extra,
                           LePayListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onLePayFailure(-1, "LeTV pay service not available"));
    }
}
