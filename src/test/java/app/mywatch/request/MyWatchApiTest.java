/*
 * Drives the my-watch client against the stub server, collecting each handler reply under its
 * message code. One test loads the four home lists, marks a film watched with updateWatchTime, and
 * sees the not-watched list shrink. The other reads a file's play position before and after the
 * stub's shared playTimes map holds one. Both change static stub state and put it back at the end.
 */
package app.mywatch.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.waitFor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melverel.box.androidclient.mywatch.model.MyWatchModels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stub.MyWatchApi;
import stub.StubServer;
import stub.TestApp;

/** The my-watch client: the four home lists arrive under their own codes; play positions and watch marks. */
@RunWith(RobolectricTestRunner.class)
public class MyWatchApiTest {

    /**
     * Keyed by message code, so a later reply with the same code overwrites the earlier one.
     */
    private final Map<Integer, Object> replies = new HashMap<>();
    /**
     * Returning true marks each message as handled by this callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        replies.put(msg.what, msg.obj);
        return true;
    });

    @Before
    public void setUp() {
        TestApp.login();
    }

    private int count(int what) {
        // Assumes the reply object under this code is a list response.
        return ((MyWatchModels.MyWatchResponse<MyWatchModels.ListData>) replies.get(what)).getData().getList().size();
    }

    @Test
    public void homeListsAndWatchMarks() {
        // The client under test is written fully qualified because the imported MyWatchApi is the
        // stub's class of the same name.
        app.mywatch.request.MyWatchApi api = new app.mywatch.request.MyWatchApi(handler, null);
        api.loadHomeLists();
        // One reply per home list, under codes 150000001 to 150000004.
        waitFor(() -> replies.size() == 4);
        assertEquals(1, count(150000001)); // recently watched
        assertEquals(1, count(150000002)); // collections
        assertEquals(2, count(150000003)); // recently added
        assertEquals(1, count(150000004)); // not watched yet

        // watching the other film takes it off "not watched"
        int trip = MyWatchApi.items.get(1).id;
        // Marks the stub's second item watched; its reply arrives under 150000009.
        api.updateWatchTime(trip, MyWatchApi.items.get(1).files.get(0));
        waitFor(() -> replies.containsKey(150000009));
        // Dropping the old replies lets the wait below see only the fresh list.
        replies.clear();
        api.loadList("not_watched", 0, 15);
        waitFor(() -> replies.containsKey(150000004));
        assertEquals(0, count(150000004));
        // Resets the stub's static item so other tests see it unwatched again.
        MyWatchApi.items.get(1).visited = MyWatchApi.items.get(1).watched = 0;
    }

    @Test
    public void playPositionIsZeroWithoutHistory() {
        StubServer server = TestApp.server();
        app.mywatch.request.MyWatchApi api = new app.mywatch.request.MyWatchApi(handler, null);
        String pc = server.data.filesOfType("mp4").get(0).pickCode;
        // −1 marks "no answer yet", since any reported time is 0 or more.
        AtomicInteger time = new AtomicInteger(-1);
        api.fetchPlayHistoryTime(pc, time::set);
        waitFor(() -> time.get() >= 0);
        assertEquals(0, time.get());

        MyWatchApi.playTimes.put(pc, 95);
        time.set(-1);
        api.fetchPlayHistoryTime(pc, time::set);
        waitFor(() -> time.get() >= 0);
        assertEquals(95, time.get());
        MyWatchApi.playTimes.remove(pc);
        // The position comes back through the callback only; no handler message is sent.
        assertFalse(replies.containsKey(150000009));
        assertTrue(server.last("/files/history").param("pick_code").equals(pc));
    }
}
