/*
 * Static helpers that start an activity by explicit class from a given context, either plainly,
 * asking for a result, or with a string extra under the key to_cid for the target to read.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityNavigator {
    public static void startActivity(Context context, Class<?> targetActivity) {
        Intent intent = new Intent();
        intent.setClass(context, targetActivity);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Context context, Class<?> targetActivity, int requestCode) {
        // The cast requires the context to be an Activity, because only an Activity receives the
        // result callback; any other Context throws ClassCastException here.
        Activity from = (Activity) context;
        Intent intent = new Intent();
        intent.setClass(context, targetActivity);
        from.startActivityForResult(intent, requestCode);
    }

    public static void startActivityWithCid(Context context, Class<?> targetActivity, String toCid) {
        Intent intent = new Intent();
        intent.setClass(context, targetActivity);
        intent.putExtra("to_cid", toCid);
        context.startActivity(intent);
    }
}
