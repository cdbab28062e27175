/*
 * Stars a song through FileService against the stub server. It then shows
 * MusicFavoriteAlbumFragment and waits until the page's child song list holds that song. A second
 * test detaches the page and attaches it again, as a pager does, and checks that its view is built
 * again.
 */
package music.ui;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.fragment.music.MusicListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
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

    @Rule
    public final TestRule session = MusicTestSupport.session();

    @Test
    public void aStarredSongShows() {
        StubServer server = TestApp.server();
        MusicAlbum music = MusicTestSupport.musicFolder();
        Song evening = music.getMusicList().get(0);
        // Counting requests first lets the wait below tell a new request apart from earlier ones.
        int before = server.requests.size();
        new FileService(new Handler(Looper.getMainLooper())).favMusic(evening, true);
        // The star is sent asynchronously, so the test waits for a new request and for one on the
        // musicfond path to be recorded.
        waitFor("the star", () -> server.requests.size() > before && server.last("/box/music/musicfond") != null);

        MusicFavoriteAlbumFragment page = TestApp.show(new MusicFavoriteAlbumFragment());
        page.forceLoaded();

        MusicListFragment songs = (MusicListFragment) page.getChildFragmentManager().findFragmentById(R.id.content_list_container);
        waitFor("the favourite songs", () -> songs.contentAdapter.getItemCount() > 0);
        // The favourites list is presented as a folder whose id is "-1".
        assertEquals("-1", songs.contentAdapter.getCurrentFolder().getId());
        boolean found = false;
        // The song can sit anywhere in the list, so every item is checked by its file name.
        for (int i = 0; i < songs.contentAdapter.getItemCount(); i++) {
            found |= songs.contentAdapter.getItemAt(i).getFileName().equals("Evening.flac");
        }
        assertTrue(found);
    }

    @Test
    public void thePageComesBackAfterThePagerDropsItsView() {
        MusicFavoriteAlbumFragment page = TestApp.show(new MusicFavoriteAlbumFragment());
        // the music pager detaches a page two tabs away and attaches it again on the way back
        page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
        page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
        assertTrue(page.getView() != null);
    }
}
