/*
 * Shows two member agreement texts, service and privacy, switched by focusing one of two tab
 * labels. Focusing a tab shows its cached text, or when none is cached, clears the content, asks
 * VipBusiness for that agreement type and shows a loading dialog. The answer comes back through
 * the handler into handleMessage2, which caches it by type and displays it only if its tab is
 * still current. currentTab ties these steps together, and a left key press saves the current
 * tab's scroll offset so a later tab switch can restore it.
 */
package com.melverel.box.androidclient.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.VipAgreement;

import app.ui.BaseActivity;

import callback.ResultCallback;

import vip.VipBusiness;

/**
 * 会员协议界面
 */
public class VipAgreementActivity extends BaseActivity {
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
     * Tab key shared by the focus listeners, the key handling and the response handling: "1" is
     * the service agreement and "2" the privacy policy, the same values passed to getAgreement as
     * the agreement type.
     */
    private String currentTab = "1";
    /**
     * Cached texts; while one is empty, focusing its tab fetches again, so a null response leads
     * to a new request on the next focus.
     */
    private CharSequence serviceContent;
    private CharSequence privacyContent;
    private VipBusiness presenter;
    /**
     * Scroll offsets saved per tab by dispatchKeyEvent; both start at 0.
     */
    private int serviceScrollY;
    private int privacyScrollY;

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    public void handleMessage2(Message msg) {
        // A response for a tab the user has already left is only cached: fetching "1" and then
        // moving to "2" before it arrives stores serviceContent but leaves the shown text
        // unchanged. The loading dialog is dismissed even when obj is null.
        if (msg.what == 90000005) {
            VipAgreement vipAgreement = (VipAgreement) msg.obj;
            if (vipAgreement != null) {
                switch (vipAgreement.type) {
                    case "1":
                        serviceContent = vipAgreement.getMsg();
                        break;
                    case "2":
                        privacyContent = vipAgreement.getMsg();
                        break;
                }
                if (vipAgreement.type.equals(currentTab)) {
                    mContent.setText(vipAgreement.getMsg());
                }
            }
            dismissLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_agreement_layout);
        ButterKnife.bind(this);
        presenter = new VipBusiness(new ResultCallback(handler));

        mService.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mTitle.setText(R.string.vip_agree_service);
                if (TextUtils.isEmpty(serviceContent)) {
                    mContent.setText("");
                    presenter.getAgreement("1");
                    showLoadingDialog();
                } else {
                    mContent.setText(serviceContent);
                }
                // The scroll position is restored only when arriving from the other tab;
                // refocusing the current tab keeps its position.
                if (!currentTab.equals("1")) {
                    mScrollView.scrollTo(0, serviceScrollY);
                }
                currentTab = "1";
            }
        });
        mPrivacy.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mTitle.setText(R.string.vip_privacy_policy);
                if (TextUtils.isEmpty(privacyContent)) {
                    mContent.setText("");
                    presenter.getAgreement("2");
                    showLoadingDialog();
                } else {
                    mContent.setText(privacyContent);
                }
            }
            if (!currentTab.equals("2")) {
                mScrollView.scrollTo(0, privacyScrollY);
            }
            currentTab = "2";
        });
        // Focusing the service tab at start triggers the first fetch.
        mService.requestFocus();
    }

    @OnClick(R.id.service)
    public void onMServiceClicked() {
        mService.requestFocus();
    }

    @OnClick(R.id.privacy)
    public void onMPrivacyClicked() {
        mPrivacy.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On left, focus goes back to the current tab's label and that tab's scroll offset is
        // recorded before the event is passed on. For example, leaving the service text at scrollY
        // 300 stores 300, which is restored the next time the service tab is entered from privacy.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            switch (currentTab) {
                case "1":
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
        return super.dispatchKeyEvent(event);
    }
}
