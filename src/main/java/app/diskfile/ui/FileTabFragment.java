/*
 * Hosts a single file-browsing page inside the FILE module's view-pager container. initPages adds
 * one FileFragment rooted at cid "0" that shows all categories, and the other methods reach it as
 * page 0 of pagerAdapter. Because there is only one page, the tab indicator and split lines are
 * hidden.
 */
package app.diskfile.ui;

import android.os.Bundle;
import android.view.View;

import app.disk.browse.BaseTabFragment;
import app.module.ModuleType;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.leanback.fragment.file.FileFragment;

public class FileTabFragment extends BaseTabFragment {

    public FileTabFragment() {
        super(ModuleType.FILE, R.layout.frag_of_viewpager_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabIndicator.setVisibility(View.GONE);
        View splitBottom = getView().findViewById(R.id.split_bottom);
        View smallSplitBottom = getView().findViewById(R.id.split_above);
        // The split views may be absent from the layout, so each one is null-checked before it is
        // hidden.
        if (smallSplitBottom != null) {
            smallSplitBottom.setVisibility(View.GONE);
        }
        if (null != splitBottom) {
            splitBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a folder in the file page (the homes pass the folder a push names).
     *
     * @param keyword the folder's cid
     */
    public void searchFiles(String keyword) {
        if (null != viewPager && null != pagerAdapter) {
            // Page 0 is shown without animation before the fragment opens the folder; nothing
            // happens before viewPager and pagerAdapter exist.
            viewPager.setCurrentItem(0, false);
            FileFragment fragment = (FileFragment) pagerAdapter.getFragment(0);
            fragment.openDirectory(null, keyword, FileAid.FILE, FileCategory.ALL);
        }
    }

    @Override
    protected void initPages() {
        FileFragment localCollectFileFragment = new FileFragment();
        localCollectFileFragment.setTitle(R.string.file_file);
        localCollectFileFragment.setSelectMode(true);
        localCollectFileFragment.setCurrentCid("0");
        localCollectFileFragment.setFileType(FileAid.FILE);
        localCollectFileFragment.setCategoryType(FileCategory.ALL);
        pagerAdapter.addFragment(localCollectFileFragment);
    }

    @Override
    public boolean isListEmpty() {
        // Assumes initPages has already added the page, and returns whatever that file page
        // reports.
        FileFragment fragment = (FileFragment) pagerAdapter.getFragment(0);
        return fragment.isListEmpty();
    }
}
