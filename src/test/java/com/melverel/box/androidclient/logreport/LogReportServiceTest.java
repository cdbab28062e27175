/*
 * Writes a log file into the app's log directory and delivers two broadcasts straight to
 * LogReportService.onReceive. It then checks that the stub support API received exactly one
 * report. That report must carry the type, the message, the user id, and the log file's text keyed
 * by its file name.
 */
package com.melverel.box.androidclient.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.files2.CacheDirs;
import stub.StubServer;
import stub.SupportApi;
import stub.TestApp;

/** A log report broadcast sends the app's log files with the report to the log server. */
@RunWith(RobolectricTestRunner.class)
public class LogReportServiceTest {

    @Test
    public void broadcastSendsTheLogsWithTheReport() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        File dir = CacheDirs.getLogDir();
        // mkdirs creates the directory when it is absent and does nothing when it already exists.
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "update_log_1217.txt"))) {
            w.write("1217_045000:download failed\n");
        }
        // reports is a shared list, so its size before the broadcasts is the baseline.
        int before = SupportApi.reports.size();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogReportService.class);
        intent.putExtra("param_logreport", new LogReportParam("update", "download failed"));
        new LogReportService().onReceive(RuntimeEnvironment.getApplication(), intent);
        // a broadcast without the parameter is dropped
        new LogReportService().onReceive(RuntimeEnvironment.getApplication(), new Intent());

        // The report arrives asynchronously, so the loop sleeps in 50 ms steps for at most 100
        // tries, about 5 seconds.
        for (int i = 0; i < 100 && SupportApi.reports.size() == before; i++) Thread.sleep(50);
        // Exactly one more report means the parameterless broadcast added nothing.
        assertEquals(before + 1, SupportApi.reports.size());
        Map<String, String> report = SupportApi.reports.get(before);
        assertEquals("update", report.get("type"));
        assertEquals("download failed", report.get("message"));
        assertEquals(server.data.userId, report.get("user_id"));
        // The log file's content is keyed by its file name, and the whole map's text is the
        // failure message.
        assertTrue(report.toString(), report.get("update_log_1217.txt").contains("download failed"));
    }
}
