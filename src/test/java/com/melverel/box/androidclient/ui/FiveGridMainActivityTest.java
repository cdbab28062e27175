package com.melverel.box.androidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.melverel.box.androidclient.disk.activity.DiskFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.TestApp;

/** Five-grid home in its tab-host wrapper; OK on the focused card opens the files. */
@RunWith(RobolectricTestRunner.class)
public class FiveGridMainActivityTest {

    @Test
    public void wrapperHostsGridAndCardOpensFiles() {
        TestApp.login();
        MainBossActivity boss = Robolectric.buildActivity(MainBossActivity.class).setup().get();
        TabHost tabs = boss.findViewById(android.R.id.tabhost);
        assertEquals("five_grid", tabs.getCurrentTabTag());

        FiveGridMainActivity a = Robolectric.buildActivity(FiveGridMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent opened = started(a, DiskFileActivity.class);
    }
}
