package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melverel.box.common.tcp.service.TcpPushService;

/**
 * The push keep-alive alarm (action com.melverel.box.tcp.service.TcpPushService, every 30 s):
 * starts TcpPushService, which reconnects when the connection is gone.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TcpPushService.start(context);
    }
}
