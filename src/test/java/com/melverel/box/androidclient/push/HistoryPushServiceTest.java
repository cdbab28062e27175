/*
 * Checks that a fetched web notice opens the browser over the activity in front and is then marked
 * read. A notice is queued on the push stub and HelpReportActivity is built as the front screen.
 * requestNoticeInfo only starts the service, so the test takes that intent and runs onHandleIntent
 * itself, then drains the main looper so the browser start posted there happens before the checks.
 */
package com.melverel.box.androidclient.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melverel.box.androidclient.personal.HelpReportActivity;
import com.melverel.box.androidclient.ui.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.PushApi;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class HistoryPushServiceTest {

    @Test
    public void aWebNoticeOpensTheBrowserOnTheFrontScreenAndIsMarkedRead() {
        StubServer server = TestApp.server();
        TestApp.login();
        // typeid 0 is the notice kind that carries a URL for the browser.
        PushApi.of(server).notice("{\"typeid\":0,\"url\":\"https://example.org/page\",\"title\":\"Hello\",\"from\":115}");
        Activity front = Robolectric.buildActivity(HelpReportActivity.class).setup().get();

        HistoryPushService.requestNoticeInfo();
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records started services without running them, so the service is built and
        // given the intent by hand.
        Robolectric.buildService(HistoryPushService.class, fetch).create().get().onHandleIntent(fetch);
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = started(front, WebBrowserActivity.class);
        assertEquals("https://example.org/page", page.getStringExtra(WebBrowserActivity.EXTRA_URL));
        // A null notice on the stub means the client marked it read.
        assertNull(PushApi.of(server).notice);
    }
}
