/*
 * Throws an uncaught exception on a thread named worker and reads the intent the application's
 * crash handler starts. The intent opens the error screen, and CrashUtils recovers from its extras
 * the thread name, the stack text, the restart target and the error icon.
 */
package com.melverel.box.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashUtilsTest {

    @Test
    public void uncaughtExceptionOpensTheErrorScreenWithItsDetails() throws Exception {
        // installed by DiskApplication at start, with the crash log handler in front of it
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker");
        t.start();
        // The uncaught-exception handler runs on the dying thread itself, so after join the intent
        // has already been started.
        t.join();

        Intent error = shadowOf(DiskApplication.getInstance()).getNextStartedActivity();
        assertEquals("com.melverel.box.androidclient.DefaultErrorActivity", error.getComponent().getClassName());
        assertEquals("worker", CrashUtils.getCrashInfo(error).threadName);
        assertTrue(CrashUtils.hasErrorDetails(error));
        String details = CrashUtils.getErrorDetails(DiskApplication.getInstance(), error);
        assertTrue(details.contains("IllegalStateException: boom"));
        // The restart target carried in the intent is the login screen.
        assertEquals("com.melverel.box.login.LoginActivity", CrashUtils.getRestartActivityClass(error).getName());
        assertEquals(R.drawable.ic_error, CrashUtils.getErrorDrawableId(error));
    }
}
