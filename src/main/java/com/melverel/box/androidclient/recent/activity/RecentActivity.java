/*
 * Shows three recent-list pages in a ViewPager with a row of tab views, keeping the pager, the tab
 * highlight and each fragment's visibility flag in step. Tab clicks and DPAD wrap-around only call
 * setCurrentItem. The pager then calls onPageSelected, which marks one fragment visible and
 * selects and enlarges the matching tab. The menu key and the clean_records button act on
 * whichever fragment is current. onCreate must bind views and fill the adapter before setAdapter,
 * since everything after reads both.
 */
package com.melverel.box.androidclient.recent.activity;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.ui.BaseActivity;
import com.melverel.box.androidclient.R;
import app.recent.RecentPagerAdapter;
import recent.RecentBaseFragment;

/**
 * Hosts three pages in the adapter's fixed order: 0 receive, 1 offline, 2 looked. The tab views, onClick,
 * onPageSelected and the DPAD wrap-around all rely on these indices.
 */
public class RecentActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.recent_looked)
    View lookedTv;
    @BindView(R.id.recent_receive)
    View receiveTv;
    @BindView(R.id.recent_offline)
    View offlineTv;
    @BindView(R.id.looked)
    TextView txtLooked;
    @BindView(R.id.receive)
    TextView txtReceive;
    @BindView(R.id.offline)
    TextView txtOffline;

    /**
     * Holds the page fragments; it is created fresh or restored from saved state in onCreate and
     * queried by index everywhere else.
     */
    private RecentPagerAdapter adapter;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_recent_main);
        unbinder = ButterKnife.bind(this);
        adapter = new RecentPagerAdapter(getFragmentManagerSafe());
        // On a first start the fragments are created; after recreation they are taken back from
        // the saved bundle instead of being built a second time.
        if (savedInstanceState == null) {
            adapter.addFragments();
        } else {
            adapter.restoreFragments(savedInstanceState);
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // A limit of 3 covers the two neighbours any page can have, so all three pages stay
        // attached while switching.
        viewPager.setOffscreenPageLimit(3);
        // setAdapter does not fire onPageSelected for the starting item, so the first tab's
        // selected state is set here directly.
        receiveTv.setSelected(true);
        viewPager.requestFocus();
        // the pages load once the pager reports them shown
        viewPager.post(() -> ((RecentBaseFragment) adapter.getFragment(0)).setUserVisible(true));
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Example: i = 1 calls setUserVisible(true) only on fragment 1 and false on 0 and 2. Case 1
     * then selects offlineTv and scales txtOffline to 1.07, while the other labels go back to 1.0.
     */
    @Override
    public void onPageSelected(int i) {
        // only page i is shown to the user
        for (int j = 0; j < adapter.getCount(); j++) {
            ((RecentBaseFragment) adapter.getFragment(j)).setUserVisible(i == j);
        }
        // An index with no case leaves the tab state unchanged.
        switch (i) {
            case 2:
                lookedTv.setSelected(true);
                receiveTv.setSelected(false);
                offlineTv.setSelected(false);
                txtLooked.setScaleX(1.07f);
                txtLooked.setScaleY(1.07f);
                txtReceive.setScaleX(1.0f);
                txtReceive.setScaleY(1.0f);
                txtOffline.setScaleX(1.0f);
                txtOffline.setScaleY(1.0f);
                break;
            case 0:
                lookedTv.setSelected(false);
                receiveTv.setSelected(true);
                offlineTv.setSelected(false);
                txtLooked.setScaleX(1.0f);
                txtLooked.setScaleY(1.0f);
                txtReceive.setScaleX(1.07f);
                txtReceive.setScaleY(1.07f);
                txtOffline.setScaleX(1.0f);
                txtOffline.setScaleY(1.0f);
                break;
            case 1:
                lookedTv.setSelected(false);
                receiveTv.setSelected(false);
                offlineTv.setSelected(true);
                txtLooked.setScaleX(1.0f);
                txtLooked.setScaleY(1.0f);
                txtReceive.setScaleX(1.0f);
                txtReceive.setScaleY(1.0f);
                txtOffline.setScaleX(1.07f);
                txtOffline.setScaleY(1.07f);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @OnClick({R.id.recent_receive, R.id.recent_offline, R.id.recent_looked, R.id.clean_records})
    public void onClick(View view) {
        // Tab ids map to the same page indices onPageSelected uses, so clicking looked moves to 2
        // and the pager's callback then restyles the tabs; clean_records instead forwards to
        // cleanRecords.
        switch (view.getId()) {
            case R.id.recent_looked:
                viewPager.setCurrentItem(2);
                break;
            case R.id.recent_receive:
                viewPager.setCurrentItem(0);
                break;
            case R.id.recent_offline:
                viewPager.setCurrentItem(1);
                break;
            case R.id.clean_records:
                cleanRecords();
                break;
        }
    }

    public void cleanRecords() {
        // The current item picks the fragment, so only the page on screen has cleanList called.
        if (viewPager != null) {
            ((RecentBaseFragment) adapter.getFragment(viewPager.getCurrentItem())).cleanList();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (viewPager != null)
                    ((RecentBaseFragment) adapter.getFragment(viewPager.getCurrentItem())).showGlobalMenu();
                // The menu key is consumed even when viewPager is null, so it never reaches super.
                return true;
            } else {
                // wrap around between the first and the last page
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && viewPager.getCurrentItem() == 2) {
                    // Example: on page 2, DPAD_RIGHT jumps to page 0 and is consumed; on page 1
                    // neither branch matches and the key falls through to super.
                    viewPager.setCurrentItem(0);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(2);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
