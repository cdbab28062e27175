/*
 * Gathers the report's type and note, the time in seconds, the device and the user, adds each
 * regular file in the log folder as a part named logs[], and sends it all as one blocking
 * multipart request; any failure while reading or sending is only logged and the report is
 * dropped.
 */
package com.melverel.box.androidclient.logreport;

import android.content.BroadcastReceiver;
import android.os.Build;
import android.util.Log;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.user.Account;

import java.io.File;
import java.nio.file.Files;

import app.files2.CacheDirs;
import app.http.HttpClient;
import device.ApiUrls;

/**
 * Uploads the app's log files (CacheDirs.getLogDir) with the report parameter and the device
 * data to the log server, as one multipart request.
 */
public class LogReportTask implements Runnable {

    private final LogReportParam param;

    public LogReportTask(BroadcastReceiver receiver, LogReportParam param) {
        this.param = param;
    }

    @Override
    public void run() {
        HttpClient.RequestBuilder builder = new HttpClient.RequestBuilder(ApiUrls.LogUrls.getLogPhpUrl());
        builder.addPartValue("type", String.valueOf(param.getType()))
                .addPartValue("message", String.valueOf(param.getMessage()))
                .addPartValue("report_time", Long.toString(System.currentTimeMillis() / 1000))
                .addPartValue("device_name", Build.DEVICE)
                .addPartValue("device_os", Build.VERSION.RELEASE);
        Account account = DiskApplication.getInstance().getAccount();
        // Without a signed-in account the report still goes out, under user id 0.
        builder.addPartValue("user_id", account != null ? account.getUserId() : "0");
        try {
            File[] files = CacheDirs.getLogDir().listFiles();
            // listFiles gives null when the log folder does not exist or cannot be read; the
            // report is then sent without log parts.
            if (files != null) {
                for (File f : files) {
                    // Subfolders are skipped, and each file is read whole into memory before the
                    // request is sent.
                    if (f.isFile()) {
                        builder.addPart("logs[]", f.getName(), Files.readAllBytes(f.toPath()));
                    }
                }
            }
            Log.d("LogReportTask", "report sent: " + HttpClient.executeSync(builder));
        } catch (Exception e) {
            Log.w("LogReportTask", "report failed", e);
        }
    }
}
