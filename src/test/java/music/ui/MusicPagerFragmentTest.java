package music.ui;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.music2.MusicTestSupport;
import stub.TestApp;

/** Music module page of the leanback homes: one tab for each kind of album the account has. */
@RunWith(RobolectricTestRunner.class)
public class MusicPagerFragmentTest {

    @Rule
    public final TestRule session = MusicTestSupport.session();

    @Test
    public void albumKindsBecomeTabs() {
        MusicPagerFragment page = TestApp.show(new MusicPagerFragment());

        ViewPager pager = page.getView().findViewById(R.id.view_pager);
        waitFor("the album tabs", () -> pager.getAdapter().getCount() > 0);
        // the stub's account has one folder of songs, has played none and starred none: only the
        // user's albums get a tab
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof MusicUserAlbumFragment);
        assertEquals(View.GONE, page.getView().findViewById(R.id.empty_view).getVisibility());
    }
}
