/*
 * Plays one song through MusicCloudClientImpl so the server records it, then shows
 * MusicRecentAlbumFragment and checks that its child MusicListFragment holds folder id "1" with
 * that song first. The play request has to reach the server before the page loads, which is why
 * the test waits on the request count between the two steps.
 */
package music.ui;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.fragment.music.MusicListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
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

    @Rule
    public final TestRule session = MusicTestSupport.session();

    @Test
    public void aPlayedSongShows() {
        StubServer server = TestApp.server();
        MusicAlbum music = MusicTestSupport.musicFolder();
        // Index 1 of the music folder's song list is the song the last assertion expects as
        // Morning.mp3.
        Song morning = music.getMusicList().get(1);
        // Taking the count first lets the wait below see the play-url request arrive, whatever the
        // session sent before it.
        int before = server.requests.size();
        new MusicCloudClientImpl(new ResultCallback(new Handler(Looper.getMainLooper())))
                .getMusicPlayUrl(morning.getQuality(), morning.getSongId(), morning.getAlbum(), null);
        waitFor("the song's address", () -> server.requests.size() > before);

        MusicRecentAlbumFragment page = TestApp.show(new MusicRecentAlbumFragment());
        page.forceLoaded();

        MusicListFragment songs = (MusicListFragment) page.getChildFragmentManager().findFragmentById(R.id.content_list_container);
        // Both conditions are needed: the adapter must have a folder set and at least one item
        // before the assertions read the folder id and item 0.
        waitFor("the recent songs", () -> songs.contentAdapter.getCurrentFolder() != null
                && songs.contentAdapter.getItemCount() > 0);
        assertEquals("1", songs.contentAdapter.getCurrentFolder().getId());
        assertEquals("Morning.mp3", songs.contentAdapter.getItemAt(0).getFileName());
    }
}
