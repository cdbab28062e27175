/*
 * Shows one web page inside a WebView that is created in code and placed into the frame_content
 * container. The page comes from the url extra, with an optional title extra. onCreate builds the
 * views first, then configures and loads the WebView only when a url is present. Network links
 * load in the same WebView, while other schemes and downloads go to other apps through ACTION_VIEW
 * intents. Cookies are synced through MediaUtil before the first load, on each overridden link and
 * on each page start. The title bar follows each loaded page's title.
 */
package com.melverel.box.androidclient.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.files2.MediaUtil;
import app.ui.BaseActivity;
import app.log.AppLog;

public class WebBrowserActivity extends BaseActivity {

    /**
     * These are the Intent extra keys that onCreate reads. They are public and not final, so
     * callers and this class must agree on their current values.
     */
    public static String EXTRA_URL = "url";
    public static String EXTRA_TITLE = "title";
    private WebView webView;
    private ProgressBar loadingBar;
    private FrameLayout contentLayout;
    /**
     * Starts as the intent's url and is replaced each time a network link is followed through
     * shouldOverrideUrlLoading.
     */
    private String currentUrl;
    private String pageTitle;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_of_web_browser);
        // initViews must run before setTitle. setTitle is overridden to write into titleView,
        // which is null until initViews assigns it.
        initViews();
        currentUrl = getIntent().getStringExtra(EXTRA_URL);
        pageTitle = getIntent().getStringExtra(EXTRA_TITLE);
        AppLog.d("WebBrowserActivity", "url=" + currentUrl + " titleStr=" + pageTitle);
        // With no url, the WebView is never configured or loaded. It is already attached, though,
        // so the screen shows an empty page whose close button still works.
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        // A missing title extra leaves the layout's title text until the page supplies one in
        // onPageFinished.
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }
        initWebView();
    }

    /**
     * Called only from initWebView, before the clients are set and the first url is loaded, so
     * these settings apply from the first request onward.
     */
    private void configureWebSettings() {

        WebSettings webSettings = webView.getSettings();

        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Enable file access
        webSettings.setAllowFileAccess(true);

        // Enable zoom controls
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Enable form data saving
        webSettings.setSaveFormData(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The later cache mode overrides the one set above
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Enable viewport meta tag support
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Enable DOM storage
        webSettings.setDomStorageEnabled(true);

        // Appends a fixed suffix to the platform's default user agent, keeping the default string
        // in front.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " 115tv/37.0.7");
    }


    protected void initViews() {
        titleView = findViewById(R.id.title);
        contentLayout = findViewById(R.id.frame_content);
        // The WebView is created here and added to contentLayout. onDetachedFromWindow later
        // removes it from that container before destroying it.
        webView = new WebView(this);
        contentLayout.addView(webView);
        // The chrome client is set before the url check in onCreate, so progress handling exists
        // even on the empty-url path.
        webView.setWebChromeClient(new ProgressChromeClient());
        loadingBar = findViewById(R.id.pbar_loading);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        contentLayout.requestFocus();
    }

    protected void initWebView() {

        configureWebSettings();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view != null) {
                    // Once a page finishes loading, its own title replaces the intent's title. An
                    // empty page title keeps the previous one.
                    String title = view.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        pageTitle = title;
                        WebBrowserActivity.this.setTitle(pageTitle);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Cookies are synced again at every page start, which includes loads that never
                // pass through shouldOverrideUrlLoading.
                MediaUtil.syncCookies(WebBrowserActivity.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                AppLog.d("WebBrowserActivity", "shouldOverrideUrlLoading url=" + url + " titleStr=" + pageTitle);
                // Returning false lets the WebView load about:blank or a null url itself.
                // Returning true below means this code has taken over the url.
                if ("about:blank".equals(url)) {
                    return false;
                }
                if (url == null)
                    return false;
                // http and https urls stay in this WebView after a cookie sync. Any other scheme,
                // such as a mailto: link, is offered to other apps as a browsable ACTION_VIEW
                // intent.
                if (URLUtil.isNetworkUrl(url)) {
                    currentUrl = url;
                    MediaUtil.syncCookies(WebBrowserActivity.this, url);
                    webView.loadUrl(url);
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));  //设置打开的网址
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // If no app can open the url, the exception is only logged and the current
                    // page stays. Returning true still stops the WebView from trying to load it.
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

        // Downloads are not saved by this activity. The url goes to whichever app handles
        // ACTION_VIEW, and any failure, including an unparsable url, is only logged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The first load uses the intent's url after a cookie sync; onCreate has already returned
        // if that url was empty.
        MediaUtil.syncCookies(this, currentUrl);
        webView.loadUrl(currentUrl);
    }

    /**
     * This chrome client is shared by the main WebView and every pop-up WebView it creates.
     * Progress from either one therefore drives the same loadingBar.
     */
    class ProgressChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Each window request gets a fresh WebView with JavaScript on. It is returned through
            // the WebViewTransport in resultMsg, and sending the message lets the WebView continue
            // with the new window.
            WebView popupWebView = new WebView(WebBrowserActivity.this);
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.setWebChromeClient(this);
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Progress 100 hides the bar. Any lower value shows the bar again if it was hidden and
            // sets its progress; for example, 40 gives a visible bar at 40, so each new navigation
            // brings it back.
            if (newProgress == 100) {
                loadingBar.setVisibility(View.GONE);
            } else {
                if (loadingBar.getVisibility() == View.GONE) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                loadingBar.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The WebView is removed from its container before destroy(). clearCache(true) also
        // deletes the disk cache files, and history is cleared as well.
        contentLayout.removeView(webView);
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history. Only when there is no earlier page does the key
        // reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the layout's title view rather than the window title. It therefore depends on
        // titleView having been set by initViews.
        titleView.setText(title);
    }

}
