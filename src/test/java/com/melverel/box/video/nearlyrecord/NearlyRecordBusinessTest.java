/*
 * NearlyRecordBusiness reports each request through ResultCallback as a "what" code and an object.
 * The callback queues these as pairs. take waits up to 10 s for the next pair, fails if none
 * comes, and checks the code before returning the object. Calls are made one at a time, so each
 * take pairs with the call just before it. The test clears the stub history and saves two
 * positions. It then lists, deletes the newest, lists again, deletes all and lists a last time.
 */
package com.melverel.box.video.nearlyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.node;

import com.melverel.box.base.json.BaseJson;
import com.melverel.box.diskfile.FileTab;
import com.melverel.box.diskfile.SearchFileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import callback.ResultCallback;
import stub.StubData;
import stub.StubServer;
import stub.TestApp;
import stub.VideoApi;

/** Watch history: positions saved while watching, then listed newest first, deleted, cleared. */
@RunWith(RobolectricTestRunner.class)
public class NearlyRecordBusinessTest {
    /**
     * The blocking queue carries results from the callback's thread to the test thread.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    private Object take(int what) throws InterruptedException {
        Object[] r = results.poll(10, TimeUnit.SECONDS);
        // poll returns null on timeout, which becomes a failure naming the expected code.
        if (r == null) throw new AssertionError("no result " + what);
        assertEquals(what, r[0]);
        return r[1];
    }

    @Test
    public void historyIsSavedListedNewestFirstDeletedAndCleared() throws Exception {
        StubServer s = TestApp.server();
        TestApp.login();
        VideoApi.of(s).history.clear();
        NearlyRecordBusiness b = new NearlyRecordBusiness(new ResultCallback() {
            @Override
            public void onResult(int what, Object obj) {
                results.add(new Object[]{what, obj});
            }
        });
        StubData.Node trip = node("Trip.mp4"), concert = node("Concert.mkv");

        // Trip is saved at 65 s with false; Concert at 30 s with true, which the listing shows as
        // isPlayedEnd.
        b.updateRecord(SearchFileType.VIDEO, trip.pickCode, 65, false, null);
        assertTrue(((BaseJson) take(120000022)).isState());
        b.updateRecord(SearchFileType.VIDEO, concert.pickCode, 30, true, null);
        assertTrue(((BaseJson) take(120000022)).isState());

        b.loadNearlyRecords(FileTab.LOOKED, 0, 20, null);
        NearlyRecordList list = (NearlyRecordList) take(120000013);
        assertEquals(2, list.getCount());
        // Concert was saved last, so it comes first, and Trip follows with its 65 s.
        NearlyRecord newest = list.getRecords().get(0);
        assertEquals(concert.pickCode, newest.getPickCode());
        assertTrue(newest.isPlayedEnd());
        assertEquals(65, list.getRecords().get(1).currentTime);
        assertFalse(list.getRecords().get(1).isPlayedEnd());

        // A record is deleted by getId2, and the next listing has one record left.
        b.deleteRecord(newest.getId2(), null);
        assertTrue(((BaseJson) take(120000010)).isState());
        b.loadNearlyRecords(FileTab.LOOKED, 0, 20, null);
        assertEquals(1, ((NearlyRecordList) take(120000013)).getCount());

        // deleteAll for the LOOKED tab empties the history, so the listing counts 0.
        b.deleteAll(FileTab.LOOKED, null);
        assertTrue(((BaseJson) take(120000007)).isState());
        b.loadNearlyRecords(FileTab.LOOKED, 0, 20, null);
        assertEquals(0, ((NearlyRecordList) take(120000013)).getCount());
    }
}
