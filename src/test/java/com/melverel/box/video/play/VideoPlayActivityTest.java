package com.melverel.box.video.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;
import static stub.TestApp.texts;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;

import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.diskfile.DiskMediaVideoRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;


import app.settings.UserSettings;
import stub.StubData;
import stub.StubServer;
import stub.TestApp;
import stub.VideoApi;

/**
 * Playing a video of the disk: sealed play address, resume point, time, history reports, subtitles
 * and their offset, menu, speed, a failed stream, transcoding, VIP gate.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private StubServer s;
    private VideoApi video;

    @Before
    public void setUp() {
        // a TV has no touch screen: keys move the focus from the start
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        s = TestApp.server();
        TestApp.login();
        video = VideoApi.of(s);
    }

    private final List<StubData.Node> added = new ArrayList<>();

    @After
    public void tearDown() {
        // the shared tree goes back to what the other tests expect
        for (StubData.Node n : added) s.data.nodes.remove(n.id);
        video.history.clear();
        TvSettingsModel.getInstance().setVideoSpeed(1.0f);
    }

    private StubData.Node file(String name) {
        StubData.Node movies = null;
        for (StubData.Node n : s.data.nodes.values()) {
            if (n.name.equals(name)) return n;
            if (n.name.equals("Movies")) movies = n;
        }
        StubData.Node n = s.data.file(movies.id, name, 1L << 30, 1700000000L);
        added.add(n);
        return n;
    }

    private VideoPlayActivity open(StubData.Node n) {
        ApartOfMovie m = new ApartOfMovie();
        m.setPickCode(n.pickCode);
        m.setFileName(n.name);
        VideoPlayActivity.startWithMovie(RuntimeEnvironment.getApplication(), m, null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
    }

    @Test
    public void videoGetsItsAddressAndOffersToContinueWhereLeft() {
        StubData.Node trip = file("Trip.mp4");
        StubData.Node srt = file("Trip.srt");
        video.texts.put(srt.id, "1\n00:00:01,000 --> 00:00:04,000\nHello\n");
        VideoApi.Record rec = new VideoApi.Record("1", trip.pickCode);
        rec.seconds = 125;
        video.history.put(trip.pickCode, rec);

        VideoPlayActivity a = open(trip);
        waitFor(200, () -> a.continuePopup != null);
        // the request went sealed: key ":" data, never the pick code in clear
        String sealed = s.last("/box/video/play").param("data");
        assertEquals(16, sealed.indexOf(':'));
        assertTrue(!sealed.contains(trip.pickCode));
        assertEquals("Trip.mp4", a.playList.getCurrentItem().getTitle());
        assertTrue(a.playList.getCurrentItem().getUrl().endsWith("/stream/" + trip.pickCode + "/4.m3u8") && a.playList.getCurrentItem().getUrl().startsWith("https://cdn.cloudbox-rc.example/"));
        assertEquals(125_000, a.playState.onlineVideo.getPlayPosition());
        // the subtitle file next to the video is listed and loaded
        waitFor(200, () -> a.subtitleController.hasLines());
        assertEquals(srt.id, a.subtitleController.getSrtLines().getSubtitleKey());

        // MENU opens the player menu: resolution (the chosen one), speed, audio track, more
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        waitFor(200, () -> a.menuPopup != null);
        List<String> titles = texts(a.menuPopup.getContentView());
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("1080P", "Speed 1.0X", "Audio track", "More")));
    }

    @Test
    public void untranscodedVideoShowsTheTranscodingPageAndAsksNonVipsToPay() {
        s.data.vip = false;
        VideoPlayActivity a = open(file("Concert.mkv"));
        waitFor(200, () -> a.getSupportFragmentManager().findFragmentByTag("my_fragment_tag") != null);
        assertTrue(a.playState.isTranscoding());
        // a queued video is pushed; without VIP the push needs coins, so the pay page opens
        Intent[] web = new Intent[1];
        waitFor(200, () -> (web[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("vip_push", s.last("/box/video_push").param("op"));
        assertEquals("com.melverel.box.androidclient.ui.WebBrowserActivity", web[0].getComponent().getClassName());
    }

    @Test
    public void fourKVideoAsksANonVipToUpgrade() {
        s.data.vip = false;
        VideoPlayActivity a = open(file("Film 4K.mp4"));
        waitFor(200, a::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.melverel.box.androidclient.ui.UpgradeVipActivity", next.getComponent().getClassName());
    }

    @Test
    public void aSharedVideoOnTheBuiltInPlayerIsControlledOnItsFreshPlayer() {
        UserSettings.getInstance().setVideoPlayer(1);
        try {
            StubData.Node trip = file("Trip.mp4");
            ApartOfMovie m = new ApartOfMovie();
            m.setPickCode(trip.pickCode);
            m.setFileName(trip.name);
            DiskMediaVideoRequest req = new DiskMediaVideoRequest(null, null);
            req.setShareId("s2");
            VideoPlayActivity.startWithMovie(RuntimeEnvironment.getApplication(), m, req);
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
            // a share plays on a fresh player, and the on-screen controls drive that one
            assertSame(a.player, ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mediaController"), "mediaPlayer"));
        } finally {
            UserSettings.getInstance().setVideoPlayer(0);
        }
    }

    /** presses a key in a popup window, as the remote does: an arrow that no view takes moves the focus */
    private static void popupKey(android.widget.PopupWindow popup, int code) {
        View root = popup.getContentView().getRootView();
        boolean handled = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))
                | root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int dir = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : 0;
        View focused = root.findFocus();
        View next = handled || dir == 0 || focused == null ? null : focused.focusSearch(dir);
        if (next != null) next.requestFocus(dir);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(VideoPlayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aWatchedVideoShowsItsTimeReportsWhereItStoppedOnExitAndContinuesFromThere() {
        TestApp.decoders();
        StubData.Node trip = file("Trip.mp4");
        VideoPlayActivity a = open(trip);
        waitFor(200, () -> a.player.isPlaying() && a.player.getCurrentPosition() >= 6000);
        // paused, the remaining time of the 60 s stream shows
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        int at = a.player.getCurrentPosition();
        waitFor(200, () -> shown(a, R.id.tv_play_time).equals(String.format("00:%02d", (60_000 - at) / 1000)));
        assertEquals(60_000, a.player.getDuration());

        // BACK twice leaves, and the player reports where it stopped to both history services
        key(a, KeyEvent.KEYCODE_BACK);
        key(a, KeyEvent.KEYCODE_BACK);
        waitFor(50, () -> a.isFinishing() && s.last("/files/history") != null && video.history.containsKey(trip.pickCode));
        assertEquals("update", s.last("/files/history").param("op"));
        assertEquals(String.valueOf(at / 1000), s.last("/files/history").param("time"));
        assertEquals(at / 1000, video.history.get(trip.pickCode).seconds);
        // my watch reads it back for its next start
        AtomicInteger time = new AtomicInteger(-1);
        new app.mywatch.request.MyWatchApi(null, null).fetchPlayHistoryTime(trip.pickCode, time::set);
        waitFor(() -> time.get() >= 0);
        assertEquals(at / 1000, time.get());

        // opened again, it offers to continue there, and goes on from there
        VideoPlayActivity b = open(trip);
        waitFor(200, () -> b.continuePopup != null);
        assertEquals(at / 1000 * 1000, b.playState.onlineVideo.getPlayPosition());
        b.continuePopup.onClick(b.continuePopup.getContentView().findViewById(R.id.continue_play_btn_ok));
        waitFor(200, () -> b.player.isPlaying());
        assertTrue(b.player.getCurrentPosition() >= at / 1000 * 1000);
    }

    @Test
    public void subtitlesShowAlongThePictureAndTheSyncOffsetMovesThem() {
        TestApp.decoders();
        VideoPlayActivity a = open(file("Trip.mp4"));
        // Trip.srt holds a line for every 5 s
        waitFor(200, () -> a.player.isPlaying() && a.player.getCurrentPosition() >= 1000);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Line 1", shown(a, R.id.movie_srt));

        // MENU, the subtitle column, "out of sync": each step right shows the lines a second earlier
        key(a, KeyEvent.KEYCODE_MENU);
        waitFor(200, () -> a.menuPopup != null && a.menuPopup.isShowing());
        popupKey(a.menuPopup, KeyEvent.KEYCODE_DPAD_RIGHT);
        popupKey(a.menuPopup, KeyEvent.KEYCODE_DPAD_DOWN);
        popupKey(a.menuPopup, KeyEvent.KEYCODE_DPAD_DOWN);
        popupKey(a.menuPopup, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(200, () -> a.srtSyncPopup != null && a.srtSyncPopup.isShowing());
        for (int i = 0; i < 5; i++) popupKey(a.srtSyncPopup, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5000, a.subtitleController.getOffset());
        waitFor(200, () -> shown(a, R.id.movie_srt).equals("Line 2"));
    }

    @Test
    public void aStreamThatFailsOffersARetryAndASpeedChosenMeanwhilePlaysWithIt() {
        TestApp.decoders();
        StubData.Node lost = file("Lost.mp4");
        VideoApi.Record rec = new VideoApi.Record("1", lost.pickCode);
        rec.seconds = 20;
        video.history.put(lost.pickCode, rec);
        VideoPlayActivity a = open(lost);
        waitFor(200, () -> a.continuePopup != null);
        // the file is gone from the disk while the resume question waits: the video host has no stream
        s.data.nodes.remove(lost.id);
        a.continuePopup.onClick(a.continuePopup.getContentView().findViewById(R.id.continue_play_btn_ok));
        waitFor(200, () -> a.errorView.getVisibility() == View.VISIBLE);
        assertEquals("cdn.cloudbox-rc.example", s.last("/stream/").host);
        assertTrue(a.errorView.getText().toString().startsWith("Playback failed, press OK to retry\nPlayback error"));

        // the error released the player; 1.5X chosen now is kept
        key(a, KeyEvent.KEYCODE_MENU);
        waitFor(200, () -> a.menuPopup != null && a.menuPopup.isShowing());
        popupKey(a.menuPopup, KeyEvent.KEYCODE_DPAD_DOWN);
        popupKey(a.menuPopup, KeyEvent.KEYCODE_DPAD_DOWN);
        popupKey(a.menuPopup, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1.5f, TvSettingsModel.getInstance().getVideoPlaySpeed(), 0f);

        // the file is back; OK retries, and the video plays at 1.5X
        s.data.nodes.put(lost.id, lost);
        waitFor(200, () -> a.menuPopup == null);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(200, () -> a.player.isPlaying());
        assertEquals(1.5f, ((ExoPlayer) ReflectionHelpers.callInstanceMethod(a.player, "getPlayer")).getPlaybackParameters().speed, 0f);
    }

    @Test
    public void theEndOfAVideoOffersTheNextOfItsFolderAndPlaysIt() {
        TestApp.decoders();
        StubData.Node walk = file("Walk.mp4");
        // the file browser opens Trip.mp4 of Movies
        com.melverel.box.androidclient.disk.activity.DiskFileActivity browser =
                Robolectric.buildActivity(com.melverel.box.androidclient.disk.activity.DiskFileActivity.class).setup().get();
        android.widget.AdapterView<?> list = browser.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        Runnable read = () -> {
            names.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                names.add(((com.melverel.box.androidclient.disk.model.RemoteFile) list.getAdapter().getItem(i)).getFileName());
            }
        };
        waitFor(() -> { read.run(); return names.contains("Movies"); });
        list.performItemClick(null, names.indexOf("Movies"), names.indexOf("Movies"));
        waitFor(() -> { read.run(); return names.contains("Walk.mp4"); });
        list.performItemClick(null, names.indexOf("Trip.mp4"), names.indexOf("Trip.mp4"));
        VideoPlayActivity a = TestApp.open(browser, VideoPlayActivity.class);

        // played to its end, it asks what next; OK plays the next video of the folder
        View[] popup = new View[1];
        waitFor(500, () -> (popup[0] = windowWith("Play next")) != null);
        assertEquals(Arrays.asList("This video has ended", "Play next", "Replay"), texts(popup[0]));
        popup[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        popup[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        waitFor(200, () -> walk.pickCode.equals(a.playList.getCurrentItem().getPickCode()) && a.player.isPlaying());
        assertEquals("Walk.mp4", a.playList.getCurrentItem().getTitle());
    }

    /** the showing window (a popup's) whose texts hold text, or null */
    private static View windowWith(String text) {
        for (View v : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isAttachedToWindow() && texts(v).contains(text)) return v;
        }
        return null;
    }
}
