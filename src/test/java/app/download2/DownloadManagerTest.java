/*
 * Drives DownloadManager against a stub route that serves a fixed byte pattern. The route reads
 * the status and body fields on each request, so a test can change what the server sends before it
 * starts a download. One test starts fresh and checks the file and its stored task. The other
 * seeds the DownloadDao with a partial task and its partial file, then checks the finished file
 * under both a range-honouring (206) and a full (200) reply. Events posted through ResultCallback
 * are gathered on the main looper and polled until EVENT_FINISH_CONNECTING arrives.
 */
package app.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.waitFor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melverel.box.androidclient.DiskApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ResultCallback;
import stub.StubServer;
import stub.TestApp;

/** The update's APK download: DownloadManager fetches the file, keeps its progress in the store and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * 3 MiB + 5 = 3145733 bytes; the odd tail means the size is not a multiple of any even buffer
     * size, so a final short chunk is always exercised.
     */
    private static final byte[] APK = new byte[3 * 1024 * 1024 + 5];
    private final List<Integer> events = new ArrayList<>();
    private StubServer server;
    private int status;
    private byte[] served;

    @Before
    public void setUp() {
        // Each byte depends on its position (i = 0 gives 7, i = 9 gives 286, stored as 30), so a
        // chunk written at the wrong offset or written twice changes the content.
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31 + 7);
        // a device with room for the file (the downloader keeps 10 MiB free)
        org.robolectric.shadows.ShadowStatFs.registerStats(new File("/"), 100000, 100000, 100000);
        server = TestApp.server();
        served = APK;
        status = 200;
        // The lambda reads status and served when the request arrives, not when the route is
        // registered.
        server.route("dl.example", "/apk/", r -> new StubServer.Response(status, "application/vnd.android.package-archive", served));
    }

    /**
     * Each message's what is appended in arrival order on the main looper, where the waits below
     * poll it.
     */
    private ResultCallback listener() {
        return new ResultCallback(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what);
            }
        });
    }

    private void awaitFinish() throws InterruptedException {
        waitFor("the download to finish", 0, () -> events.contains(DownloadTask.EVENT_FINISH_CONNECTING));
    }

    @Test
    public void apkIsDownloadedAndItsTaskStored() throws Exception {
        new DownloadDao(DiskApplication.getInstance()).deleteAll();
        // what DownloadManager.getInstance() makes, on this test's application
        DownloadManager manager = new DownloadManager(DiskApplication.getInstance());
        DownloadTask2 task = manager.addTask("", "TASK_box.apk", "http://dl.example/apk/box.apk",
                false, true, "", "box.apk", listener());
        awaitFinish();
        // The download is expected to report a resume event on its way to finishing, even on a
        // first start.
        assertTrue(events.contains(DownloadTask.EVENT_RESUME));
        assertArrayEquals(APK, Files.readAllBytes(new File(task.getFullPath()).toPath()));
        // Proves the request went to the routed host and path.
        assertEquals("dl.example", server.last("/apk/box.apk").host);

        DownloadTask2 stored = new DownloadDao(DiskApplication.getInstance()).getAllTasks().get(0);
        assertEquals("TASK_box.apk", stored.getTaskId());
        assertEquals(APK.length, stored.getFileSize());
        assertTrue(stored.isComplete(true));
    }

    @Test
    public void storedPartialDownloadResumesWhereItStopped() throws Exception {
        // Each pass wipes the store and rewrites the partial file, so the second pass does not
        // start from the first pass's finished file.
        for (int resumeStatus : new int[]{206, 200}) {
            DownloadDao dao = new DownloadDao(DiskApplication.getInstance());
            dao.deleteAll();
            File dir = DiskApplication.getInstance().getFilesDir();
            // 1048593 bytes, deliberately not on a MiB boundary.
            int have = 1024 * 1024 + 17;
            DownloadTask2 partial = new DownloadTask2("yyw", "TASK_part.apk", "http://dl.example/apk/part.apk", dir.getPath());
            partial.setFileName("part.apk");
            partial.setFileSize(APK.length);
            partial.setDownloadSize(have);
            // The task is saved before the file is written; the store claims `have` bytes, and the
            // loop below puts exactly those bytes on disk.
            dao.saveTask(partial);
            try (FileOutputStream out = new FileOutputStream(partial.getFullPath())) {
                out.write(APK, 0, have);
            }

            // a server that honours the range sends the rest (206); one that does not, all of it (200)
            status = resumeStatus;
            served = resumeStatus == 206 ? Arrays.copyOfRange(APK, have, APK.length) : APK;
            // Without this, the previous pass's finish event would end awaitFinish at once.
            events.clear();
            DownloadManager manager = new DownloadManager(DiskApplication.getInstance());
            DownloadTask2 task = manager.addTask("", "TASK_part.apk", "http://dl.example/apk/part.apk", false, true, "", "part.apk", listener());
            awaitFinish();
            // The status in the message tells which pass failed.
            assertArrayEquals("status " + resumeStatus, APK, Files.readAllBytes(new File(task.getFullPath()).toPath()));
        }
    }
}
