/*
 * Runs as a foreground service that owns a LongConnectionManager and drives it through a
 * main-looper Handler. A start intent with action "action.start.connect" stores the server URL and
 * session in static fields and queues message -126 to connect. 200 ms later it queues startFlag,
 * which sends the connection-create broadcast. onDestroy removes pending connect messages and
 * tells the manager to stop running.
 */
package com.melverel.box.longconnection;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.util2.DebugLog2;

//长连接服务

public class KeepAliveService extends Service {

	LongConnectionManager connection;

	public static void stop(Context context) {
		context.stopService(new Intent(context, KeepAliveService.class));
	}
	/**
	 * Static fields, read by the handler whenever a -126 message arrives, so each message uses the
	 * latest URL and session given to startConnection.
	 */
	static String serverUrl;
	static String session;
	private final int startFlag = 1;
	

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog2.debug("KeepAliveService", "=======KeepAliveService====onCreate...");
		
		Notification notification = new Notification();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			startForeground(256, notification);
		} else {
			startForeground(0, notification);
		}

		connection = new LongConnectionManager(this,handler);
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);
		if(intent != null) {
			final String action = intent.getAction();
			if("action.start.connect".equals(action)) {
				startConnection(intent.getStringExtra("server_url"), intent.getStringExtra("session"));
				// The 200 ms delay puts the create broadcast behind the -126 message just queued
				// on the same handler, so connect is called before the broadcast goes out.
				handler.sendEmptyMessageDelayed(startFlag, 200);
			}
		}
		// If the process is killed, START_REDELIVER_INTENT has the system restart the service with
		// this intent, so the connection is requested again with the same extras.
		return START_REDELIVER_INTENT;
	}
	public void startConnection(String serverUrl, String session) {
		KeepAliveService.serverUrl = serverUrl;
		KeepAliveService.session = session;
		// -126: (re)establish the long connection
		handler.sendEmptyMessage(-126);
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case startFlag:
				sendBroadcast(new Intent("com.melverel.box.long.connection.create"));
				break;
			case -126:
				DebugLog2.debug("LongConnection","alvin====GET_LONG_CONNECTION_AGAIN");
				// A null or empty URL or session leaves nothing to connect to, so the message is
				// dropped with no retry.
				if (TextUtils.isEmpty(serverUrl)
						|| TextUtils.isEmpty(session)) {
					break;
				}
				connection.connect(serverUrl, session);
				break;
			}
		}

	};

	@Override
	public void onDestroy() {
		DebugLog2.debug("KeepAliveService", "=======KeepAliveService====onDestroy...");
		stopForeground(true);
		// Removing queued -126 messages keeps a pending connect from reaching the manager after it
		// is told to stop.
		handler.removeMessages(-126);
		connection.setRunning(false);
		super.onDestroy();
	}
}
