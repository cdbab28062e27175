/*
 * Reports connectivity changes as a ToggleEvent after a one-second quiet period. onReceive records
 * the current network type and, for every broadcast but the first, restarts a delayed message.
 * When that message arrives, handleMessage2 posts whether the stored type is anything other than
 * -1.
 */
package app.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melverel.box.androidclient.DiskApplication;

import app.event.ToggleEvent;
import app.ui.MessageHost;
import app.ui.WeakHandler;

import app.util2.NetworkUtils;

import app.log.AppLog;

public class NetworkStateReceiver extends BroadcastReceiver implements MessageHost {
    /**
     * Last value from NetworkUtils.getNetworkType; -1 is treated as no connection.
     */
    private int networkType;
    private Context context = DiskApplication.getInstance();
    private boolean firstEvent = true;
    private Handler delayHandler = new ReceiverHandler(this);

    private void reportConnectivity(Context context) {
        boolean isNetworkActive = networkType != -1;
        ToggleEvent.post(isNetworkActive);
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 10022) {
            reportConnectivity(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("NetworkState Change ");
        networkType = NetworkUtils.getNetworkType(context);
        // 忽略收到的第一个事件
        if (firstEvent) {
            firstEvent = false;
            return;
        }
        // Removing the pending message before sending a new one debounces the reports: changes 300
        // ms apart yield one report, one second after the last of them.
        delayHandler.removeMessages(10022);
        delayHandler.sendEmptyMessageDelayed(10022, 1000L);
    }


    @Override
    public boolean isActive() {
        return true;
    }


    private static class ReceiverHandler extends WeakHandler<NetworkStateReceiver> {

        public ReceiverHandler(NetworkStateReceiver own) {
            super(own);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
