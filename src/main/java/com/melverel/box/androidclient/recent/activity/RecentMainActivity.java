/*
 * Shows three recent-item pages in a ViewPager with one tab view per page, switched by tab clicks
 * or by DPAD left and right with wrap-around. The start page comes from the page extra, else the
 * saved recent_page setting, else 2, and onDestroy saves the current page back. onPageSelected
 * keeps tab selection and fragment visibility in step, and the menu key and clean button act on
 * the current page's fragment, which these paths cast to RecentBaseFragment.
 */
package com.melverel.box.androidclient.recent.activity;

import app.recent.RecentPagerAdapter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import app.settings.UserSettings;

import app.ui.BaseActivity;
import app.ui.BaseFragmentPagerAdapter;

import com.melverel.box.androidclient.R;

import recent.RecentBaseFragment;

public class RecentMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.recent_main_view_pager)
    ViewPager viewPager;
    private RecentPagerAdapter pagerAdapter;
    /**
     * Indexed like the pages: 0 receive, 1 offline, 2 looked, matching onClick and onPageSelected.
     */
    View[] tabViews;

    /**
     * Any failure, including the page not being a RecentBaseFragment, is silently ignored.
     */
    public void cleanCurrentTab() {
        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            try {
                ((RecentBaseFragment) this.pagerAdapter.getFragment(viewPager.getCurrentItem())).cleanList();
            } catch (Exception unused) {
            }
        }
    }

    private static void markVisible(Fragment fragment) {
        ((RecentBaseFragment) fragment).setUserVisible(true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When this returns false, setup stops before the layout, tabs or adapter are created.
        if (!restartIfRecreated(bundle)) {
            return;
        }
        setContentView(R.layout.recent_main);
        this.tabViews = new View[]{findViewById(R.id.recent_tab_receive), findViewById(R.id.recent_tab_offline), findViewById(R.id.recent_tab_looked)};
        this.pagerAdapter = new RecentPagerAdapter(getFragmentManagerSafe());
        // A fresh start creates the fragments; a recreated activity restores them from the saved
        // bundle instead.
        if (bundle == null) {
            this.pagerAdapter.addFragments();
        } else {
            this.pagerAdapter.restoreFragments(bundle);
        }
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(this);
        // With only three pages, a limit of 3 keeps every page attached while it is off screen.
        this.viewPager.setOffscreenPageLimit(3);
        this.tabViews[0].setSelected(true);
        if (getIntent().getBooleanExtra("hideOtherTabs", false)) {
            // Only the offline tab stays visible, but DPAD left and right still switch pages.
            this.tabViews[0].setVisibility(View.GONE);
            this.tabViews[2].setVisibility(View.GONE);
        }
        // For example a page extra of 1 gives page 1; an extra of 5 is out of range and falls back
        // to the saved value; a saved 7 or no saved value leaves 2.
        int page = 2;
        int requestedPage = getIntent().getIntExtra("page", -1);
        if (requestedPage >= 0 && requestedPage < 3) {
            page = requestedPage;
        } else {
            int savedPage = UserSettings.getInstance().getInt("recent_page", page);
            if (savedPage >= 0 && savedPage < 3) {
                page = savedPage;
            }
        }
        this.viewPager.setCurrentItem(page);
        this.viewPager.requestFocus();
        // Page 0's fragment is marked visible after 200 ms. If page 0 has no RecentBaseFragment, the
        // activity finishes.
        if (page == 0) {
            // Setting the pager to the item it already shows fires no onPageSelected, so for page
            // 0 the tab was selected by hand above and the fragment is marked visible here
            // instead.
            BaseFragmentPagerAdapter adapter = this.pagerAdapter;
            Fragment fragment = null;
            if (adapter != null) {
                fragment = adapter.getFragment(0);
            }
            if (fragment == null || !(fragment instanceof RecentBaseFragment)) {
                finish();
            } else {
                final Fragment firstFragment = fragment;
                this.viewPager.postDelayed(() -> markVisible(firstFragment), 200);
            }
        }
    }

    @Override
    protected void onDestroy() {
        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            // Read back in onCreate when no valid page extra is given.
            UserSettings.getInstance().putInt("recent_page", viewPager.getCurrentItem());
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @OnClick({R.id.recent_tab_looked, R.id.recent_tab_receive, R.id.recent_tab_offline, R.id.recent_main_clean})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recent_main_clean:
                cleanCurrentTab();
                return;
            case R.id.recent_tab_looked:
                this.viewPager.setCurrentItem(2);
                return;
            case R.id.recent_tab_offline:
                this.viewPager.setCurrentItem(1);
                return;
            case R.id.recent_tab_receive:
                this.viewPager.setCurrentItem(0);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                ViewPager viewPager = this.viewPager;
                if (viewPager != null) {
                    Fragment item = this.pagerAdapter.getFragment(viewPager.getCurrentItem());
                    if (item != null) {
                        ((RecentBaseFragment) item).showGlobalMenu();
                    }
                }
                // Consumed even when there is no pager or fragment, so the menu key never reaches
                // the base class.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Wraps around: right on page 2 gives 3, reset to 0; left on page 0 gives -1, set
                // to 2.
                int currentItem = this.viewPager.getCurrentItem() + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
                if (currentItem < 0) {
                    currentItem = 2;
                } else if (currentItem >= 3) {
                    currentItem = 0;
                }
                this.viewPager.setCurrentItem(currentItem);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Sets the selected state of every tab and the visibility of every fragment, so only page
     * position is marked visible.
     */
    @Override
    public void onPageSelected(int position) {
        // Every tab index needs a RecentBaseFragment in the adapter, or the cast below throws.
        int tab = 0;
        while (true) {
            View[] tabs = this.tabViews;
            if (tab < tabs.length) {
                tabs[tab].setSelected(position == tab);
                ((RecentBaseFragment) this.pagerAdapter.getFragment(tab)).setUserVisible(position == tab);
                tab++;
            } else {
                return;
            }
        }
    }
}
