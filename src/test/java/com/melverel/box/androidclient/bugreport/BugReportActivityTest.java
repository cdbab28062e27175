/*
 * Opens the feedback screen in login or normal mode and picks a reason from its list. Picking a
 * reason sends a report to the stub's support API and turns the pager to its second page. That
 * page shows a QR image and a title that depends on whether sending worked. The second test points
 * the server property at an unreachable address for the click only, so the failure title and a
 * toast appear.
 */
package com.melverel.box.androidclient.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import stub.SupportApi;
import stub.TestApp;

/** Feedback: pick a reason, the report goes to the log server, the QR page shows its code. */
@RunWith(RobolectricTestRunner.class)
public class BugReportActivityTest {

    /**
     * The bug_login extra chooses the reason list. In login mode the first reason is the QR-code
     * one; otherwise it is the network one.
     */
    private static BugReportActivity open(boolean loginMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BugReportActivity.class);
        intent.putExtra("bug_login", loginMode);
        return Robolectric.buildActivity(BugReportActivity.class, intent).setup().get();
    }

    /**
     * Reads the label text of the reason row at index i.
     */
    private static String reason(LinearLayout list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.reason_name)).getText().toString();
    }

    @Test
    public void loginReasonIsReportedAndItsCodeShown() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        // Recording the size first lets the test find its own report by index even if earlier
        // tests left reports in the shared list.
        int before = SupportApi.reports.size();
        BugReportActivity activity = open(true);
        LinearLayout reasons = activity.findViewById(R.id.ll_layout);
        assertEquals(4, reasons.getChildCount());
        assertEquals(activity.getString(R.string.bugreport_reason_qrcode_show), reason(reasons, 0));
        assertTrue(reasons.getChildAt(0).hasFocus());

        reasons.getChildAt(0).performClick();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The page turns some time after the click, so the test polls for it instead of checking
        // at once.
        waitFor(() -> pager.getCurrentItem() == 1);

        Map<String, String> report = SupportApi.reports.get(before);
        // The first login-mode reason is sent as tag_id 4, together with the stub account's user
        // id.
        assertEquals("4", report.get("tag_id"));
        assertEquals(server.data.userId, report.get("user_id"));
        assertNotNull(((ImageView) activity.findViewById(R.id.img_qrcode)).getDrawable());
        assertEquals(activity.getString(R.string.bugreport_qrcode_title),
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        activity.findViewById(R.id.button_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerStillShowsTheCodeWithTheFailureTitle() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        BugReportActivity activity = open(false);
        LinearLayout reasons = activity.findViewById(R.id.ll_layout);
        assertEquals(activity.getString(R.string.bugreport_reason_network), reason(reasons, 0));
        assertEquals(activity.getString(R.string.bugreport_reason_other), reason(reasons, 3));

        // The server property is read when the report is sent, so this makes only that request
        // fail. The finally block restores the stub's address for later tests.
        System.setProperty("box.server", "http://127.0.0.1:9");
        try {
            reasons.getChildAt(1).performClick();
            ViewPager pager = activity.findViewById(R.id.view_pager);
            waitFor(() -> pager.getCurrentItem() == 1);
        } finally {
            System.setProperty("box.server", server.baseUrl());
        }
        assertEquals(activity.getString(R.string.bugreport_qrcode_title_fail),
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        // A toast is shown for the failed send, besides the failure title.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
