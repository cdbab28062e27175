package com.melverel.box.diskfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.FilesApi;
import stub.StubServer;
import stub.TestApp;

/** The folder browser's shortcut row: the user's shortcut folders, by name and id, in the server's order. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutLoaderTest {

    @Test
    public void loadsTheShortcutFolders() {
        StubServer server = TestApp.server();
        TestApp.login();
        List<String> got = new ArrayList<>();
        ShortcutLoader.loadDefault(new ShortcutLoader.Callback() {
            @Override
            public void onLoaded(List<ShortcutItem> items) {
                for (ShortcutItem i : items) got.add(i.getName() + "=" + i.getId());
            }

            @Override
            public void onError(String error) {
                got.add("error " + error);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals("Movies=" + FilesApi.shortcuts.get(0) + ",Music=" + FilesApi.shortcuts.get(1), String.join(",", got));
        assertEquals("115", server.last("/category/shortcut").param("limit"));
    }
}
