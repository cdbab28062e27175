package com.melverel.box.video.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.texts;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.melverel.box.androidclient.movie.model.ApartOfMovie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubData;
import stub.StubServer;
import stub.TestApp;
import stub.VideoApi;

/** Playing a video of the disk: sealed play address, resume point, subtitles, menu, transcoding, VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private StubServer s;
    private VideoApi video;

    @Before
    public void setUp() {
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
    public void streamIsAskedOfTheVideoHostAndAnUnreadableOneOffersARetry() {
        VideoPlayActivity a = open(file("Trip.mp4"));
        waitFor(200, () -> a.errorView.getVisibility() == View.VISIBLE);
        assertEquals("cdn.cloudbox-rc.example", s.last("/stream/").host);
        assertTrue(a.errorView.getText().toString().startsWith("Playback failed, press OK to retry\nPlayback error"));
    }
}
