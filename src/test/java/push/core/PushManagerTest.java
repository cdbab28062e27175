/*
 * Logs in, then uses the AlarmManager shadow to check that PushManager.start schedules exactly one
 * alarm and that stop cancels it, leaving none.
 */
package push.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void stopCancelsTheKeepAliveAlarmThatStartSet() {
        TestApp.login();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

        // PushManager is a shared instance, so the alarm count is checked right after each call.
        PushManager.getInstance().start();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        PushManager.getInstance().stop();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
