/*
 * Opens PushNoticeActivity with a system-sourced web notice in its intent. It checks that the
 * message shows the system-notice string, and that the open button starts WebBrowserActivity with
 * the notice's URL and finishes the popup.
 */
package com.melverel.box.androidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.personal.HelpReportActivity;
import com.melverel.box.androidclient.push.PushModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PushNoticeActivityTest {

    @Test
    public void aSystemNoticeShowsItsTextAndOpensItsPage() {
        TestApp.login();
        // A HelpReportActivity is set up first, so the popup is built with that activity already
        // running.
        Robolectric.buildActivity(HelpReportActivity.class).setup();
        PushModel notice = new PushModel();
        notice.from = PushModel.FROM_SYSTEM;
        notice.typeid = PushModel.TYPE_WEB;
        notice.url = "https://example.org/notice";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushNoticeActivity.class)
                .putExtra("push_model", notice);
        PushNoticeActivity popup = Robolectric.buildActivity(PushNoticeActivity.class, intent).setup().get();
        // idle() runs whatever the popup posted during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(popup.getString(R.string.push_msg_from_system),
                ((TextView) popup.findViewById(R.id.tv_msg)).getText().toString());
        popup.findViewById(R.id.btn_open).performClick();
        // started returns the intent the popup launched for WebBrowserActivity, so its URL extra
        // can be compared with the notice's.
        Intent page = started(popup, WebBrowserActivity.class);
        assertEquals("https://example.org/notice", page.getStringExtra(WebBrowserActivity.EXTRA_URL));
        // The popup closes itself once it has opened the page.
        assertTrue(popup.isFinishing());
    }
}
