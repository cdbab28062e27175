package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.update.UpdatePromptDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.settings.PublicSettings;
import app.settings.UserSettings;
import device.AppConfig;
import stub.StubServer;
import stub.SupportApi;
import stub.TestApp;

/** The version check: prompt with the notes, download the APK from the version server, install it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private final List<Message> results = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            results.add(Message.obtain(msg));
        }
    };
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
        SupportApi.releases.put("", new SupportApi.Release("38.1.0", 3810, 0, "Faster lists", "apk 38.1.0".getBytes()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Message check(UpdateChecker.UpdateMode mode) throws InterruptedException {
        results.clear();
        UpdateChecker.checkVersion(activity, mode, handler, 7);
        waitFor(() -> !results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, results.get(0).arg1);
        return results.get(0);
    }

    @Test
    public void manualCheckPromptsDownloadsAndInstalls() throws Exception {
        Message found = check(UpdateChecker.UpdateMode.MANUAL);
        assertEquals(11600, found.what);
        assertEquals("38.1.0", found.obj);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdatePromptDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.update_dialog_title_newversion, "38.1.0"),
                ((TextView) dialog.findViewById(R.id.title_sub)).getText().toString());
        assertEquals("Faster lists", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // room on the disk; storage access was granted at an earlier update
        ShadowStatFs.registerStats(new File("/"), 100_000, 100_000, 100_000);
        UserSettings.getInstance().setStoragePermissionChecked();
        dialog.findViewById(R.id.negativeButton).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(server.last("/download/box_38.1.0.apk") != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void startupCheckFollowsTheReleaseTypeAndTheLaterChoice() throws Exception {
        // a notice-only release (type 1) is reported but not prompted at startup
        SupportApi.releases.get("").versionType = 1;
        assertEquals(11600, check(UpdateChecker.UpdateMode.APP_STARTUP).what);
        assertNull(ShadowDialog.getLatestDialog());

        // a rule release is prompted, unless the user chose later for this same version
        SupportApi.releases.get("").versionType = 0;
        PublicSettings.getInstance().putBoolean("updateNotyLater", true);
        check(UpdateChecker.UpdateMode.APP_STARTUP);
        assertNull(ShadowDialog.getLatestDialog());
        SupportApi.releases.put("", new SupportApi.Release("38.2.0", 3820, 0, "More", new byte[1]));
        check(UpdateChecker.UpdateMode.APP_STARTUP);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdatePromptDialog);

        // the same version as installed is up to date
        SupportApi.releases.put("", new SupportApi.Release("37.0.7", 3707, 0, "", new byte[1]));
        assertEquals(11500, check(UpdateChecker.UpdateMode.MANUAL).what);
    }

    @Test
    public void channelWithoutReleaseReportsTheServerError() throws Exception {
        AppConfig.featureEnabled = true;
        try {
            Message failed = check(UpdateChecker.UpdateMode.MANUAL);
            assertEquals(11700, failed.what);
            assertEquals("no release for this channel", failed.obj);
            assertEquals("kukai", server.last("/api/getVer").param("product"));
        } finally {
            AppConfig.featureEnabled = false;
        }
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        assertTrue(UpdateChecker.isNewerVersion("37.0.7", "37.0.10"));
        assertFalse(UpdateChecker.isNewerVersion("37.0.10", "37.0.9"));
        assertTrue(UpdateChecker.isNewerVersion("37.0.7", "38"));
        assertFalse(UpdateChecker.isNewerVersion("37.0.7.1", "37.0.7"));
        assertTrue(UpdateChecker.isNewerVersion("37.0.7", "37.0.7.1"));
        assertFalse(UpdateChecker.isNewerVersion("37.0.7", "37.0.7"));
    }
}
