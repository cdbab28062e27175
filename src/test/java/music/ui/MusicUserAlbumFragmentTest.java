/*
 * Hosts MusicUserAlbumFragment in a bare FragmentActivity and waits until its grid holds exactly
 * one album, named "Music". It then clicks that row and checks that MusicAlbumDetailListActivity
 * is started with the same album stored under "album" in BaseActivity.
 */
package music.ui;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.activity.MusicAlbumDetailListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.music2.MusicTestSupport;
import app.ui.BaseActivity;
import music.MusicAlbum;

/** Leanback "my albums" page: the user's own albums in a grid; an album opens its song list. */
@RunWith(RobolectricTestRunner.class)
public class MusicUserAlbumFragmentTest {

    @Rule
    public final TestRule session = MusicTestSupport.session();

    @Test
    public void albumsShowAndOneOpens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicUserAlbumFragment page = new MusicUserAlbumFragment();
        // commitNow attaches the page synchronously, so getView below is already non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        RecyclerView albums = page.getView().findViewById(R.id.music_album_list);
        // the fixed lists (recent, favourites) are not the user's albums
        waitFor("the albums", () -> albums.getAdapter().getItemCount() == 1 && albums.getChildCount() == 1);
        // Child 0 exists because the wait also required one laid-out child, not only one adapter
        // item.
        TextView name = albums.getChildAt(0).findViewById(R.id.album_name);
        assertEquals("Music", name.getText().toString());

        // The click goes to the row view itself, so the row's own click handling is what must open
        // the album.
        albums.getChildAt(0).performClick();
        started(host, MusicAlbumDetailListActivity.class);
        // The test reads the opened album back from BaseActivity's value store under the key
        // "album".
        assertEquals("Music", ((MusicAlbum) BaseActivity.getValue("album")).getName());
    }
}
