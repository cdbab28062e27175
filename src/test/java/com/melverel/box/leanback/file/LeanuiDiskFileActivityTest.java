package com.melverel.box.leanback.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.node;
import static stub.TestApp.waitFor;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubData;
import stub.StubServer;
import stub.TestApp;

/** The leanback folder browser lists the root; the favourites screen lists the starred files. */
@RunWith(RobolectricTestRunner.class)
public class LeanuiDiskFileActivityTest {

    @Test
    public void rootAndFavourites() {
        StubServer server = TestApp.server();
        TestApp.login();
        LeanuiDiskFileActivity a = Robolectric.buildActivity(LeanuiDiskFileActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        StubData.Node beach = node("Beach.jpg");
        beach.starred = true;
        try {
            FavDirActivity f = Robolectric.buildActivity(FavDirActivity.class).setup().get();
            RecyclerView favs = f.findViewById(R.id.list);
            waitFor(() -> favs.getAdapter() != null && favs.getAdapter().getItemCount() == 3);
            assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/files") && "1".equals(r.param("star"))));
        } finally {
            beach.starred = false;
        }
    }
}
