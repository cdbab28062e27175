/*
 * Signs in and taps the first reason in the help report list. It then polls the shadow activity
 * until a started intent appears, and checks that the intent targets BugReportActivity and that
 * the /log/file request sent tag_id 1 and the stub server's user id.
 */
package com.melverel.box.androidclient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.waitFor;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.bugreport.BugReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class HelpReportActivityTest {

    @Test
    public void aReportReachesTheLogServerAndOpensItsResult() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        HelpReportActivity help = Robolectric.buildActivity(HelpReportActivity.class).setup().get();

        RecyclerView reasons = help.findViewById(R.id.list);
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A one-element array lets the lambda keep the intent it polls for, since a lambda cannot
        // assign a local variable. getNextStartedActivity also removes the intent from the queue,
        // so it is read back from result afterwards.
        Intent[] result = {null};
        waitFor(() -> (result[0] = shadowOf(help).getNextStartedActivity()) != null);
        assertEquals(BugReportActivity.class.getName(), result[0].getComponent().getClassName());
        StubServer.Request report = server.last("/log/file");
        assertEquals("1", report.param("tag_id"));
        assertTrue(report.param("user_id").equals(server.data.userId));
    }
}
