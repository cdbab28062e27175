/*
 * Pager adapter for three tabs: received, offline and video, which addFragments adds in that
 * order.
 */
package app.recent;

import androidx.fragment.app.FragmentManager;

import app.ui.BaseFragmentPagerAdapter;

import recent.RecentOfflineFragment;
import recent.RecentReceiveFragment;
import recent.RecentVideoFragment;

/**
 * 用于接收-离线-视频的Adapter
 */
public class RecentPagerAdapter extends BaseFragmentPagerAdapter {

    public RecentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected int getFragmentCount() {
        // Must match the three fragments that addFragments adds.
        return 3;
    }

    public void addFragments() {
        addFragment(new RecentReceiveFragment());
        addFragment(new RecentOfflineFragment());
        addFragment(new RecentVideoFragment());
    }

    @Override
    protected String getBundleKeyPrefix() {
        return "RecentPagerAdapter:";
    }
}
