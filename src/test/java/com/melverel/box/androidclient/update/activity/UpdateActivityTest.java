/*
 * Drives UpdateActivity with the release data UpdateChecker.fetchUpdateInfo returns for the
 * release SupportApi.releases holds: version 38.1.0 with a 3 MB body. Before each test the
 * DownloadManager instance and FileProvider's root cache are cleared, and the app's signature is
 * set on the package manager. The APK path is registered as signed the same way. Tests press keys
 * on the dialog, step the main looper with runUntilFinished while the download runs, and check the
 * download request, the file on disk, the install intent and the stored preferences.
 */
package com.melverel.box.androidclient.update.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melverel.box.androidclient.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.download2.DownloadManager;
import app.update.UpdateChecker;
import stub.StubServer;
import stub.SupportApi;
import stub.TestApp;

/** The old update screen: offer a release, download its APK with progress, install it, or later. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /**
     * Server path of the release's APK; server.last on it tells whether a download was requested.
     */
    private static final String DOWNLOAD = "/download/box_38.1.0.apk";
    private StubServer server;
    private ShadowPackageManager packages;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // the download manager and the file provider's roots of an earlier test hold that test's folders
        clear(DownloadManager.class, "instance");
        clear(FileProvider.class, "sCache");
        server = TestApp.server();
        // Cleared so that server.last only sees this test's requests.
        server.requests.clear();
        TestApp.login();
        // The 3 MB body of zeros is what a download must write to apk; later tests change this
        // release's versionType to 1 or 2.
        SupportApi.releases.put("", new SupportApi.Release("38.1.0", 3810, 0, "Faster lists", new byte[3 * 1024 * 1024]));
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The installed app's signature; signApk gives the archive the same one, and only such an
        // archive is installed.
        packages.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        // Where the download is expected to land on external storage.
        apk = new File(Environment.getExternalStorageDirectory(), "115TV/Download/box_38.1.0.apk");
        signApk("0a0b");
    }

    /**
     * Resets a static field by reflection: a Map value is emptied in place, and any other value is
     * set to null.
     */
    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        if (f.get(null) instanceof Map) {
            ((Map<?, ?>) f.get(null)).clear();
        } else {
            f.set(null, null);
        }
    }

    /**
     * Sets the signature the package manager reports for the archive at apk's path.
     */
    private void signApk(String signature) {
        PackageInfo info = new PackageInfo();
        info.signatures = new Signature[]{new Signature(signature)};
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), info);
    }

    /** Starts the screen as a host would, with the release the program's own check fetched. */
    private UpdateActivity start(boolean autoCheck) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class);
        // fetchUpdateInfo asks the server for the release, so the screen gets what the app's own
        // check would get.
        intent.putExtra("updateInfo", UpdateChecker.fetchUpdateInfo());
        // true marks a check the app started by itself, which stores the offered version and skips
        // notice-only releases.
        intent.putExtra("autoCheck", autoCheck);
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    /** The preferences that PublicSettings, and so UpdateChecker, read. */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("public", Context.MODE_PRIVATE);
    }

    /**
     * dialogId picks which dialog's content is read: the tests use 10001 for the normal dialog and
     * 10002 for the forced one.
     */
    private static String content(UpdateActivity activity, int dialogId) {
        return ((TextView) activity.findViewById(dialogId).findViewById(R.id.update_dialog_content)).getText().toString();
    }

    private static boolean shown(UpdateActivity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** Runs the main thread one message at a time until the screen closes; returns the last progress text shown. */
    private static String runUntilFinished(UpdateActivity activity) throws InterruptedException {
        // Runs one task at a time, sleeping 10 ms whenever the looper is idle so the download
        // thread can post more. The progress text is sampled after each step, so the value kept is
        // the last one shown. After 2000 rounds the assertion fails if the screen is still open.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        TextView progress = activity.findViewById(R.id.update_dialog_progress_text);
        String seen = null;
        for (int i = 0; i < 2000 && !activity.isFinishing(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            if (progress.isShown()) {
                seen = progress.getText().toString();
            }
        }
        assertTrue(activity.isFinishing());
        return seen;
    }

    @Test
    public void offeredReleaseDownloadsWithProgressAndInstalls() throws Exception {
        // Registers plenty of free space at the root so the download can start;
        // failedDownloadIsToldAndClosesTheScreen registers none.
        ShadowStatFs.registerStats(new File("/"), 100_000, 100_000, 100_000);
        UpdateActivity activity = start(false);
        // A normal release shows update and later, not the forced button, with the focus on
        // update.
        assertTrue(shown(activity, R.id.customer_dialog_update_sure) && shown(activity, R.id.customer_dialog_update_cancel));
        assertFalse(shown(activity, R.id.customer_dialog_mustupdate_sure));
        assertEquals("Faster lists", content(activity, 10001));
        assertTrue(activity.findViewById(R.id.customer_dialog_update_sure).isFocused());

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        String seen = runUntilFinished(activity);
        // The 3 MB body ends as 3.00MB of 3.00MB.
        assertTrue(seen.endsWith("3.00MB/3.00MB"));
        assertTrue(server.last(DOWNLOAD) != null);
        assertEquals(3 * 1024 * 1024, apk.length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a content URI, not a file path.
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void onlyAnApkSignedLikeTheAppIsInstalled() throws Exception {
        ShadowStatFs.registerStats(new File("/"), 100_000, 100_000, 100_000);
        // a whole APK from an earlier download is installed at once
        apk.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(apk, "rw")) {
            // The file is 8 MB plus one byte, not the release's 3 MB; it is still installed at
            // once, and no download request is made.
            out.setLength(8 * 1024 * 1024 + 1);
        }
        UpdateActivity activity = start(false);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(server.last(DOWNLOAD));

        // one of another signer is fetched again, and that one is not installed either
        signApk("0c0d");
        activity = start(false);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        runUntilFinished(activity);
        assertTrue(server.last(DOWNLOAD) != null);
        // The fresh download replaces the file with the 3 MB body, and with the other signer still
        // registered nothing is started.
        assertEquals(3 * 1024 * 1024, apk.length());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterIsRememberedForTheStartupCheckAndNoticesAreNotOffered() throws Exception {
        UpdateActivity activity = start(true);
        // Starting with autoCheck already stores the offered version under localNetversion.
        assertEquals("38.1.0", settings().getString("localNetversion", null));
        // the right arrow, which the screen leaves to the window, moves the focus to "later"
        activity.getWindow().getDecorView().findFocus().focusSearch(View.FOCUS_RIGHT).requestFocus();
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Choosing later stores updateNotyLater and closes the screen without a download.
        assertTrue(settings().getBoolean("updateNotyLater", false));
        assertTrue(activity.isFinishing());
        assertNull(server.last(DOWNLOAD));

        // a notice-only release is not offered when the app checks by itself
        SupportApi.releases.get("").versionType = 1;
        // With versionType 1 and autoCheck, the screen closes as soon as it is set up.
        assertTrue(start(true).isFinishing());
    }

    @Test
    public void forcedReleaseHasNoLaterAndBackAsksBeforeStopping() throws Exception {
        // versionType 2 gives the forced dialog, 10002, with no later button.
        SupportApi.releases.get("").versionType = 2;
        UpdateActivity activity = start(false);
        assertTrue(shown(activity, R.id.customer_dialog_mustupdate_sure));
        assertFalse(shown(activity, R.id.customer_dialog_update_cancel));
        assertEquals("Faster lists", content(activity, 10002));

        // "continue" keeps the forced dialog, not the one with "later"
        key(activity, KeyEvent.KEYCODE_BACK);
        // BACK opens a confirm dialog: its negative button keeps the forced dialog, and its
        // positive button closes the screen.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.customer_dialog_mustupdate_sure));
        assertFalse(shown(activity, R.id.customer_dialog_update_cancel));
        assertFalse(activity.isFinishing());

        key(activity, KeyEvent.KEYCODE_BACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadIsToldAndClosesTheScreen() throws Exception {
        // no room on the disk
        ShadowStatFs.registerStats(new File("/"), 100_000, 0, 0);
        UpdateActivity activity = start(false);
        // With zero free space the download fails, and the screen closes after its failure toast.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        runUntilFinished(activity);
        assertEquals("下载失败，请稍候再试！", ShadowToast.getTextOfLatestToast());
        // No install intent is started after a failed download.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
