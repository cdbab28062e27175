/*
 * Owns the push lifecycle through one lazily built instance. start launches TcpPushService,
 * registers a network receiver and a push receiver, and schedules a broadcast alarm every 30
 * seconds. stop clears the push id and undoes those steps. Both are synchronized and act only when
 * the running flag changes, so repeated calls do nothing. The push id is persisted per account
 * through PreferenceStore only when it holds a real value.
 */
package push.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.common.tcp.service.TcpPushService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.netstate.NetworkStateReceiver;
import receiver.PushReceiver;

/***
 * 推送管理
 */
public class PushManager {
    private static volatile PushManager instance;

    /**
     * Changed only inside synchronized methods, but isRunning reads it without the lock.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private String pushId = "0";

    private PushReceiver pushReceiver;

    private NetworkStateReceiver networkReceiver;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    private List<String> ids = new ArrayList<String>();

    public String getPushId() {

        // After stop sets the id to "", or if it is null, callers still get "0".
        if (TextUtils.isEmpty(pushId)) {
            return "0";
        }
        return pushId;
    }

    public synchronized void start() {

        if (!running.get()) {
            running.set(true);
            TcpPushService.start(DiskApplication.getInstance());
            registerReceivers();
            scheduleAlarm(DiskApplication.getInstance());
        }
    }

    /**
     * Each call creates new receivers and overwrites the fields, so the fields track only the
     * latest pair, which unregisterReceivers removes.
     */
    public synchronized void registerReceivers() {
        IntentFilter networkFilter = new IntentFilter();
        // The network receiver hears screen unlock and connectivity changes.
        networkFilter.addAction(Intent.ACTION_USER_PRESENT);
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkStateReceiver();
        DiskApplication.getInstance().registerReceiver(networkReceiver, networkFilter);

        IntentFilter pushFilter = new IntentFilter();
        pushFilter.addAction("com.melverel.box.tcp.service.TcpPushService");
        // For ordered broadcasts, higher-priority receivers get the intent first; this value sets
        // this receiver's place.
        pushFilter.setPriority(134217727);

        pushReceiver = new PushReceiver();
        // From API 33 an export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DiskApplication.getInstance().registerReceiver(pushReceiver, pushFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            DiskApplication.getInstance().registerReceiver(pushReceiver, pushFilter);
        }
    }

    public void setPushId(String id) {
        this.pushId = id;
        // Empty and "0" are not persisted, so stop's setPushId("") leaves the stored id as it was.
        if (!TextUtils.isEmpty(id) && !id.equals("0")) {
            PreferenceStore.getInstance().saveTcpSyncId(id);
        }
    }

    private void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.melverel.box.tcp.service.TcpPushService");

        // Request code 0 plus the action identify this PendingIntent, which lets cancelAlarm
        // rebuild a matching one; FLAG_IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME does not wake the device; the alarm first fires at once and then
            // about every 30 000 ms, since the system may batch repeating alarms.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), 30 * 1000, pendingIntent);
        }
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // the same intent as in scheduleAlarm, so that the PendingIntent matches the alarm's
        Intent intent = new Intent("com.melverel.box.tcp.service.TcpPushService");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public synchronized void stop() {
        if (running.get()) {
            // Order: clear the id, then stop the service, cancel the alarm and unregister the
            // receivers.
            setPushId("");
            running.set(false);
            TcpPushService.stop(DiskApplication.getInstance());
            cancelAlarm(DiskApplication.getInstance());
            unregisterReceivers();
        }
    }

    public synchronized void unregisterReceivers() {
        // One try covers both calls, so an exception from the first skips the second; the fields
        // are not nulled, and a second call's IllegalArgumentException is caught here.
        try {
            if (networkReceiver != null) {
                DiskApplication.getInstance().unregisterReceiver(networkReceiver);
            }

            if (pushReceiver != null) {
                DiskApplication.getInstance().unregisterReceiver(pushReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isRunning() {
        return running.get();
    }
}
