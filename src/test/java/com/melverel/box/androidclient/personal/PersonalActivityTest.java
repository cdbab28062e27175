/*
 * Checks the old personal page signed in as the stub user: the id is shown in angle brackets and
 * the name as it is. Back to desktop stops KeepAliveService and starts a home-category intent
 * while the page stays open. Exit sends an unbind to /box/bind, finishes the page and also starts
 * a home-category intent.
 */
package com.melverel.box.androidclient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.longconnection.KeepAliveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import stub.TestApp;

/** The old personal page: the account, back to the TV's desktop, exit. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    @Test
    public void showsTheAccountAndGoesBackToTheDesktop() {
        TestApp.login();
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("<100001>", ((TextView) page.findViewById(R.id.my_id)).getText().toString());
        assertEquals("tester", ((TextView) page.findViewById(R.id.my_name)).getText().toString());

        // The stopped service and the started intent are each read from the shadow's own queue,
        // taking the next recorded entry.
        page.findViewById(R.id.back_to_desktop).performClick();
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(page).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(!page.isFinishing());
    }

    @Test
    public void exitUnbindsTheBoxAndClosesTheApp() {
        StubServer server = TestApp.server();
        TestApp.login();
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class).setup().get();

        page.findViewById(R.id.exit_application).performClick();
        // The test waits for the page to finish before checking the recorded /box/bind request and
        // the started home intent.
        waitFor(page::isFinishing);
        assertEquals("unbind", server.last("/box/bind").param("action"));
        assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
