package app.music2;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import music.MusicAlbum;
import music.Song;
import stub.StubServer;
import stub.TestApp;

/** Background playback: the facade hands an album to the service, which fetches and plays its songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerControllerTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
    }

    @After
    public void tearDown() {
        MusicTestSupport.release();
    }

    private String playedFile() {
        StubServer.Request r = server.last("/files/music");
        return r == null ? null : server.data.byPickCode(r.param("pick_code")).name;
    }

    @Test
    public void anAlbumPlaysAndMovesOn() {
        MusicTestSupport.bindableService();
        MusicPlayerController player = MusicPlayerController.getInstance();
        List<MusicAlbum> albums = new ArrayList<>();
        List<Song> songs = new ArrayList<>();
        AlbumLoader loader = new AlbumLoader(null);
        loader.setAlbumsLoadListener(list -> {
            if (list != null) albums.addAll(list);
        });
        loader.setAlbumSongsLoadListener((album, list) -> songs.addAll(list));
        loader.loadAlbums();
        waitFor("the albums", () -> !albums.isEmpty());
        MusicAlbum music = null;
        for (MusicAlbum a : albums) if (a.getName().equals("Music")) music = a;
        loader.loadAlbumSongs(music);
        waitFor("the songs", () -> songs.size() == 2);

        player.playAlbum(music, songs, songs.get(1));
        waitFor("Morning.mp3 to be fetched", () -> "Morning.mp3".equals(playedFile()));
        waitFor("playback to start", player::isPlaying2);
        assertEquals(music.getId(), player.getPlaylist().getId());

        player.next2();
        waitFor("the next song, from the start of the album", () -> "Evening.flac".equals(playedFile()));
        assertEquals("Evening.flac", player.getCurrentSong().getFileName());

        player.disableReleaseOnStop();
        assertFalse(player.isPlaying2());
        player.start4();
        assertTrue(player.isPlaying2());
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
