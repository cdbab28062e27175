/*
 * Hosts the bug-report flow as a ViewPager holding a reason list and a QR-code page, or only the
 * QR page when opened through startQrCode. The static starters put flags and ids into the Intent.
 * The adapter reads them in addFragments to choose the pages, and the QR fragment reads them again
 * itself. When a submission finishes, the reason fragment calls showReportResult, which fills in
 * the QR page and scrolls to it. Left, right and Tab keys are consumed in dispatchKeyEvent before
 * any view sees them.
 */
package com.melverel.box.androidclient.bugreport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.melverel.box.androidclient.R;

import app.ui.BaseActivity;
import app.ui.BaseFragmentPagerAdapter;

/**
 * 功能：意见反馈窗口
 *
 */
public class BugReportActivity extends BaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity Context. loginMode decides
     * which set of reasons the reason page lists.
     */
    public static void startWithLogin(Context context, boolean loginMode) {
        Intent intent = new Intent(context, BugReportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bug_login", loginMode);
        context.startActivity(intent);
    }

    /**
     * Opens the activity in QR-only mode. A reportId below zero makes the QR page show its failure
     * title.
     */
    public static void startQrCode(Context context, int bugId, int reportId){
        Intent intent = new Intent(context, BugReportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bug_qrcode", true);
        intent.putExtra("bug_id", bugId);
        intent.putExtra("bug_report_id", reportId);
        context.startActivity(intent);
    }

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    BugReportPagerAdapter adapter;

    class BugReportPagerAdapter extends BaseFragmentPagerAdapter {
        private boolean qrCodeMode;

        public BugReportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected int getFragmentCount() {
            return getCount();
        }

        @Override
        protected String getBundleKeyPrefix() {
            return "BugReport";
        }

        public void addFragments() {
            // Kept in a field so getQrCodeIndex knows where the QR page sits.
            qrCodeMode = getIntent().getBooleanExtra("bug_qrcode", false);
            if (qrCodeMode == false) {
                boolean loginMode = getIntent().getBooleanExtra("bug_login", false);
                addFragment(new BugReportReasonFragment().setLoginMode(loginMode));
            }
            addFragment(new BugReportQRCodeFragment());
        }

        public int getQrCodeIndex(){
            // In normal mode the pages are [reason, QR], giving index 1. In QR mode only [QR]
            // exists, giving index 0.
            return qrCodeMode ? 0 : 1;
        }


    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        //过滤左、右及Tab按键
        if ((keyCode != KeyEvent.KEYCODE_DPAD_CENTER) && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_TAB)) {
            // Returning true marks the key as handled, so it never reaches the pager or the
            // focused view.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public void showReportResult(int bugId, int reportId){
        // The cast relies on the page at getQrCodeIndex being a BugReportQRCodeFragment.
        BugReportQRCodeFragment fragment = (BugReportQRCodeFragment) adapter.getFragment(adapter.getQrCodeIndex());
        fragment.showQrCode(bugId,reportId);
        viewPager.setCurrentItem(adapter.getQrCodeIndex(), true);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_buy);

        adapter = new BugReportPagerAdapter(getSupportFragmentManager());
        // On recreation the adapter rebuilds its list from the saved Bundle instead of adding new
        // fragment instances.
        if (savedInstanceState == null) {
            adapter.addFragments();
        } else {
            adapter.restoreFragments(savedInstanceState);
        }
        viewPager.setAdapter(adapter);
        viewPager.requestFocus();

    }


}
