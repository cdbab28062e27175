/*
 * Serves a growing list of fragments to a ViewPager by index. addPage is another name for
 * addFragment, and each tab title is taken from its fragment.
 */
package paging;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tab host, in the order they were added.
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public PagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public void addPage(Fragment fragment) {
        addFragment(fragment);
    }

    public Fragment getFragment(int position) {
        return getItem(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /** the tab strip's text: the page's own title */
    @Override
    public CharSequence getPageTitle(int position) {
        // Every page must be an app.ui.BaseFragment, or this cast throws ClassCastException when
        // the tab strip asks for the page's title.
        return ((app.ui.BaseFragment) getItem(position)).getTitle();
    }
}
