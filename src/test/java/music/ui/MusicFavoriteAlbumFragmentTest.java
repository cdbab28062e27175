package music.ui;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import app.files.FileService;
import app.music2.MusicTestSupport;
import music.MusicAlbum;
import music.Song;
import stub.StubServer;
import stub.TestApp;

/** Leanback favourites page: a starred song shows in the favourites album on the right-hand pane. */
@RunWith(RobolectricTestRunner.class)
public class MusicFavoriteAlbumFragmentTest {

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
    public void aStarredSongShows() {
        StubServer server = TestApp.server();
        MusicAlbum music = MusicTestSupport.musicFolder();
        Song evening = music.getMusicList().get(0);
        int before = server.requests.size();
        new FileService(new Handler(Looper.getMainLooper())).setStarred(evening, true);
        waitFor("the star", () -> server.requests.size() > before && server.last("/box/music/musicfond") != null);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicFavoriteAlbumFragment page = new MusicFavoriteAlbumFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.forceLoaded();

        MusicListFragment songs = (MusicListFragment) page.getChildFragmentManager().findFragmentById(R.id.content_list_container);
        waitFor("the favourite songs", () -> songs.contentAdapter.getItemCount() > 0);
        assertEquals("-1", songs.contentAdapter.getCurrentFolder().getId());
        boolean found = false;
        for (int i = 0; i < songs.contentAdapter.getItemCount(); i++) {
            found |= songs.contentAdapter.getItemAt(i).getFileName().equals("Evening.flac");
        }
        assertTrue(found);
    }
}
