/*
 * Plays the stub music folder through MusicPlayerController and drives MusicPlayActivity against
 * it. The first test covers the song details, clearing lyrics, the favourite request and star, the
 * mode button leaving repeat, the next button and the speed popup. The second test works by keys:
 * pausing with center, seeking in the progress dialog opened by down, and picking from the MENU
 * playlist popup. Both tests open the activity from the intent recorded by
 * MusicPlayActivity.start, and tearDown sets the play mode back to normal.
 */
package com.melverel.box.androidclient.music.activity;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.widget.MusicLrcView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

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
        // After every test the mode is set back to NORMAL through a new Playlist, so a test that
        // stops partway leaves no REPEAT behind for the next one.
        new Playlist().setMode(Playlist.PlayMode.NORMAL);
    }

    @Test
    public void favouriteNextAndMode() {
        MusicAlbum music = MusicTestSupport.musicFolder();
        MusicPlayerController.getInstance().playAlbum(music, music.getMusicList(), music.getMusicList().get(0));
        // from repeat, the mode button goes back to normal
        MusicPlayerController.getInstance().setPlayMode(Playlist.PlayMode.REPEAT);
        // The activity is built from the intent that start records, not launched directly.
        MusicPlayActivity.start(RuntimeEnvironment.getApplication(), true);
        Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.music_name);
        TextView info = activity.findViewById(R.id.music_info);
        // The info line is filled once the song's details arrive, so it is polled until it reads
        // "Music Band".
        waitFor("the song's details", () -> "Music Band".contentEquals(info.getText()));
        assertEquals("Evening", name.getText().toString());
        // lyrics set and taken away within one frame stay away
        MusicLrcView lyrics = activity.findViewById(R.id.music_lrc);
        lyrics.setLrcInfo(null);
        lyrics.setLrcInfo(MusicPlayerController.getInstance().getCurrentSong().getDetails().getLyrics());
        lyrics.setLrcInfo(null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper idles, the lyrics adapter holds no lines, so the last null wins
        // over the lyrics set in between.
        assertEquals(0, lyrics.getAdapter().getItemCount());

        Song playing = MusicPlayerController.getInstance().getCurrentSong();
        boolean wasFavourite = playing.isSelected();
        // The request count taken before the click lets the wait below ignore any earlier
        // musicfond request.
        int before = server.requests.size();
        activity.findViewById(R.id.opt_star).performClick();
        waitFor("the favourite to be saved", () -> server.requests.size() > before && server.last("/box/music/musicfond") != null
                && server.requests.indexOf(server.last("/box/music/musicfond")) >= before);
        StubServer.Request fond = server.last("/box/music/musicfond");
        // The fond value is the opposite of the old state: "1" when the song was not a favourite,
        // "0" when it was.
        assertEquals(wasFavourite ? "0" : "1", fond.param("fond"));
        // getQuality is used as the pick code to find the song's stub node, whose id must be sent
        // as music_id.
        assertEquals(server.data.byPickCode(playing.getQuality()).id, fond.param("music_id"));
        waitFor("the star to change", () -> playing.isSelected() != wasFavourite);

        activity.findViewById(R.id.opt_play_mode).performClick();
        // From REPEAT, one click switches to NORMAL, and the toast shows the
        // music_play_mode_recycle text.
        assertEquals(activity.getString(R.string.music_play_mode_recycle), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlayMode.NORMAL, MusicPlayerController.getInstance().getPlayMode());

        activity.findViewById(R.id.music_next).performClick();
        // The controller switches songs at once, while the name label catches up later, hence the
        // wait.
        assertEquals("Morning.mp3", MusicPlayerController.getInstance().getCurrentSong().getFileName());
        waitFor("the next song", () -> "Morning".contentEquals(name.getText()));
        assertTrue(activity.findViewById(R.id.music_stop).isShown());

        // speed: the popup lists the speeds; 1.5 is kept and shown
        activity.findViewById(R.id.opt_speed).performClick();
        ViewGroup speeds = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.root);
        // The entry at index 4 is the 1.5 speed; it is saved in UserSettings as the string "1.5"
        // and shown in tv_speed.
        speeds.getChildAt(4).performClick();
        assertEquals("1.5", UserSettings.getInstance().getMusicSpeed());
        assertEquals("1.5", ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
    }

    /** By keys: the song plays on at its pace, pauses, seeks in the progress dialog, and the playlist picks another. */
    @Test
    public void keysPauseSeekAndPickFromThePlaylist() {
        MusicAlbum music = MusicTestSupport.musicFolder();
        MusicPlayerController player = MusicPlayerController.getInstance();
        player.playAlbum(music, music.getMusicList(), music.getMusicList().get(0));
        MusicPlayActivity.start(RuntimeEnvironment.getApplication(), true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
        TextView time = activity.findViewById(R.id.current_time);
        // the shown time may step over a second, as the player's position comes in bursts
        TestApp.waitFor("two seconds of the song", 100, () -> time.getText().toString().compareTo("00:02") >= 0);
        assertEquals("Evening.flac", player.getCurrentSong().getFileName());

        activity.findViewById(R.id.music_stop).requestFocus();
        // Focus is put on music_stop first so the center key acts on it.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.isPlaying());
        // the player's own thread reports where it stopped a moment later; let it catch up first
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("ExoPlayer")) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // With the player thread and the main looper both idled, this is the settled paused
        // position.
        int paused = player.getPosition();
        // Two seconds of looper time pass, and a paused player's position must not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, player.getPosition());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isPlaying());

        // down opens the progress dialog; right held down seeks ahead
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The second down event has a repeat count of 1, standing for the key being held; the up
        // event then ends the hold.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        progress.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 1));
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        TestApp.waitFor("the seek", 100, () -> player.getPosition() >= 10000);
        assertEquals("Evening.flac", player.getCurrentSong().getFileName());
        // Down inside the dialog closes it again.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertFalse(progress.isShowing());

        // menu shows the playlist; the next one down is played
        key(activity, KeyEvent.KEYCODE_MENU);
        // Keys go to the root view of the latest popup's content, with 100 ms of main-looper time
        // after it opens and between each down and up event.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Down moves one row from the playing song, and center plays that row, so Evening gives
        // way to Morning.
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        assertEquals("Morning.mp3", player.getCurrentSong().getFileName());
        TextView name = activity.findViewById(R.id.music_name);
        TextView total = activity.findViewById(R.id.total_time);
        // The total time "00:20" shows the new song's length, not only its name.
        TestApp.waitFor("the picked song", 100, () -> "Morning".contentEquals(name.getText()) && "00:20".contentEquals(total.getText()));
    }
}
