/*
 * Shows the service or privacy agreement as a web page in a WebView that is created in code and
 * placed in a frame; the two labels act as tabs that load their page when focused. The focusTab
 * extra picks the first page and, for "1", resizes and relabels both labels for the alternate
 * agreement. Focus drives the highlight: when the WebView gains focus it colours the current tab's
 * label and scrolls to top, while a click or the left key whitens both labels. Network links stay
 * in the WebView after cookies are synced; other schemes and downloads go to other apps through
 * ACTION_VIEW. initWebView must run before loadPage and before the listeners, since each uses
 * webView.
 */
package com.melverel.box.androidclient.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.VipAgreement;

import app.ui.BaseActivity;

import app.files2.MediaUtil;

import callback.ResultCallback;

import vip.VipBusiness;

/**
 * 用户隐私协议
 */
public class UserServicePrivacyProtocolH5Activity extends BaseActivity {

    @BindView(R.id.tv_back_tips)
    TextView tvBackTips;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.service)
    TextView mService;
    @BindView(R.id.privacy)
    TextView mPrivacy;

    /**
     * Filled from agreement results in handleMessage2, for types 4 and 2 only.
     */
    private CharSequence agreementContent;
    private CharSequence privacyContent;

    private String focusTab;
    /**
     * Tab code: 1 or 4 for service, 2 for privacy; the WebView focus listener reads it to choose
     * which label to highlight.
     */
    private String currentTab = "4";
    private VipBusiness presenter;
    private WebView webView;
    private FrameLayout frameContent;
    /**
     * Address of the first load in loadPage; updated whenever a network link is followed.
     */
    private String currentUrl;
    private ProgressBar progressBar;

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_service_privacy_protocol_h5);
        focusTab = getIntent().getStringExtra("focusTab");
        presenter = new VipBusiness(new ResultCallback(handler));

        tvVersion.setText("37.0.7");

        // focusTab "2" opens privacy, "1" the alternate agreement with smaller, relabelled labels,
        // and anything else, including null, the default agreement.
        if (!TextUtils.isEmpty(focusTab) ){
            if ("2".equals(focusTab) ){
                currentUrl = "https://vendor.example/privacy.html";
            }else if ("1".equals(focusTab) ){
                currentUrl = "https://vip.vendor.example/agreement.html";
                // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
                // scaling it a second time.
                mService.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) this.getResources().getDimension(R.dimen.x8));
                mPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) this.getResources().getDimension(R.dimen.x8));
                mService.setText(R.string.vip_agree_service);
                mPrivacy.setText(R.string.vip_privacy_policy);

            }else {
                currentUrl = "https://vendor.example/agreement.html";
            }
        }else {
            currentUrl = "https://vendor.example/agreement.html";
        }

        initWebView();
        loadPage();

        // The tab is recomputed from focusTab rather than currentTab, so the alternate agreement
        // stays selected when returning from privacy; the page reloads on every focus gain.
        mService.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (!TextUtils.isEmpty(focusTab)) {
                    if ("1".equals(focusTab)) {
                        currentTab = "1";
                    }else {
                        currentTab = "4";
                    }
                }else {
                    currentTab = "4";
                }

                if (TextUtils.equals("1",currentTab)){
                    webView.loadUrl("https://vip.vendor.example/agreement.html");
                }else {
                    webView.loadUrl("https://vendor.example/agreement.html");
                }

            }
        });
        mPrivacy.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                currentTab = "2";
                webView.loadUrl("https://vendor.example/privacy.html");
            }
        });

        // Focusing a label fires its listener, which loads that label's page again after the load
        // in loadPage.
        if (!TextUtils.isEmpty(focusTab) ){
            if ("2".equals(focusTab) ){
                mPrivacy.requestFocus();
                mPrivacy.setTextColor(this.getResources().getColor(R.color.btn_bg_blue_light));
                mService.setTextColor(this.getResources().getColor(R.color.white));
            }else {
                mService.requestFocus();
                mService.setTextColor(this.getResources().getColor(R.color.btn_bg_blue_light));
                mPrivacy.setTextColor(this.getResources().getColor(R.color.white));
            }
        }else {
            mService.requestFocus();
            mService.setTextColor(this.getResources().getColor(R.color.btn_bg_blue_light));
            mPrivacy.setTextColor(this.getResources().getColor(R.color.white));
        }
        // The WebView's focus listener then colours the labels using the currentTab that the label
        // listener just set.
        webView.requestFocus();

        scheduleShowBackTips();
    }

    private void hideBackTips() {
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

    /**
     * Shows the back hint and hides it 2000 ms later; both posted callbacks check finishing state
     * because they may run after the activity ends.
     */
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

    /**
     * The click focuses the label, which loads its page through the focus listener, and whitens
     * both labels; the highlight returns only when the WebView regains focus.
     */
    @OnClick(R.id.service)
    public void onMServiceClicked() {
        mService.requestFocus();
        mService.setTextColor(this.getResources().getColor(R.color.white));
        mPrivacy.setTextColor(this.getResources().getColor(R.color.white));
    }

    @OnClick(R.id.privacy)
    public void onMPrivacyClicked() {
        mPrivacy.requestFocus();
        mPrivacy.setTextColor(this.getResources().getColor(R.color.white));
        mService.setTextColor(this.getResources().getColor(R.color.white));

    }

    /**
     * The left key refocuses the current tab's label, reloading its page through the focus
     * listener; code 1 falls to default, which also picks service. The event still reaches super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        switch (ev.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                switch (currentTab) {
                    case "4":
                        mService.requestFocus();
                        mService.setTextColor(this.getResources().getColor(R.color.white));
                        mPrivacy.setTextColor(this.getResources().getColor(R.color.white));
                        break;
                    case "2":
                        mPrivacy.requestFocus();
                        mPrivacy.setTextColor(this.getResources().getColor(R.color.white));
                        mService.setTextColor(this.getResources().getColor(R.color.white));
                        break;
                    default:
                        mService.requestFocus();
                        mService.setTextColor(this.getResources().getColor(R.color.white));
                        mPrivacy.setTextColor(this.getResources().getColor(R.color.white));
                        break;
                }
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 90000005: {
                // Caches agreement text by type, leaving other types uncached; a null obj only
                // dismisses loading.
                VipAgreement result = (VipAgreement) msg.obj;
                if (result != null) {
                    switch (result.type) {
                        case "4":
                            agreementContent = result.getMsg();
                            break;
                        case "2":
                            privacyContent = result.getMsg();
                            break;
                    }
                }
                dismissLoading();
            }
            break;
        }
    }
    //初始化WebView
    protected void initWebView() {
        // The WebView is built in code and added to frame_content rather than inflated, so this
        // must run before anything uses webView.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        webView = new WebView(this);
        webView.setWebChromeClient(new ProgressWebChromeClient());
        frameContent = findViewById(R.id.frame_content);
        frameContent.addView(webView);
        frameContent.requestFocus();
        // Example: after privacy focus sets currentTab to 2, WebView focus turns the privacy label
        // blue and service white.
        webView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                if (!TextUtils.isEmpty(currentTab) ){
                    if ("2".equals(currentTab) ){
                        mPrivacy.setTextColor(this.getResources().getColor(R.color.btn_bg_blue_light));
                        mService.setTextColor(this.getResources().getColor(R.color.white));
                    }else {
                        mService.setTextColor(this.getResources().getColor(R.color.btn_bg_blue_light));
                        mPrivacy.setTextColor(this.getResources().getColor(R.color.white));
                    }
                }else {
                    mService.setTextColor(this.getResources().getColor(R.color.btn_bg_blue_light));
                    mPrivacy.setTextColor(this.getResources().getColor(R.color.white));
                }
                // Posting runs the scroll after the focus change has been processed, 300 ms later.
                webView.postDelayed(this::scrollWebViewToTop, 300);
            }
        });
        webView.requestFocus();
    }

    /**
     * Checks finishing state and null because it runs from a delayed post.
     */
    private void scrollWebViewToTop() {
        if (isFinishing()) {
            return;
        }
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    //加载页面
    protected void loadPage() {
        // Settings are applied before the first loadUrl at the end of this method.
        configureWebSettings();
        webView.setWebViewClient(new WebViewClient() {

            
            private void scrollToTop() {
                if (isFinishing()) {
                    return;
                }
                if (webView != null) {
                    webView.scrollTo(0, 0);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Resets the scroll to the top 50 ms after each page finishes.
                webView.postDelayed(() -> scrollToTop(), 50);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Syncs cookies on every page start, including loads that do not pass through
                // shouldOverrideUrlLoading.
                MediaUtil.syncCookies(UserServicePrivacyProtocolH5Activity.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // about:blank and null are left to the WebView by returning false; the equals call
                // is null-safe, so the order of the checks is fine.
                if ("about:blank".equals(url))
                    return false;

                if (url == null) {
                    return false;
                }
                else if (URLUtil.isNetworkUrl(url)) {
                    currentUrl = url;
                    MediaUtil.syncCookies(UserServicePrivacyProtocolH5Activity.this, url);
                    view.loadUrl(url);
                } else {
                    // Other schemes go to any app that can view them; if none exists, the
                    // exception is printed and the page stays.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }



            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Downloads are not fetched in the WebView; the address goes to onDownloadStart, which
        // asks a viewer app to open it.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype,
                                     contentLength) -> onDownloadStart(url, userAgent,
                contentDisposition, mimetype, contentLength));
        // Cookies are synced before the first load so that the request carries them.
        MediaUtil.syncCookies(UserServicePrivacyProtocolH5Activity.this, currentUrl);
        webView.loadUrl(currentUrl);
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition,
                                 String mimetype, long contentLength) {
        // Any failure while parsing the address or starting the viewer is printed and the activity
        // carries on.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    // 配置WebSetting信息
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // 支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 缓存模式
        webSettings.setSaveFormData(true); // 保存表单数据
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // This later call replaces the cache mode set above, so pages load from the network, not
        // the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);

        // The app tag is appended to the default user agent string rather than replacing it.
        String userAgent = webSettings.getUserAgentString() + " boxtv/37.0.7";
        webSettings.setUserAgentString(userAgent);
    }

    //加载进度条
    class ProgressWebChromeClient extends WebChromeClient {
        /**
         * A page's request for a new window gets a fresh JavaScript-enabled WebView that shares
         * this client; it is returned through the transport message and is not added to any layout
         * here.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            WebView newWebView = new WebView(UserServicePrivacyProtocolH5Activity.this);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.setWebChromeClient(this);
            final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; a lower value shows it again if hidden and sets its progress,
            // e.g. 40 after a finished load makes it visible at 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }
}
