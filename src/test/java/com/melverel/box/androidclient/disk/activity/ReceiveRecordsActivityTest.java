/*
 * Exercises the received-files list against the stub server. receive() fills the static
 * OtherHomesApi.receives list that the stub serves. start() opens the activity and waits for a
 * given number of rows, and row() builds a row view straight from the adapter. The tests cover
 * opening a folder or a photo record, a record whose file was deleted, loading a second page from
 * the last row, long-press select mode with Back, and the toast when no server answers. setUp logs
 * in and collects the stub jpg and png files used as record contents.
 */
package com.melverel.box.androidclient.disk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.adapter.ReceiveRecordsAdapter;
import com.melverel.box.androidclient.photogallery.PhotoSlideShowActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.OtherHomesApi;
import stub.StubData;
import stub.StubServer;
import stub.TestApp;

/** The old received-files list: pages of receive records, opened and checked. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveRecordsActivityTest {

    private StubServer server;
    private List<StubData.Node> photos;

    /** n records of one photo each, newest first */
    private void receive(int n) {
        // receives is static and shared across tests, so it is cleared before it is refilled.
        OtherHomesApi.receives.clear();
        for (int i = 0; i < n; i++) {
            // Ids count down from 900 and times step back one hour, so the list is newest first:
            // with n = 3 the ids are 900, 899 and 898, and the times are 1700000000, 1699996400
            // and 1699992800.
            OtherHomesApi.Receive r = new OtherHomesApi.Receive(String.valueOf(900 - i), 1700000000L - i * 3600L);
            // i modulo the photo count reuses the photos in turn when n exceeds their number.
            r.fileIds.add(photos.get(i % photos.size()).id);
            OtherHomesApi.receives.add(r);
        }
    }

    private ReceiveRecordsActivity start(int rows) {
        ReceiveRecordsActivity activity = Robolectric.buildActivity(ReceiveRecordsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Rows arrive asynchronously, so the adapter count is polled until it reaches the expected
        // number.
        waitFor(25, () -> list.getAdapter().getCount() == rows);
        return activity;
    }

    private static View row(ReceiveRecordsActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // Each call asks the adapter for a new view of that position, so any state checked on the
        // row reflects what the adapter holds at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
        photos = server.data.filesOfType("jpg", "png");
    }

    @Test
    public void recordsOpenTheirFolderOrFile() {
        StubData.Node folder = server.data.nodes.get(photos.get(0).parentId);
        receive(1);
        // Id 901 and a time one hour after the newest record make the folder record the newest,
        // matching its insertion at index 0.
        OtherHomesApi.Receive folderRecord = new OtherHomesApi.Receive("901", 1700003600L);
        folderRecord.fileIds.add(folder.id);
        OtherHomesApi.receives.add(0, folderRecord);
        ReceiveRecordsActivity activity = start(2);

        View first = row(activity, 0);
        assertEquals(folder.name, ((TextView) first.findViewById(R.id.filename)).getText().toString());
        first.performClick();
        Intent next = started(activity, DiskFileActivity.class);
        // The folder is opened by its id in to_cid, with its name passed along.
        assertEquals(folder.id, next.getStringExtra("to_cid"));
        assertEquals(folder.name, next.getStringExtra("name"));

        row(activity, 1).performClick();
        // The photo record opens the slideshow instead of the folder browser.
        started(activity, PhotoSlideShowActivity.class);
    }

    @Test
    public void aFileThatIsGoneIsNotOpened() {
        receive(1);
        // The deleted flag is reset in finally, so the change to the shared stub node does not
        // outlive this test even when an assertion fails.
        photos.get(0).deleted = true;
        try {
            ReceiveRecordsActivity activity = start(1);
            row(activity, 0).performClick();
            assertEquals("文件不存在，你已转移或删除", ShadowToast.getTextOfLatestToast());
            // Only the toast follows; no activity is started.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        } finally {
            photos.get(0).deleted = false;
        }
    }

    @Test
    public void theLastRowLoadsTheNextPage() {
        // 45 records against 40 first rows means a first page of 40 followed by a second page of
        // 5.
        receive(45);
        ReceiveRecordsActivity activity = start(40);
        // Asking the adapter for the last row, position 39, is what should load the next page; the
        // returned view is not used.
        row(activity, 39);
        ListView list = activity.findViewById(R.id.list);
        waitFor(25, () -> list.getAdapter().getCount() == 45);
        ReceiveRecordsAdapter adapter = (ReceiveRecordsAdapter) list.getAdapter();
        // The two merged pages keep the server order, with no gap or repeat at the page boundary.
        for (int i = 0; i < 45; i++) {
            assertEquals(OtherHomesApi.receives.get(i).logId, adapter.getRecord(i).getLogId());
        }
    }

    @Test
    public void aLongPressStartsSelectModeThatBackKeepsOpen() {
        receive(3);
        ReceiveRecordsActivity activity = start(3);
        ReceiveRecordsAdapter adapter = (ReceiveRecordsAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter();
        row(activity, 0).performLongClick();
        // In select mode a click toggles a row's selection instead of opening its record, so
        // nothing is started.
        row(activity, 2).performClick();
        assertTrue(adapter.isSelectMode());
        assertTrue(row(activity, 2).isActivated());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Back does not leave the screen and does not clear the selection: the two clicks that
        // follow deselect rows 0 and 2, and with nothing left selected, select mode ends and Back
        // finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        row(activity, 0).performClick();
        row(activity, 2).performClick();
        assertFalse(adapter.isSelectMode());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noServerShowsWhy() {
        receive(1);
        // The client is pointed at port 1 on the local host, where no server answers, so the load
        // fails and the network toast is expected.
        System.setProperty("box.server", "http://127.0.0.1:1");
        try {
            ReceiveRecordsActivity activity = Robolectric.buildActivity(ReceiveRecordsActivity.class).setup().get();
            waitFor(25, () -> activity.getString(R.string.network_issue_need_check).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestApp.server();
        }
    }
}
