package com.melverel.box.leanback.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stub.StubData;
import stub.StubServer;
import stub.TestApp;

/** The leanback folder browser lists the root; the favourites screen lists the starred files. */
@RunWith(RobolectricTestRunner.class)
public class LeanuiDiskFileActivityTest {

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rootAndFavourites() {
        StubServer server = TestApp.server();
        TestApp.login();
        LeanuiDiskFileActivity a = Robolectric.buildActivity(LeanuiDiskFileActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        StubData.Node beach = null;
        for (StubData.Node n : server.data.nodes.values()) if (n.name.equals("Beach.jpg")) beach = n;
        beach.starred = true;
        try {
            FavDirActivity f = Robolectric.buildActivity(FavDirActivity.class).setup().get();
            RecyclerView favs = f.findViewById(R.id.list);
            waitFor(() -> favs.getAdapter() != null && favs.getAdapter().getItemCount() == 1);
            assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/files") && "1".equals(r.param("star"))));
        } finally {
            beach.starred = false;
        }
    }
}
