/*
 * Starts KeepAliveService with a start action, server URL and session against the stub push API,
 * which holds one queued push. sent scans every broadcast sent so far for an action. The test
 * idles 300 ms for the connection to be created. It then polls in real time until the queued push
 * comes out as the logout broadcast, and checks the status broadcast as well.
 */
package com.melverel.box.longconnection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import stub.PushApi;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    private boolean sent(Application app, String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void theLongConnectionHandsItsPushesToTheDispatcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushApi push = PushApi.of(TestApp.server());
        TestApp.login();
        push.pushes.clear();
        push.push("{\"t\":128}");
        Intent start = new Intent(app, KeepAliveService.class).setAction("action.start.connect")
                .putExtra("server_url", "https://ws.cloudbox.example/long_connection")
                .putExtra("session", "stubsession");
        ServiceController<KeepAliveService> service =
                Robolectric.buildService(KeepAliveService.class, start).create().startCommand(0, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(sent(app, "com.melverel.box.long.connection.create"));
        // Up to 500 real sleeps of 10 ms give about five seconds for the push to arrive from the
        // service's own thread.
        for (int i = 0; i < 500 && !sent(app, "com.melverel.box.login.loginactive.logout"); i++) Thread.sleep(10);
        assertTrue(sent(app, "com.melverel.box.long.connection.status.success"));
        assertTrue(sent(app, "com.melverel.box.login.loginactive.logout"));
        // The service is destroyed and the queue cleared, so later tests do not receive this push.
        service.destroy();
        push.pushes.clear();
    }
}
