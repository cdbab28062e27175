package com.melverel.box.leanback;

import static org.junit.Assert.assertTrue;
import static stub.TestApp.texts;
import static stub.TestApp.waitFor;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.diskfile.ui.FileTabFragment;
import stub.TestApp;

/** Leanback home: the menu bar with its modules (as the server's TV settings allow), the file module page, and the VIP price from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void menuFilesAndPrice() throws Exception {
        TestApp.login();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).toString().contains("a day"));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("Files"));
        assertTrue(shown.toString(), shown.toString().contains("a day"));
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof FileTabFragment);
        // the TV settings from the server record music and recent data, so the bar offers both
        View bar = a.findViewById(com.melverel.box.androidclient.R.id.module_menu);
        waitFor(() -> texts(bar).contains(a.getString(com.melverel.box.androidclient.R.string.module_music))
                && texts(bar).contains(a.getString(com.melverel.box.androidclient.R.string.module_recent)));
    }
}
