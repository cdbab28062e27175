/*
 * Exercises the static ActivityStack registry with Robolectric activities and reads its effects
 * through the shadows. Logout is checked for finishing every tracked screen, clearing the account
 * and starting the login screen with or without a message. startHomeActivityWithCheck is checked
 * for its flags, and addActivity for how it treats a repeated instance and a second instance of
 * the same class.
 */
package app.files2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.debug.InternalDebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    @Test
    public void logoutFinishesEveryScreenAndOpensLoginWithTheReason() {
        TestApp.login();
        // Only b is added by hand; the count of 2 expects the debug activity to be on the stack
        // already after its own setup.
        Activity a = Robolectric.buildActivity(InternalDebugActivity.class).setup().get();
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.addActivity(b);
        assertEquals(2, ActivityStack.getActivityCount());

        ActivityStack.logout(b, true, "");

        assertTrue(a.isFinishing());
        assertTrue(b.isFinishing());
        assertEquals(0, ActivityStack.getActivityCount());
        // Logout also drops the logged-in account that TestApp.login set up.
        assertFalse(DiskApplication.getInstance().getAccount().isSuccessful());
        Intent login = shadowOf(b).getNextStartedActivity();
        assertEquals("com.melverel.box.login.LoginActivity", login.getComponent().getClassName());
        // a blank reason falls back to the generic text, so the login screen shows a dialog
        assertTrue(login.hasExtra("message_title"));
        assertTrue(login.hasExtra("message_content"));
    }

    @Test
    public void quietLogoutOpensLoginWithoutMessage() {
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        // A non-blank reason is passed, yet with the flag false no message title is expected.
        ActivityStack.logout(b, false, "kicked");
        Intent login = shadowOf(b).getNextStartedActivity();
        assertNull(login.getStringExtra("message_title"));
    }

    @Test
    public void homeStartsAsNewTaskWithTheCheckFlag() {
        ActivityStack.startHomeActivityWithCheck(true);
        // Started from the application context rather than an activity, which is why the new-task
        // flag checked below must be set.
        Intent home = shadowOf(DiskApplication.getInstance()).getNextStartedActivity();
        assertEquals(ActivityStack.getHomeActivityName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("type_check", false));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aSecondInstanceOfAScreenReplacesTheFirst() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.addActivity(first);
        // Adding the same instance twice is expected not to finish it or count it twice; adding a
        // different instance of the same class finishes the first one.
        ActivityStack.addActivity(first);
        ActivityStack.addActivity(second);
        assertTrue(first.isFinishing());
        assertEquals(1, ActivityStack.getActivityCount());
        assertEquals(second, ActivityStack.getTopActivity());
        // An index past the end gives null rather than throwing.
        assertNull(ActivityStack.getActivityAt(1));
    }
}
