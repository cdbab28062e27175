/*
 * Shows PhotoFragment for a logged-in account and checks that its pager has four pages. It then
 * checks that forceLoaded hides the page container while the TV settings' photo flag is false and
 * shows it again when the flag is true.
 */
package photo;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.TestApp;

/** Photo module page of the leanback homes: four photo pages, or the empty note while the TV settings say there are no photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentTest {

    @After
    public void tearDown() {
        // TvSettingsModel is a shared instance that outlives the test, so the flag is reset here.
        TvSettingsModel.getInstance().tv_channels_record.photo = false;
    }

    @Test
    public void pagesOrEmptyNote() {
        TestApp.login();
        PhotoFragment page = TestApp.show(new PhotoFragment());
        View pages = page.getView().findViewById(R.id.page_container);
        assertEquals(4, ((ViewPager) page.getView().findViewById(R.id.view_pager)).getAdapter().getCount());

        TvSettingsModel.getInstance().tv_channels_record.photo = false;
        page.forceLoaded();
        assertEquals(View.GONE, pages.getVisibility());
        // With the pages hidden, the page reports its list as at the bottom.
        assertEquals(true, page.isListAtBottom());

        TvSettingsModel.getInstance().tv_channels_record.photo = true;
        page.forceLoaded();
        assertEquals(View.VISIBLE, pages.getVisibility());
    }
}
