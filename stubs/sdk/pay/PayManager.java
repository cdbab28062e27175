/*
 * Stand-in for the Coocaa (Skyworth) TV-store pay SDK (pay.PayManager), which can't be had. Only
 * the members VipBuyNoQrCodeFragment calls. It takes no payment: every order is answered unpaid.
 */
package pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayManager {

    public interface PayCallback {
        /**
         * state 0 means paid.
         */
        void onPayResult(int state, String appCode, String message, String thirdParams);
    }

    public PayManager(Context context) {
    }

    public void pay(PayOrderInfo order, PayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onPayResult(1, order.appCode, "Coocaa pay service not available", ""));
    }
}
