package com.melverel.box.androidclient.music.activity;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.music2.MusicPlayerController;
import app.settings.UserSettings;
import app.music2.MusicTestSupport;
import music.MusicAlbum;
import music.Playlist;
import music.Song;
import stub.StubServer;
import stub.TestApp;

/** The full player: the playing song with its details, favourite, play mode, next track and speed. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

    @Rule
    public final TestRule session = MusicTestSupport.session();

    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        MusicTestSupport.bindableService();
        MusicPlayerController.getInstance();
    }

    @After
    public void tearDown() {
        new Playlist().setMode(Playlist.PlayMode.NORMAL);
    }

    @Test
    public void favouriteNextAndMode() {
        MusicAlbum music = MusicTestSupport.musicFolder();
        MusicPlayerController.getInstance().playAlbum(music, music.getMusicList(), music.getMusicList().get(0));
        // the host plays the short test streams at once: repeat keeps the song until it is changed
        MusicPlayerController.getInstance().setPlayMode(Playlist.PlayMode.REPEAT);
        MusicPlayActivity.start(RuntimeEnvironment.getApplication(), true);
        Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.music_name);
        TextView info = activity.findViewById(R.id.music_info);
        waitFor("the song's details", () -> "Music Band".contentEquals(info.getText()));
        assertEquals("Evening", name.getText().toString());

        Song playing = MusicPlayerController.getInstance().getCurrentSong();
        boolean wasFavourite = playing.isSelected();
        int before = server.requests.size();
        activity.findViewById(R.id.opt_star).performClick();
        waitFor("the favourite to be saved", () -> server.requests.size() > before && server.last("/box/music/musicfond") != null
                && server.requests.indexOf(server.last("/box/music/musicfond")) >= before);
        StubServer.Request fond = server.last("/box/music/musicfond");
        assertEquals(wasFavourite ? "0" : "1", fond.param("fond"));
        assertEquals(server.data.byPickCode(playing.getQuality()).id, fond.param("music_id"));
        waitFor("the star to change", () -> playing.isSelected() != wasFavourite);

        activity.findViewById(R.id.opt_play_mode).performClick();
        assertEquals(activity.getString(R.string.music_play_mode_recycle), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlayMode.NORMAL, MusicPlayerController.getInstance().getPlayMode());

        activity.findViewById(R.id.music_next).performClick();
        assertEquals("Morning.mp3", MusicPlayerController.getInstance().getCurrentSong().getFileName());
        MusicPlayerController.getInstance().setPlayMode(Playlist.PlayMode.REPEAT);
        waitFor("the next song", () -> "Morning".contentEquals(name.getText()));
        assertTrue(activity.findViewById(R.id.music_stop).isShown());

        // speed: the popup lists the speeds; 1.5 is kept and shown
        activity.findViewById(R.id.opt_speed).performClick();
        ViewGroup speeds = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.root);
        speeds.getChildAt(4).performClick();
        assertEquals("1.5", UserSettings.getInstance().getMusicSpeed());
        assertEquals("1.5", ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
    }
}
