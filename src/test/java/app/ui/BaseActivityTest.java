/*
 * Checks the shared screen base class under Robolectric. A logged-in screen joins the activity
 * stack and gets its handler's messages until it finishes. A screen built with no account finishes
 * and starts the login screen, and a non-null saved state passed to the recreate check finishes
 * the screen. The static value store hands a value over once. TestApp.login() must run before the
 * screen is built, since the account is looked at during setup.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.melverel.box.androidclient.DiskApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.files2.ActivityStack;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Minimal subclass that records the what code of the last message it handles, so a test can
     * tell whether a message was delivered.
     */
    public static class Screen extends BaseActivity {
        Integer last;

        @Override
        public void handleMessage(Message msg) {
            last = msg.what;
        }
    }

    @Test
    public void screenRegistersAndTakesHandlerMessagesWhileActive() {
        TestApp.login();
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        Screen s = c.get();
        assertFalse(s.isFinishing());
        assertEquals(s, ActivityStack.getTopActivity());

        s.handler.sendMessage(Message.obtain(s.handler, 7, "x"));
        // Runs the paused main looper so the queued message is handled before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(7), s.last);

        s.finish();
        // Cleared so that a null afterwards shows message 8 never reached the finished screen.
        s.last = null;
        s.handler.sendEmptyMessage(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, s.last);
        c.destroy();
        // Destroying the only screen built here leaves the stack empty, which holds only if
        // nothing else stays open in this test.
        assertEquals(0, ActivityStack.getActivityCount());
    }

    @Test
    public void screenOpenedWithoutLoginGoesBackToTheStart() {
        DiskApplication.getInstance().setAccount(null);
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        assertTrue(s.isFinishing());
        Intent launch = shadowOf(s).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals("com.melverel.box.login.LoginActivity", launch.getComponent().getClassName());
    }

    @Test
    public void recreatedScreenRestartsTheApp() {
        TestApp.login();
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        // With a null state the check returns true; with a Bundle it returns false and finishes
        // the screen.
        assertTrue(s.restartIfRecreated(null));
        assertFalse(s.restartIfRecreated(new Bundle()));
        assertTrue(s.isFinishing());
    }

    @Test
    public void valuesHandOverOnce() {
        BaseActivity.putValue("album", "a");
        assertEquals("a", BaseActivity.getValue("album"));
        // removeValue returns the stored value and drops it, so the next get sees null.
        assertEquals("a", BaseActivity.removeValue("album"));
        assertEquals(null, BaseActivity.getValue("album"));
    }
}
