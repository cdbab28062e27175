package com.melverel.box.androidclient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import java.util.function.BooleanSupplier;

import app.settings.PublicSettings;
import app.settings.UserSettings;
import stub.StubServer;
import stub.TestApp;

/** The old account page: user info, settings rows, cache, version, VIP autopay page, device info, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class MeActivityTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(MeActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static MeActivity open() throws InterruptedException {
        // a TV has no touch screen: views take focus as the remote moves it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MeActivity page = Robolectric.buildActivity(MeActivity.class).setup().get();
        await(() -> text(page, R.id.tv_clear_cache).endsWith("B"));
        return page;
    }

    private static View popupView(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void showsTheAccountAndHidesUpgradeForVipAndOffersTheNewVersion() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        server.data.vip = true;
        MeActivity page = open();
        assertEquals("tester", text(page, R.id.tv_user_name));
        assertEquals("Acme账号_100001", text(page, R.id.tv_user_info));
        await(() -> page.findViewById(R.id.tv_upgrade_vip).getVisibility() == View.GONE);
        await(() -> text(page, R.id.tv_version).equals(page.getString(R.string.update_has_new_version, "38.1.0")));
        assertNotNull(server.last("/user/base_info"));

        // the version row asks again and offers the update
        page.findViewById(R.id.tv_version).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdatePromptDialog);
    }

    @Test
    public void leftRightAndCenterToggleTheStoredSettings() throws Exception {
        TestApp.server();
        TestApp.login();
        UserSettings settings = UserSettings.getInstance();
        settings.setDisplayModelList();
        settings.setVideoPlayer(0);
        MeActivity page = open();
        page.findViewById(R.id.tv_file_display_model).requestFocus();

        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertFalse(settings.isDisplayModelList());
        assertEquals(page.getString(R.string.file_view_thumb_model), text(page, R.id.tv_file_display_model));

        page.findViewById(R.id.tv_video_player).requestFocus();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(settings.isVideoPlayerLocal());
        assertEquals(page.getString(R.string.video_app_player), text(page, R.id.tv_video_player));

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
        TestApp.server();
        TestApp.login();
        MeActivity page = open();
        File junk = new File(page.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }

        page.findViewById(R.id.tv_clear_cache).performClick();
        popupView(R.id.clear_cache_sure_btn).performClick();
        await(() -> !junk.exists());
        await(() -> text(page, R.id.tv_clear_cache).endsWith("B"));
    }

    @Test
    public void upgradeOpensTheAutopayPageAndMenuTheDeviceInfo() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        server.data.vip = false;
        MeActivity page = open();

        page.findViewById(R.id.tv_upgrade_vip).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebBrowserActivity.EXTRA_URL).contains("ac=autopaytv"));

        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(DeviceInfoActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutUnbindsTheBoxAndReturnsToTheLogin() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        MeActivity page = open();

        page.findViewById(R.id.tv_logout).performClick();
        popupView(R.id.exit_btn).performClick();
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(page).getNextStoppedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(page::isFinishing);
        assertEquals("unbind", server.last("/box/bind").param("action"));
        Intent next;
        do {
            next = shadowOf(page).getNextStartedActivity();
        } while (next != null && !"com.melverel.box.login.LoginActivity".equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }

    @Test
    public void aRefusedLogoutKeepsThePage() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        MeActivity page = open();
        TestApp.login().data.user_id = "999";

        page.findViewById(R.id.tv_logout).performClick();
        popupView(R.id.exit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the refusal takes the loading dialog away and leaves the page as it is
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(server.last("/box/bind"));
        assertFalse(page.isFinishing());
    }
}
