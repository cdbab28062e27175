/*
 * Exercises the old account page on a 960x540 dp xhdpi screen, signed in against the stub server.
 * The open helper builds the page with touch mode off and waits for the first cache size.
 * popupView reads views from the latest popup window, which the clear-cache and logout
 * confirmations use. The tests cover the account texts and update prompt, D-pad toggling of stored
 * settings, clearing the cache, the upgrade and MENU shortcuts, and a logout that either succeeds
 * or is refused.
 */
package com.melverel.box.androidclient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.ui.DeviceInfoActivity;
import com.melverel.box.androidclient.update.UpdatePromptDialog;
import com.melverel.box.androidclient.ui.WebBrowserActivity;
import com.melverel.box.longconnection.KeepAliveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.settings.PublicSettings;
import app.settings.UserSettings;
import stub.StubServer;
import stub.TestApp;

/** The old account page: user info, settings rows, cache, version, VIP autopay page, device info, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class MeActivityTest {

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(MeActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static MeActivity open() {
        // a TV has no touch screen: views take focus as the remote moves it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MeActivity page = Robolectric.buildActivity(MeActivity.class).setup().get();
        // The cache size row is filled later. A text ending in B, such as a size in KB or MB,
        // marks that the size has been computed.
        waitFor(() -> text(page, R.id.tv_clear_cache).endsWith("B"));
        return page;
    }

    private static View popupView(int id) {
        // Only the latest popup is checked, and it must be showing, so call this right after the
        // click that opens it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void showsTheAccountAndHidesUpgradeForVipAndOffersTheNewVersion() {
        StubServer server = TestApp.server();
        TestApp.login();
        // vip is set before the page is built, so the page's info request sees a VIP account and
        // the upgrade row must disappear.
        server.data.vip = true;
        MeActivity page = open();
        assertEquals("tester", text(page, R.id.tv_user_name));
        assertEquals("Acme账号_100001", text(page, R.id.tv_user_info));
        waitFor(() -> page.findViewById(R.id.tv_upgrade_vip).getVisibility() == View.GONE);
        // Polls until the stub's newer version 38.1.0 has been formatted into the has-new-version
        // string.
        waitFor(() -> text(page, R.id.tv_version).equals(page.getString(R.string.update_has_new_version, "38.1.0")));
        assertNotNull(server.last("/user/base_info"));

        // the version row asks again and offers the update
        page.findViewById(R.id.tv_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdatePromptDialog);
    }

    @Test
    public void leftRightAndCenterToggleTheStoredSettings() {
        TestApp.login();
        UserSettings settings = UserSettings.getInstance();
        // Starting values are fixed first, so the results of the key presses below do not depend
        // on earlier tests.
        settings.setDisplayModelList();
        settings.setVideoPlayer(0);
        MeActivity page = open();
        page.findViewById(R.id.tv_file_display_model).requestFocus();

        key(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(settings.isDisplayModelList());
        assertEquals(page.getString(R.string.file_view_thumb_model), text(page, R.id.tv_file_display_model));

        page.findViewById(R.id.tv_video_player).requestFocus();
        key(page, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(settings.isVideoPlayerLocal());
        assertEquals(page.getString(R.string.video_app_player), text(page, R.id.tv_video_player));

        // Decode mode and boot mode are not reset, so the test reads their current values and
        // expects each click to flip them. For example, if boot was true it becomes false and the
        // row must read boot_close.
        boolean hard = settings.isVideoDecodeHard();
        page.findViewById(R.id.tv_video_decode_model).performClick();
        assertEquals(!hard, settings.isVideoDecodeHard());
        boolean boot = PublicSettings.getInstance().isBootOpenMode();
        page.findViewById(R.id.tv_boot_open).performClick();
        assertEquals(!boot, PublicSettings.getInstance().isBootOpenMode());
        assertEquals(page.getString(boot ? R.string.boot_close : R.string.boot_open), text(page, R.id.tv_boot_open));
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws Exception {
        TestApp.login();
        MeActivity page = open();
        // A 4096-byte file is written into the cache directory after the first size is shown, so
        // clearing must delete it.
        File junk = new File(page.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }

        page.findViewById(R.id.tv_clear_cache).performClick();
        popupView(R.id.clear_cache_sure_btn).performClick();
        waitFor(() -> !junk.exists());
        // The size row is polled until it ends in B again. Its value is not checked.
        waitFor(() -> text(page, R.id.tv_clear_cache).endsWith("B"));
    }

    @Test
    public void upgradeOpensTheAutopayPageAndMenuTheDeviceInfo() {
        StubServer server = TestApp.server();
        TestApp.login();
        // With a non-VIP account, clicking the upgrade row starts the web page with ac=autopaytv
        // in its URL.
        server.data.vip = false;
        MeActivity page = open();

        page.findViewById(R.id.tv_upgrade_vip).performClick();
        Intent web = started(page, WebBrowserActivity.class);
        assertTrue(web.getStringExtra(WebBrowserActivity.EXTRA_URL).contains("ac=autopaytv"));

        key(page, KeyEvent.KEYCODE_MENU);
        started(page, DeviceInfoActivity.class);
    }

    @Test
    public void logoutUnbindsTheBoxAndReturnsToTheLogin() {
        StubServer server = TestApp.server();
        TestApp.login();
        MeActivity page = open();

        page.findViewById(R.id.tv_logout).performClick();
        popupView(R.id.exit_btn).performClick();
        // Confirming logout stops KeepAliveService first. The main looper then runs 200 ms of
        // delayed work before the test waits for the page to finish.
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(page).getNextStoppedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(page::isFinishing);
        assertEquals("unbind", server.last("/box/bind").param("action"));
        // Several activities may have been started, so the loop drains them until it finds the
        // login screen's intent. next is null only if no such intent exists, which fails
        // assertNotNull.
        Intent next;
        do {
            next = shadowOf(page).getNextStartedActivity();
        } while (next != null && !"com.melverel.box.login.LoginActivity".equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }

    @Test
    public void aRefusedLogoutKeepsThePage() {
        StubServer server = TestApp.server();
        TestApp.login();
        MeActivity page = open();
        // Changing the logged-in user_id to 999 after the page is open sets up the refused case:
        // the bind request is still sent, but the page must not finish.
        TestApp.login().data.user_id = "999";

        page.findViewById(R.id.tv_logout).performClick();
        popupView(R.id.exit_btn).performClick();
        // The loading dialog shows right after confirming, before the bind request completes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the refusal takes the loading dialog away and leaves the page as it is
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(server.last("/box/bind"));
        assertFalse(page.isFinishing());
    }
}
