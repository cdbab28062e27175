/*
 * Turns selected broadcasts into Handler messages. addAction maps each action to a message code,
 * register subscribes to those actions, and each broadcast is posted to the handler with its
 * intent attached. Actions must be added before register, because the filter is built once from
 * the map at that point.
 */
package app.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 广播转消息处理机制
 */

public class BroadcastMessenger extends BroadcastReceiver {
    private boolean registered = false;
    private final Context context;
    private final Handler handler;
    private HashMap<String, Integer> actionToWhat = new HashMap<>();

    public BroadcastMessenger(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void register() {
        // A second register is ignored, so actions added after the first call are never
        // subscribed.
        if (registered) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        for (String action : actionToWhat.keySet()) {
            intentFilter.addAction(action);
        }
        // On API 33 and later the receiver is registered as not exported, so it gets only
        // broadcasts from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }

        registered = true;
    }

    public void unregister() {
        if (registered) {
            registered = false;
            final Context context = this.context;
            if (context != null) {
                context.unregisterReceiver(this);
            }
        }
    }

    public BroadcastMessenger addAction(String actionName, int what) {
        actionToWhat.put(actionName, what);
        return this;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Message.obtain(handler, actionToWhat.get(intent.getAction()), intent).sendToTarget();
    }
}
