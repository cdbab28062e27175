package com.melverel.box.leanback;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.diskfile.ui.FileTabFragment;
import stub.TestApp;

/** Leanback home: the menu bar with its modules, the file module page, and the VIP price from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void menuFilesAndPrice() throws Exception {
        TestApp.server();
        TestApp.login();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 200 && !shown.toString().contains("a day"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            shown.setLength(0);
            texts(a.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.toString().contains("[Files]"));
        assertTrue(shown.toString(), shown.toString().contains("a day"));
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof FileTabFragment);
    }
}
