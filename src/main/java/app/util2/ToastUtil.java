/*
 * Shows short toasts while suppressing repeats. Each kind of message has an integer key, and the
 * key stays in a shared synchronized set for about three seconds after its toast, during which
 * further requests with that key are dropped. showMessage falls back to a network error toast when
 * the network is unavailable.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.melverel.box.androidclient.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;


public class ToastUtil {

    public static void showMessage(Context context, String message) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // All caller messages share key 50005, so two different messages within three seconds
            // show only the first.
            showToastOnce(context, message, 50005);
        } else {
            showNetworkError(context);
        }
    }

    public static void showNetworkErrorAlt(Context context) {
        // Uses the same key, 50000, as showNetworkError, so either one silences both for three
        // seconds.
        showToastOnce(context, context.getResources().getString(R.string.network_exception_message2), 50000);
    }

    public static void showRetryPrompt(Context context) {
        showToastOnce(context, context.getResources().getString(R.string.press_ok_retry_message), 50001);
    }

    public static void showNetworkError(Context context) {
        showToastOnce(context, context.getResources().getString(R.string.network_exception_message), 50000);
    }

    public static void showToastOnceWithText(Context context, String title, String message, final int key) {
        if (!ShownToastKeys.keys.contains(key)) {
            ShownToastKeys.keys.add(key);
            showMessageToast(context, title, message);
            // A background thread removes the key after 3000 ms. If its sleep is interrupted, it
            // removes the key at once.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ShownToastKeys.keys.remove(key);
                }
            }.start();
        }
    }

    public static void showToast(Context context, String message) {
        // A null context or an empty message shows nothing, but showToastOnce still holds the key
        // for three seconds.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastOnce(Context context, String message, final int key) {
        if (!ShownToastKeys.keys.contains(key)) {
            ShownToastKeys.keys.add(key);
            showToast(context, message);
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ShownToastKeys.keys.remove(key);
                }
            }.start();
        }
    }

    public static void showMessageToast(Context context, String title, String message) {
        Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        t.show();
    }

    private static class ShownToastKeys {
        /**
         * Shared by every method above. The synchronized wrapper lets the cleanup threads remove
         * keys while the calling thread adds them.
         */
        private static Set<Integer> keys = Collections.synchronizedSet(new HashSet<Integer>());
    }
}
