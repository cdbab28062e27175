package com.melverel.box.leanback.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;

import android.app.Activity;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.index.ModuleType;
import app.index.ViewOptions;
import stub.TestApp;

/** Reordering the top-tab home's modules: UP and DOWN move the checked module one slot, OK on Save returns the order. */
@RunWith(RobolectricTestRunner.class)
public class CustomNavigationActivityTest {

    @Test
    public void moveAndSave() {
        TestApp.login();
        CustomNavigationActivity a = Robolectric.buildActivity(CustomNavigationActivity.class).setup().get();
        // the first module starts checked: UP leaves it first, DOWN moves it past the next one
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // OK presses the focused button
        a.findViewById(R.id.tv_button_save_settings).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<ViewOptions> order = JSON.parseArray(shadowOf(a).getResultIntent().getStringExtra("index_navigation_json_string"), ViewOptions.class);
        assertEquals(ModuleType.RECENT.titleRes, order.get(0).mode);
        assertEquals(ModuleType.SEARCH.titleRes, order.get(1).mode);
        assertEquals(7, order.size());
        assertTrue(a.isFinishing());
    }
}
