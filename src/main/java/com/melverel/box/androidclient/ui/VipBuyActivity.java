/*
 * Hosts the membership purchase flow as a two-page pager. Page 0 is a purchase fragment picked
 * from MediaUtil state when the activity is first created, and page 1 is the result fragment.
 * showResultPage fills the result fragment with the target user and moves to page 1, and closing
 * the activity from that page sends a broadcast.
 */
package com.melverel.box.androidclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.VipTargetUserInfo;
import com.melverel.box.leanback.view.CustomViewPager;

import app.files2.MediaUtil;

import app.ui.BaseActivity;
import app.ui.BaseFragmentPagerAdapter;

/**
 * Vip购买界面
 */
public class VipBuyActivity extends BaseActivity {
    @BindView(R.id.view_pager)
    CustomViewPager viewPager;
    VipBuyPagerAdapter pagerAdapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start it from a non-activity Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipBuyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Tab key events are consumed here and never reach the views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void showResultPage(VipTargetUserInfo info) {
        // With null info the pager still moves to the result page, but the fragment keeps whatever
        // it showed before.
        if (info != null) {
            VipBuyResultFragment fragment = (VipBuyResultFragment) pagerAdapter.getFragment(1);
            fragment.showResult(info.getUserName(), info.getUserId());
        }
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_buy);
        ButterKnife.bind(this);
        pagerAdapter = new VipBuyPagerAdapter(getSupportFragmentManager());
        // On recreation the fragments come back from the saved bundle instead of being added
        // again.
        if (savedInstanceState == null) {
            pagerAdapter.addFragments();
        } else {
            pagerAdapter.restoreFragments(savedInstanceState);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.requestFocus();
        viewPager.setNoScroll(true);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        // The broadcast is sent only when the activity is closed on the result page, not when it
        // is left on the purchase page.
        if (viewPager.getCurrentItem() == 1) {
            sendBroadcast(new Intent("com.melverel.box.vip.buy"));
        }
        super.onDestroy();
    }

    class VipBuyPagerAdapter extends BaseFragmentPagerAdapter {

        public VipBuyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragments() {
            // The checks run in order, so the locked-playback fragment wins even when the feature
            // or TV flags are also set; with none set, the QR code fragment is used.
            if (MediaUtil.isPlaybackLocked()) {
                addFragment(new VipBuyMiChannelFragment());
            } else if (MediaUtil.isFeatureEnabled() || MediaUtil.isTvMode()) {
                addFragment(new VipBuyNoQrCodeFragment());
            } else {
                addFragment(new VipBuyQRCodeFragment());
            }
            addFragment(new VipBuyResultFragment());
        }

        @Override
        protected int getFragmentCount() {
            // Matches the two fragments addFragments adds; index 1 is the result fragment that
            // showResultPage casts and fills.
            return 2;
        }

        @Override
        protected String getBundleKeyPrefix() {
            return "VipBuy";
        }

    }
}
