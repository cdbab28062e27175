package com.melverel.box.androidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;
import static stub.TestApp.started;
import static stub.TestApp.texts;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.TestApp;

/** Five-grid home in its tab-host wrapper: its cards show, focus starts on Files, OK opens the files. */
@RunWith(RobolectricTestRunner.class)
public class FiveGridMainActivityTest {

    @Test
    public void wrapperHostsGridAndCardOpensFiles() {
        TestApp.login();
        MainBossActivity boss = Robolectric.buildActivity(MainBossActivity.class).setup().get();
        TabHost tabs = boss.findViewById(android.R.id.tabhost);
        assertEquals("five_grid", tabs.getCurrentTabTag());

        // the tab's screen, started from the tab's intent as the system does inside the wrapper
        Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        FiveGridMainActivity a = Robolectric.buildActivity(FiveGridMainActivity.class, tab).setup().get();
        waitFor(() -> a.findViewById(R.id.five_grid_file).isFocused());
        assertTrue(texts(a.getWindow().getDecorView()).contains("Files"));
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        started(a, DiskFileActivity.class);
    }
}
