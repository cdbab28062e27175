/*
 * Crashes a background thread, then builds the error screen from the intent that crash started and
 * presses its two buttons. The clear-data button opens the system app-details page for this
 * package and leaves the screen open. The restart button starts the login screen in a cleared task
 * and finishes the error screen.
 */
package com.melverel.box.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;

import android.content.Intent;
import android.provider.Settings;

import com.melverel.box.login.LoginActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stub.TestApp;

/** An uncaught exception opens the crash screen, which opens the app's settings or restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class DefaultErrorActivityTest {

    @Test
    public void crashScreenOpensSettingsAndRestartsTheApp() throws Exception {
        TestApp.login();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // Waiting for the thread to end ensures the crash intent is recorded on the application
        // shadow before it is read.
        crashing.join();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent crash = app.getNextStartedActivity();
        assertEquals(DefaultErrorActivity.class.getName(), crash.getComponent().getClassName());

        // Passing the crash intent builds the screen with the extras the crash handler put there.
        DefaultErrorActivity activity = Robolectric.buildActivity(DefaultErrorActivity.class, crash).setup().get();
        activity.findViewById(R.id.btn_clear_data).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.btn_restart_app).performClick();
        Intent restart = started(activity, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK drops the existing back stack, so the restart begins from the
        // login screen alone.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
