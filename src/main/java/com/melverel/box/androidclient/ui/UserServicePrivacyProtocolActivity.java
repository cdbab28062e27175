/*
 * Shows one of two agreement texts in a scrollable TextView and switches between them when the
 * service or privacy label gains focus, whether focus comes from a click or the left key. Tab
 * codes "1" and "4" select the service text and "2" the privacy text. The focusTab extra decides
 * which code the service label uses and which label is focused first. Each text is fetched once
 * through VipBusiness; the result arrives as a handler message, is built into styled text, cached
 * per tab, and shown only if that tab is still current. Each tab's scroll offset is saved on the
 * left key and restored when focus moves back to that tab.
 */
package com.melverel.box.androidclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.VipAgreement;

import app.ui.BaseActivity;

import app.vip.html.AgreementHtml;

import callback.ResultCallback;

import vip.VipBusiness;

/**
 * 用户隐私协议
 */
public class UserServicePrivacyProtocolActivity extends BaseActivity {

    @BindView(R.id.tv_back_tips)
    TextView tvBackTips;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.service)
    TextView mService;
    @BindView(R.id.privacy)
    TextView mPrivacy;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.scrollView)
    ScrollView mScrollView;

    /**
     * Cached built text per tab; null until the matching agreement message arrives, so focusing a
     * tab whose text is still null triggers a fetch.
     */
    private CharSequence serviceContent;
    private CharSequence privacyContent;

    /**
     * Raw focusTab extra from the intent; it may be null, in which case the service tab uses code
     * 4.
     */
    private String focusTab;
    /**
     * Code of the tab on screen: 1 or 4 for service, 2 for privacy; handleMessage2 compares it
     * with result.type to decide whether fetched text is displayed.
     */
    private String currentTab = "4";
    /**
     * Per-tab scroll offsets, recorded in dispatchKeyEvent on the left key and restored by the
     * focus listeners when switching back.
     */
    private int privacyScrollY;
    private int serviceScrollY;
    private VipBusiness presenter;

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_service_privacy_protocol);
        focusTab = getIntent().getStringExtra("focusTab");

        // Maps focusTab to a starting code: "2" and "1" are kept, and anything else, including
        // null or empty, becomes 4.
        if (!TextUtils.isEmpty(focusTab) ){
            if ("2".equals(focusTab) ){
                currentTab = "2";
            }else if ("1".equals(focusTab) ){
                currentTab = "1";
            }else {
                currentTab = "4";
            }
        }else {
            currentTab = "4";
        }

        // Fetch results come back as handler messages processed in handleMessage2, not as return
        // values.
        presenter = new VipBusiness(new ResultCallback(handler));
        // With focusTab "1" the service tab shows the alternate title and fetches type 1,
        // otherwise type 4; cached text skips the request.
        mService.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (TextUtils.equals("1",focusTab)){
                    mTitle.setText(R.string.vip_agree_service);
                }else {
                    mTitle.setText(R.string.title_user_service_protocol);
                }

                if (TextUtils.isEmpty(serviceContent)) {
                    showLoadingDialog();
                    // Clears the previous tab's text so it does not sit under the new title while
                    // the request runs.
                    mContent.setText("");

                    if (TextUtils.equals("1",focusTab)){
                        presenter.getAgreement("1");
                    }else {
                        presenter.getAgreement("4");
                    }
                } else {
                    mContent.setText(serviceContent);
                }
                // Restores the saved service offset only when arriving from privacy, because
                // currentTab still holds the previous tab here; it is updated below.
                if (!currentTab.equals("4") && !currentTab.equals("1")) {
                    mScrollView.scrollTo(0, serviceScrollY);
                }
                if (!TextUtils.isEmpty(focusTab)) {
                    if ("1".equals(focusTab)) {
                        currentTab = "1";
                    }else {
                        currentTab = "4";
                    }
                } else {
                    currentTab = "4";
                }
            }

        });
        mPrivacy.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mTitle.setText(R.string.title_privacy_protocol);
                if (TextUtils.isEmpty(privacyContent)) {
                    mContent.setText("");
                    presenter.getAgreement("2");
                    showLoadingDialog();
                } else {
                    mContent.setText(privacyContent);
                }
            }
            // Runs on both focus gain and loss: it restores the privacy offset when currentTab was
            // not already 2, then marks privacy as current.
            if (!currentTab.equals("2")) mScrollView.scrollTo(0, privacyScrollY);
            currentTab ="2";
        });

        // Requesting focus fires one of the listeners above, which starts the first fetch, so the
        // listeners must be attached before this.
        if (!TextUtils.isEmpty(focusTab) ){
            if ("2".equals(focusTab) ){
                mPrivacy.requestFocus();
            }else {
                mService.requestFocus();
            }
        }else {
            mService.requestFocus();
        }

        tvVersion.setText("37.0.7");
        // The back hint appears 500 ms after creation and hides 2000 ms after it appears.
        scheduleShowBackTips();
    }

    private void hideBackTips() {
        // Posted callbacks can run after the activity is finishing or destroyed, so both bail out
        // in that case.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (tvBackTips != null) {
            if (isFinishing()) return;
            if (tvBackTips != null) {
                tvBackTips.setVisibility(View.GONE);
            }
        }
    }

    private void showBackTips() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (tvBackTips != null) {
            if (isFinishing()) return;
            if (tvBackTips != null) {
                tvBackTips.setVisibility(View.VISIBLE);
                tvBackTips.postDelayed(this::hideBackTips, 2000);
            }
        }
    }

    private void scheduleShowBackTips() {
        tvBackTips.postDelayed(this::showBackTips, 500);
    }

    @OnClick(R.id.service)
    public void onMServiceClicked() {
        mService.requestFocus();
    }

    @OnClick(R.id.privacy)
    public void onMPrivacyClicked() {
        mPrivacy.requestFocus();
    }

    /**
     * 此访问启动本activity
     * @param context 上下文
     * @param type 用户隐私协议 还是服务协议
     */
    public static void start(Context context,String type) {
        Intent intent = new Intent(context, UserServicePrivacyProtocolActivity.class);
        intent.putExtra("focusTab", type);
        // A non-activity context has no task to join, so Android needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Because the label focused here matches currentTab, its focus listener does not scroll, so
     * getScrollY still reads the offset the user left; every key still reaches super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        switch (ev.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                switch (currentTab) {
                    case "1":
                    case "4":
                        mService.requestFocus();
                        serviceScrollY = mScrollView.getScrollY();
                        break;
                    case "2":
                        mPrivacy.requestFocus();
                        privacyScrollY = mScrollView.getScrollY();
                        break;
                    default:
                        mService.requestFocus();
                        break;
                }
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // A null obj only dismisses the loading dialog.
            case 90000005: {
                VipAgreement result = (VipAgreement) msg.obj;
                if (result != null) {
                    CharSequence charSequence = AgreementHtml.buildText(mContent, result);
                    // Types 1 and 4 share the service cache, so whichever service variant arrived
                    // last is what the service tab shows.
                    switch (result.type) {
                        case "1":
                        case "4":
                            serviceContent = charSequence;
                            break;
                        case "2":
                            privacyContent = charSequence;
                            break;
                    }
                    // Example: a type 2 result that arrives after focus moved to service
                    // (currentTab 4) is cached but not displayed.
                    if (result.type.equals(currentTab)) {
                        mContent.setText(charSequence);
                    }
                }
                dismissLoading();
            }
            break;
        }
    }
}
