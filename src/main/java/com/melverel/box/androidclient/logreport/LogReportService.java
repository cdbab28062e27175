/*
 * Takes each broadcast carrying a LogReportParam under the "param_logreport" extra and queues it
 * as a LogReportTask on one shared background thread.
 */
package com.melverel.box.androidclient.logreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogReportService extends BroadcastReceiver {

    /**
     * Static and single-threaded, so tasks from every receiver instance run one at a time in
     * submission order.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
         if (intent != null) {
             LogReportParam param = (LogReportParam) intent.getSerializableExtra("param_logreport");
             if (param != null) {
                 Log.d("LogReportService", "=====LogReportService====onReceive=" + param.toString());
                 submitReport(param);
             }
         }
    }

    public void submitReport(LogReportParam param) {
        // Returns at once; the task runs later on the executor thread, not inside onReceive.
        executor.execute(new LogReportTask(this, param));
    }
}
