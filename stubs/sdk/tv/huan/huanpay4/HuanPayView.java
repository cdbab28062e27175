/*
 * Stand-in for the Huan TV-store pay SDK's pay page (tv.huan.huanpay4.HuanPayView, a WebView),
 * which can't be had. Only the members HuanPayActivity calls. It takes no payment: starting a pay
 * answers the activity at once with state 0 (unpaid), the result the SDK would give for a failed
 * payment.
 */
package tv.huan.huanpay4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import payment.PayOrderInfo;

public class HuanPayView extends WebView {

    public HuanPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts paying order inside activity.
     */
    public void d(Activity activity, PayOrderInfo order) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("state", 0));
        activity.finish();
    }
}
