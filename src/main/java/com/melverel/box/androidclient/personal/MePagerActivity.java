/*
 * Pairs a three-page ViewPager with three tab views. The current page's fragment gets each key
 * first through onKey. Otherwise Menu closes the screen, and Left and Right step through the pages
 * with wrap-around. onPageSelected moves the tab selection and tells the page through onPageFocus.
 * A tab click selects the page at the same index in tabViews.
 */
package com.melverel.box.androidclient.personal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.melverel.box.androidclient.R;

import app.ui.BaseActivity;

import pager.LoginDebugLog;

public class MePagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private LoginDebugLog pagerAdapter;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.tab_account)
    View tabAccount;
    @BindView(R.id.tab_setting)
    View tabSetting;
    @BindView(R.id.tab_bugreport)
    View tabBugreport;
    private View[] tabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_me_pager);

        pagerAdapter = new LoginDebugLog(getSupportFragmentManager());
        // On a fresh start the adapter is initialized. After recreation it is rebuilt from the
        // saved bundle instead.
        if (savedInstanceState == null) {
            pagerAdapter.initialize();
        } else {
            pagerAdapter.restoreState(savedInstanceState);
        }
        // This order must match the page order. Both onPageSelected() and onClick() treat tabViews[i] as the
        // tab for page i.
        tabViews = new View[]{tabAccount, tabSetting, tabBugreport};
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // This marks the first tab. After that, onPageSelected() keeps the selection in step with the page.
        tabAccount.setSelected(true);

        viewPager.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu closes the screen before the page gets a chance to handle the key.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            finish();
            return true;
        }
        // The bounds check keeps getItem within the adapter's pages, for example when the adapter
        // has no pages but getCurrentItem is 0.
        if (pagerAdapter != null && viewPager != null
                && viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < pagerAdapter.getCount()
                && pagerAdapter.getItem(viewPager.getCurrentItem()).onKey(keyCode, event)) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            int currentIndex = viewPager.getCurrentItem();
            // Wraps around at both ends. With 3 pages, Left on page 0 gives -1, which becomes 2;
            // Right on page 2 gives 3, which becomes 0.
            int newIndex = currentIndex + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
            if (newIndex < 0) {
                newIndex = pagerAdapter.getCount() - 1;
            } else if (newIndex >= pagerAdapter.getCount()) {
                newIndex = 0;
            }
            viewPager.setCurrentItem(newIndex);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int pos = 0; pos < tabViews.length; pos++) {
            tabViews[pos].setSelected(pos == position);
        }
        // The fragment is fetched by the pager's current item and is given the selected position.
        pagerAdapter.getItem(viewPager.getCurrentItem()).onPageFocus(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.tab_account, R.id.tab_setting, R.id.tab_bugreport})
    public void onClick(View v) {
        // Tabs are matched by view id, so each tab needs a distinct id for a click to pick one
        // page.
        for (int i = 0; i < tabViews.length; i++) {
            if (v.getId() == tabViews[i].getId()) {
                viewPager.setCurrentItem(i);
            }
        }
    }
}
