package app.music2;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import music.MusicAlbum;
import music.Playlist;
import music.Song;

/** Background playback: the facade hands an album to the service, which fetches and plays its songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerControllerTest {

    @Rule
    public final TestRule session = MusicTestSupport.session();

    @After
    public void tearDown() {
        new Playlist().setMode(Playlist.PlayMode.NORMAL);
    }

    @Test
    public void anAlbumPlaysAndMovesOn() {
        MusicTestSupport.bindableService();
        MusicPlayerController player = MusicPlayerController.getInstance();
        MusicAlbum music = MusicTestSupport.musicFolder();
        List<Song> songs = music.getMusicList();

        player.playAlbum(music, songs, songs.get(1));
        // the host plays the short test streams at once: repeat holds the song, pause stops it
        player.setPlayMode(Playlist.PlayMode.REPEAT);
        assertEquals("Morning.mp3", player.getCurrentSong().getFileName());
        waitFor("playback to start", player::isPlaying);
        assertEquals(music.getId(), player.getPlaylist().getId());

        player.disableReleaseOnStop();
        assertFalse(player.isPlaying());
        player.setPlayMode(Playlist.PlayMode.NORMAL);
        player.next();
        assertEquals("Evening.flac", player.getCurrentSong().getFileName());
        waitFor("playback of the next song", player::isPlaying);
    }

    /** Play with nothing played or paused yet starts nothing, so nothing counts as playing. */
    @Test
    public void playBeforeAnySongStaysIdle() {
        MusicTestSupport.bindableService();
        MusicPlayerController player = MusicPlayerController.getInstance();
        player.isPlaying();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        player.start();
        assertFalse(player.isPlaying());
    }

    /** A song the server can't give an address for is skipped: the next one plays. */
    @Test
    public void aSongWithoutAddressIsSkipped() {
        MusicTestSupport.bindableService();
        MusicPlayerController player = MusicPlayerController.getInstance();
        MusicAlbum music = MusicTestSupport.musicFolder();
        List<Song> songs = new ArrayList<>(music.getMusicList());
        Song gone = new Song();
        gone.setSongId("9999");
        gone.setTitle("9999");
        gone.setFileName("Gone.mp3");
        gone.setQuality("pc9999");
        gone.setAlbum(music.getId());
        songs.add(0, gone);

        player.playAlbum(music, songs, gone);
        waitFor("the next song after the missing one", () -> player.getCurrentSong() != gone && player.isPlaying());
        assertTrue(music.getMusicList().contains(player.getCurrentSong()));
    }

    /** Before the service is bound, commands go out as start intents; seek and pause must not share a code. */
    @Test
    public void commandsBeforeBindingKeepTheirCodes() {
        MusicPlayerController player = MusicPlayerController.getInstance();
        player.seekTo(5000);
        player.disableReleaseOnStop();
        List<Intent> commands = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (i.hasExtra("music_player_cmd")) commands.add(i);
        }
        Intent seek = commands.get(0);
        Intent pause = commands.get(1);
        assertEquals(5, seek.getIntExtra("music_player_cmd", 0));
        assertEquals(5000, seek.getIntExtra("seek_to", 0));
        assertEquals(3, pause.getIntExtra("music_player_cmd", 0));
        assertFalse(pause.getBooleanExtra("release_player", true));
    }
}
