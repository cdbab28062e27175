/*
 * Drives the family share screen against the stub server. It waits for the two rows of the default
 * tab, switches to tab 2 and expects a single own share, then to tab 1 and a single share from
 * others. Each switch is confirmed by both the type parameter of the latest /usershare/list
 * request and the row count, so a list left over from the previous tab cannot end the wait. Row
 * clicks check which activity starts and which share_id or cid reaches /usershare/filelist.
 */
package com.melverel.box.androidclient.obtazo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.count;
import static stub.TestApp.open;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.view.FileTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import stub.TestApp;

/** Family share: the tabs list all, others' and own shares; an own share opens in the folder browser, another's in the share browser. */
@RunWith(RobolectricTestRunner.class)
public class ObtaZoActivityTest {

    @Before
    public void setUp() {
        TestApp.login();
    }

    @Test
    public void sharesByTabAndOpening() {
        StubServer server = TestApp.server();
        ObtaZoActivity activity = Robolectric.buildActivity(ObtaZoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Two rows is the default tab's list, shown before any tab is chosen.
        waitFor(() -> count(list) == 2);

        FileTabView tabs = activity.findViewById(R.id.tab_view);
        tabs.setSelectedTab(2);
        waitFor(() -> "mine".equals(server.last("/usershare/list").param("type")) && count(list) == 1);
        // the own share opens in the folder browser at the shared folder
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The own share is checked only through its started intent, which carries the folder name
        // Photos in the name extra.
        Intent own = started(activity, DiskFileActivity.class);
        assertEquals("Photos", own.getStringExtra("name"));

        tabs.setSelectedTab(1);
        waitFor(() -> "others".equals(server.last("/usershare/list").param("type")) && count(list) == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The other user's share is opened as a live ShareFilesActivity so that its file rows can
        // be counted.
        ShareFilesActivity share = open(activity, ShareFilesActivity.class);
        RecyclerView files = share.findViewById(R.id.recycler_view);
        waitFor(() -> count(files) == 2);
        assertEquals("s2", server.last("/usershare/filelist").param("share_id"));
        // a subfolder opens its own rows
        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The subfolder opens another ShareFilesActivity on top of the first. Its request is
        // matched by the cid of the Trips node rather than by share id.
        ShareFilesActivity trips = open(share, ShareFilesActivity.class);
        RecyclerView tripFiles = trips.findViewById(R.id.recycler_view);
        waitFor(() -> count(tripFiles) == 1);
        assertEquals(TestApp.node("Trips").id, server.last("/usershare/filelist").param("cid"));
    }
}
