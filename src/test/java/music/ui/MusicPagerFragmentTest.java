package music.ui;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.music2.MusicTestSupport;
import stub.TestApp;

/** Music module page of the leanback homes: one tab for each kind of album the account has. */
@RunWith(RobolectricTestRunner.class)
public class MusicPagerFragmentTest {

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
    public void albumKindsBecomeTabs() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicPagerFragment page = new MusicPagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        ViewPager pager = page.getView().findViewById(R.id.view_pager);
        waitFor("the album tabs", () -> pager.getAdapter().getCount() > 0);
        // the stub's account has one folder of songs, has played none and starred none: only the
        // user's albums get a tab
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof MusicUserAlbumFragment);
        assertEquals(View.GONE, page.getView().findViewById(R.id.empty_view).getVisibility());
    }
}
