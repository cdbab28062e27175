package music.ui;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.fragment.music.MusicListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.files.MusicCloudClientImpl;
import app.music2.MusicTestSupport;
import callback.ResultCallback;
import music.MusicAlbum;
import music.Song;
import stub.StubServer;
import stub.TestApp;

/** Leanback recent page: after a song is played, the recently played album lists it on the right. */
@RunWith(RobolectricTestRunner.class)
public class MusicRecentAlbumFragmentTest {

    @Before
    public void setUp() {
        TestApp.server();
        TestApp.login();
    }

    @After
    public void tearDown() {
        MusicTestSupport.release();
    }

    @Test
    public void aPlayedSongShows() {
        StubServer server = TestApp.server();
        MusicAlbum music = MusicTestSupport.musicFolder();
        Song morning = music.getMusicList().get(1);
        int before = server.requests.size();
        new MusicCloudClientImpl(new ResultCallback(new Handler(Looper.getMainLooper())))
                .getMusicPlayUrl(morning.getQuality(), morning.getSongId(), morning.getAlbum(), null);
        waitFor("the song's address", () -> server.requests.size() > before);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicRecentAlbumFragment page = new MusicRecentAlbumFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.forceLoaded();

        MusicListFragment songs = (MusicListFragment) page.getChildFragmentManager().findFragmentById(R.id.content_list_container);
        waitFor("the recent songs", () -> songs.contentAdapter.getCurrentFolder() != null
                && songs.contentAdapter.getItemCount() > 0);
        assertEquals("1", songs.contentAdapter.getCurrentFolder().getId());
        assertEquals("Morning.mp3", songs.contentAdapter.getItemAt(0).getFileName());
    }
}
