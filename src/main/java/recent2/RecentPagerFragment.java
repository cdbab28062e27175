/*
 * Tab container for the recent module with five pages: watched records, upload, receive and
 * offline file lists, and a favorites file browser. The chosen tab index is saved to user settings
 * on pause and read back as the initial page when the pages are built.
 */
package recent2;

import app.disk.browse.BaseTabFragment;
import app.disk.browse.HomeDiskFileFragment;
import app.diskfile.ui.DiskFileFragment2;
import app.module.ModuleType;
import app.settings.UserSettings;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;

public class RecentPagerFragment extends BaseTabFragment {
    @Override
    public void onPause() {
        // The key must match the one read in initPages; the index is saved before the base class
        // pauses.
        UserSettings.getInstance().putInt("recent_page", this.viewPager.getCurrentItem());
        super.onPause();
    }

    @Override
    protected void initPages() {
        this.pagerAdapter.addPage(new RecentListFragment());
        this.pagerAdapter.addPage(new UploadRecentFragment());
        this.pagerAdapter.addPage(new ReceiveRecentFragment());
        this.pagerAdapter.addPage(new OfflineRecentFragment());
        // Set up as a favorites-category view of files, starting at current cid "0".
        HomeDiskFileFragment favoriteFragment = new DiskFileFragment2();
        favoriteFragment.setCurrentCid("0");
        favoriteFragment.setFileType(FileAid.FILE);
        favoriteFragment.setCategoryType(FileCategory.FAVORITE);
        this.pagerAdapter.addPage(favoriteFragment);
        // Defaults to 0, the first page, when nothing was saved; the value indexes the page order
        // above, so reordering pages changes which tab is restored.
        this.initialPage = UserSettings.getInstance().getInt("recent_page", 0);
    }

    public RecentPagerFragment() {
        super(ModuleType.RECENT, R.layout.frag_of_viewpager_container);
    }
}
