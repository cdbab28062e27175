/*
 * Opens WebBrowserActivity with a URL and title extra, then checks through its WebView's shadow
 * that the URL is loaded with JavaScript on. It then calls the page's WebViewClient directly: an
 * https link is loaded in the same WebView, and a link with another scheme becomes an ACTION_VIEW
 * intent for the system. The close button finishes the activity.
 */
package com.melverel.box.androidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stub.TestApp;

/** A pushed web page opens in the in-app browser; links to other apps go to the system. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

    @Test
    public void loadsThePageAndHandsOtherLinksToTheSystem() {
        TestApp.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, "https://help.cloudbox.example/tv/notice.html");
        intent.putExtra(WebBrowserActivity.EXTRA_TITLE, "Notice");
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();

        // The WebView is taken as the first child of frame_content.
        WebView web = (WebView) ((FrameLayout) activity.findViewById(R.id.frame_content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://help.cloudbox.example/tv/notice.html", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // a web link stays in the page, another scheme opens the app that handles it
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://help.cloudbox.example/tv/more.html"));
        assertEquals("https://help.cloudbox.example/tv/more.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example");
        // The market link is not loaded in the page; the next started activity is a VIEW intent
        // carrying exactly that URI.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=com.example"), view.getData());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
