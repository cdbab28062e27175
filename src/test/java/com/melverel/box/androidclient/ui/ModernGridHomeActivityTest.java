/*
 * Drives ModernGridHomeActivity under Robolectric against the server TestApp.server() returns,
 * with a logged-in user and a live session set before each build. Each test works through the
 * activity's views, key presses and the main looper. The tests cover the storage text and first
 * focus on the all-files card, the now-playing bar reached from the avatar, the back-press tip, a
 * settings broadcast that rewrites TvSettingsModel, and a session the server has ended, which
 * leads to the login screen. Delayed work in the activity runs as a test advances the main looper
 * with idleFor or idle.
 */
package com.melverel.box.androidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.music.activity.MusicPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.music2.MusicPlayerController;
import app.music2.MusicTestSupport;
import music.MusicAlbum;
import push.core.PushManager;
import stub.StartApi;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ModernGridHomeActivityTest {

    private StubServer server;
    private ActivityController<ModernGridHomeActivity> controller;
    private ModernGridHomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.login();
        // Cleared before the build so the home starts with a live session;
        // aSessionEndedOnTheServerLogsOutAfterTwoChecks turns it on later on the same StartApi.
        StartApi.of(server).ssoEnded = false;
        // setup() runs create, start, post-create, resume and visible, so the views exist and work
        // started on resume is already queued when the test begins.
        controller = Robolectric.buildActivity(ModernGridHomeActivity.class).setup();
        home = controller.get();
    }

    @After
    public void tearDown() {
        // the home leaves nothing behind: player listener, receivers, push
        controller.pause().stop().destroy();
        // PushManager.getInstance() returns a shared instance, so it is stopped here explicitly
        // and the next test's setUp starts from a stopped manager.
        PushManager.getInstance().stop();
    }

    @Test
    public void homeShowsTheCardsAndStorageAndOpensAllFiles() throws Exception {
        TextView usage = home.findViewById(R.id.storage_usage_text);
        // The storage text is filled in after the screen is up, so the test polls until it is
        // non-empty before checking its total-capacity suffix.
        waitFor(() -> usage.getText().length() > 0);
        assertTrue(usage.getText().toString().endsWith("/共2TB"));
        View audio = home.findViewById(R.id.card_audio);
        assertEquals(home.getString(R.string.audio_shelf),
                ((TextView) audio.findViewById(R.id.function_title)).getText().toString());

        // the all-files card takes the focus first; OK opens the file browser
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(home.findViewById(R.id.card_all_files).isFocused());
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        started(home, DiskFileActivity.class);
    }

    /** a playing song shows the now-playing bar, left of the avatar that UP from the cards reaches; OK on it opens the player */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void theNowPlayingBarOpensThePlayer() {
        // the home bound the player before a service was there to take the bind
        MusicTestSupport.release();
        // The order matters: the player support is released first, a service that accepts the bind
        // is put in place, and only then is the controller fetched, so its bind finds that
        // service.
        MusicTestSupport.bindableService();
        MusicPlayerController.getInstance();
        MusicAlbum music = MusicTestSupport.musicFolder();
        MusicPlayerController.getInstance().playAlbum(music, music.getMusicList(), music.getMusicList().get(0));
        // The song does not become current inside playAlbum, so the test waits until
        // getCurrentSong is set before asking the home to refresh.
        waitFor(() -> MusicPlayerController.getInstance().getCurrentSong() != null);
        // Pausing and resuming makes the home go through resume again with a song already playing;
        // the 400 ms idle then lets its delayed bar updates run.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View bar = home.findViewById(R.id.audio_playing_bar);
        assertEquals("Evening.flac", ((TextView) home.findViewById(R.id.audio_playing_title)).getText().toString());

        View avatar = home.findViewById(R.id.user_avatar_container);
        home.findViewById(R.id.card_all_files).requestFocus();
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(avatar.isFocused());
        // assertSame checks that the very same bar view, not just an equal one, is the left
        // neighbour of the avatar.
        assertSame(bar, avatar.focusSearch(View.FOCUS_LEFT));
        bar.requestFocus();
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        started(home, MusicPlayActivity.class);
        // Released again so the player set up here does not carry into later tests.
        MusicTestSupport.release();
    }

    /** the second press within two seconds exits the process (System.exit), which a test can't run */
    @Test
    public void backPressesFurtherApartThanTwoSecondsOnlyShowTheTip() {
        // the device has been up for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        key(home, KeyEvent.KEYCODE_BACK);
        // The first press comes more than two seconds after start, so it only shows the tip and
        // the activity keeps running.
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.double_click_exit_tip), ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion reads the toast from the second press, not the one left from
        // the first.
        ShadowToast.reset();
        // 2500 ms is past the two-second window, so the second press counts as a new first press
        // and shows the tip again instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        key(home, KeyEvent.KEYCODE_BACK);
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.double_click_exit_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSettingsPushChangesTheVideoOptionsAndChannels() {
        // TvSettingsModel is held as a shared instance, so the one from before the broadcast is
        // saved and put back in finally, and later tests keep the old values.
        TvSettingsModel before = TvSettingsModel.getInstance();
        try {
            // The extras set play mode 3, a progress-bar value of 0 that is read back as false,
            // and a channel JSON with music turned off.
            home.sendBroadcast(new Intent("com.melverel.box.login.function.update")
                    .putExtra("video_play_mode", 3)
                    .putExtra("video_progress_bar", 0)
                    .putExtra("tvchannels", "{\"music\":false}"));
            // idle() delivers the broadcast on the main looper before the settings are read.
            shadowOf(Looper.getMainLooper()).idle();

            // Fetched again instead of reusing before, so the assertions see whichever instance is
            // current after the broadcast.
            TvSettingsModel now = TvSettingsModel.getInstance();
            assertEquals(3, now.video_play_mode);
            assertFalse(now.video_progress_bar);
            assertFalse(now.prav_tv_channels_1.music);
        } finally {
            TvSettingsModel.putInstance(before);
        }
    }

    @Test
    public void aSessionEndedOnTheServerLogsOutAfterTwoChecks() throws Exception {
        StartApi.of(server).ssoEnded = true;
        // Sixty seconds of looper time let the first check run; the sleep gives its reply time to
        // come back, and idle() then delivers it on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After only one check the home is still open.
        assertFalse(home.isFinishing());
        // One more second brings the second check, after which the home finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> home.isFinishing());
        Intent login = shadowOf(home).getNextStartedActivity();
        // Started activities are drained in order until the login screen turns up, since others
        // may have been started before it.
        while (login != null && !"com.melverel.box.login.LoginActivity".equals(login.getComponent().getClassName())) {
            login = shadowOf(home).getNextStartedActivity();
        }
        assertTrue(login != null);
    }
}
