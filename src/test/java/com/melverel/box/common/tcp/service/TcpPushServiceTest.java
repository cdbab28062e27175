package com.melverel.box.common.tcp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.waitFor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melverel.box.androidclient.DiskApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import push.core.PushManager;
import stub.PushApi;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class TcpPushServiceTest {

    private Application app;
    private PushApi push;
    private ServiceController<TcpPushService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer server = TestApp.server();
        TestApp.login();
        push = PushApi.of(server);
        push.pushes.clear();
        push.frames.clear();
        // the service runs as PushManager starts it
        PushManager.getInstance().start();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TcpPushService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(TcpPushService.class, start).create().startCommand(0, 1);
        waitFor(() -> push.hasClient() && push.frames.contains("sync 0"));
    }

    @After
    public void tearDown() {
        PushManager.getInstance().stop();
        service.destroy();
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) out.add(i);
        }
        return out;
    }

    @Test
    public void settingsPushReachesTheHomesAsBroadcast() throws Exception {
        push.push("{\"t\":127,\"video_play_mode\":2,\"video_progress_bar\":0,\"prav_tv_channels_1\":\"{\\\"music\\\":false}\"}");
        waitFor(() -> !broadcasts("com.melverel.box.login.function.update").isEmpty());

        Intent update = broadcasts("com.melverel.box.login.function.update").get(0);
        assertEquals(2, update.getIntExtra("video_play_mode", -1));
        assertEquals(0, update.getIntExtra("video_progress_bar", -1));
        assertEquals("{\"music\":false}", update.getStringExtra("tvchannels"));
    }

    @Test
    public void pushesArrivingTogetherAreSyncedOnceEachAndTheLastIdIsKept() throws Exception {
        push.push("{\"t\":128}");
        push.push("{\"t\":149}");
        String last = push.push("{\"t\":128}");
        waitFor(() -> broadcasts("com.melverel.box.login.loginactive.logout").size() >= 3
                && last.equals(PushManager.getInstance().getPushId()));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, broadcasts("com.melverel.box.login.loginactive.logout").size());
        String saved = DiskApplication.getInstance().getPreferences("setting", Context.MODE_PRIVATE)
                .getString("100001_tcp_sync_id", null);
        assertEquals(last, saved);
    }
}
