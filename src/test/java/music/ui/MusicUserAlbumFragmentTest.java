package music.ui;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.activity.MusicAlbumDetailListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.music2.MusicTestSupport;
import app.ui.BaseActivity;
import music.MusicAlbum;
import stub.TestApp;

/** Leanback "my albums" page: the user's own albums in a grid; an album opens its song list. */
@RunWith(RobolectricTestRunner.class)
public class MusicUserAlbumFragmentTest {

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
    public void albumsShowAndOneOpens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicUserAlbumFragment page = new MusicUserAlbumFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        RecyclerView albums = page.getView().findViewById(R.id.music_album_list);
        // the fixed lists (recent, favourites) are not the user's albums
        waitFor("the albums", () -> albums.getAdapter().getItemCount() == 1 && albums.getChildCount() == 1);
        TextView name = albums.getChildAt(0).findViewById(R.id.album_name);
        assertEquals("Music", name.getText().toString());

        albums.getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MusicAlbumDetailListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Music", ((MusicAlbum) BaseActivity.getValue("album")).getName());
    }
}
