/*
 * Opens the music home screen and waits for its album container. MENU opens the album picker,
 * where the test chooses the album named Music and waits for the song grid and the flow view's
 * current item to switch to it. Clicking the first song must start the player with the Music
 * playlist and Evening.flac, with playback running.
 */
package com.melverel.box.androidclient.music.activity;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.music2.MusicPlayerController;
import app.music2.MusicTestSupport;
import music.MusicAlbum;
import stub.StubServer;
import stub.TestApp;

/** Music home: the albums of the disk, the album picker, the songs of the chosen album, and a song played from the grid. */
@RunWith(RobolectricTestRunner.class)
public class MusicMainActivity2Test {

    @Rule
    public final TestRule session = MusicTestSupport.session();

    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        MusicTestSupport.bindableService();
    }

    @Test
    public void anAlbumIsPickedAndASongPlays() {
        MusicMainActivity2 activity = Robolectric.buildActivity(MusicMainActivity2.class).setup().get();
        // The album container becomes visible once the albums have loaded.
        waitFor("the albums", () -> activity.findViewById(R.id.album_container).getVisibility() == View.VISIBLE);

        // Menu opens the album picker; choosing "Music" shows its songs
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        GridView albums = activity.albumPopup.getContentView().findViewById(R.id.list);
        // The picker is searched by name rather than assumed at a fixed position; the last match
        // wins, and index stays -1 if no album is named Music.
        int index = -1;
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if (((MusicAlbum) albums.getAdapter().getItem(i)).getName().equals("Music")) index = i;
        }
        albums.performItemClick(albums, index, 0);
        GridView grid = activity.findViewById(R.id.music_list);
        // Checking the flow view's current album as well ties the two songs in the grid to Music.
        waitFor("the songs of Music", () -> grid.getAdapter().getCount() == 2
                && ((MusicMainActivity2.AlbumItem) activity.photoFlowView.getCurrentItem()).album.getName().equals("Music"));

        View row = grid.getAdapter().getView(0, null, grid);
        // The row's name label shows the title without the file extension: "Evening" for
        // Evening.flac.
        assertEquals("Evening", ((TextView) row.findViewById(R.id.music_name)).getText().toString());
        grid.performItemClick(row, 0, 0);

        started(activity, MusicPlayActivity.class);
        MusicPlayerController player = MusicPlayerController.getInstance();
        assertEquals("Music", player.getPlaylist().getName());
        assertEquals("Evening.flac", player.getCurrentSong().getFileName());
        // isPlaying is polled because playback begins after the player activity has started.
        waitFor("playback", player::isPlaying);
    }
}
