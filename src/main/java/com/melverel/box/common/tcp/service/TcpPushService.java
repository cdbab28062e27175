package com.melverel.box.common.tcp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.event.ToggleEvent;
import permission.EventBusUtils;
import push.core.PushManager;
import push.tcp.TcpPushPresenterImpl;
import pushmodel.TcpServerResponse;
import pushui.PushView;
import socket.SocketClient;

/**
 * Owns the TCP push connection: looks up the push server, connects, logs in and syncs (the
 * presenter does the protocol). Every start (PushManager, the 30 s alarm through PushReceiver)
 * and every network return makes a new connection when there is none.
 */
public class TcpPushService extends Service implements PushView {

    private TcpPushPresenterImpl presenter;
    /** a lookup or connect is under way */
    private boolean connecting;

    public static void start(Context context) {
        context.startService(new Intent(context, TcpPushService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, TcpPushService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = new TcpPushPresenterImpl();
        presenter.attachView(this, this);
        EventBusUtils.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connectIfNeeded();
        return START_STICKY;
    }

    private void connectIfNeeded() {
        if (PushManager.getInstance().isRunning() && !connecting && !SocketClient.getInstance().isConnected()) {
            connecting = true;
            presenter.getTcpServer();
        }
    }

    @Override
    public void onSuccess(TcpServerResponse response) {
        presenter.connect(response);
    }

    @Override
    public void onFailure(int errorCode, String message) {
        connecting = false;
    }

    /** the next alarm or network return connects again */
    @Override
    public void onReconnecting() {
        connecting = false;
    }

    @Override
    public void onDataReceived() {
        connecting = false;
    }

    /** the network came back (NetworkStateReceiver) */
    public void onEventMainThread(ToggleEvent event) {
        if (event.isFlag()) {
            connectIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        presenter.disconnect();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
