package com.melverel.box.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stub.TestApp;

/** An uncaught exception opens the crash screen, which opens the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class DefaultErrorActivityTest {

    @Test
    public void crashOpensTheScreenThatOpensTheAppSettings() throws Exception {
        TestApp.login();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent crash = app.getNextStartedActivity();
        assertEquals(DefaultErrorActivity.class.getName(), crash.getComponent().getClassName());

        DefaultErrorActivity activity = Robolectric.buildActivity(DefaultErrorActivity.class, crash).setup().get();
        activity.findViewById(R.id.btn_clear_data).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(!activity.isFinishing());
    }
}
