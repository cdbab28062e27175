/*
 * Tests PagedAdapter with a Page request that adds 10 names per loadPage call and counts the
 * calls. setUp loads the first page, so each test starts with 10 items and one call.
 * onPageSelected is expected to ask for more only near the end of the list and only while a
 * network is active. handleMessage2 is fed message 10000005 carrying a request, and only the
 * adapter's current request may reach the listener and reset the selection.
 */
package app.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;

import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.PagedFileRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.MessageHost;
import callbacks.LoadListener;
import stub.TestApp;

/** A paged file list asks for its next page when the selection nears the end, and shows only its own request's result. */
@RunWith(RobolectricTestRunner.class)
public class PagedAdapterTest {
    /**
     * One entry per onLoaded call: "current" when the loaded request is the adapter's own.
     */
    private final List<String> loaded = new ArrayList<>();
    private Context context;
    private PagedAdapter<Page> adapter;

    /** a file list that serves 10 names per page */
    static class Page extends PagedFileRequest<Object, String> {
        /**
         * Counts loadPage calls; setUp's loadNext already makes it 1.
         */
        int pagesAsked;

        Page(MessageHost owner) {
            super(null, owner);
        }

        @Override
        public void loadPage(int pageSize) {
            pagesAsked++;
            // Names follow the list size, so the first page is f0–f9 and the second f10–f19.
            for (int i = 0; i < 10; i++) items.add("f" + items.size());
        }

        @Override
        public void handleMessage2(Message msg) {
        }
    }

    /**
     * The adapter's host ignores every message; the test feeds handleMessage2 directly.
     */
    private final MessageHost screen = TestApp.host(msg -> { });

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        adapter = new PagedAdapter<>(context, screen);
        // The adapter is the request's owner, since the adapter is itself a MessageHost.
        adapter.setRequest(new Page(adapter));
        adapter.getRequest().loadNext();
        adapter.setListener(new LoadListener() {
            @Override public void onStart() { }
            @Override public void onLoaded(PagedFileRequest request) { loaded.add(request == adapter.getRequest() ? "current" : "other"); }
            @Override public void onError(String reason) { }
            @Override public void onCancel2() { }
            @Override public void onResponse(int errorCode, BaseResult result, String message) { }
            @Override public void onFinish() { }
        });
    }

    @Test
    public void selectionNearTheEndLoadsTheNextPageWhenOnline() {
        // Position 2 of 10 is not near the end: the count stays at setUp's 1.
        adapter.onPageSelected(2);
        assertEquals(1, adapter.getRequest().pagesAsked);
        // Position 5 of 10 is near enough: a second page brings the list to 20.
        adapter.onPageSelected(5);
        assertEquals(2, adapter.getRequest().pagesAsked);
        assertEquals(20, adapter.getCount());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, so even the last position (19) must not load.
        shadowOf(cm).setActiveNetworkInfo(null);
        adapter.onPageSelected(19);
        assertEquals(2, adapter.getRequest().pagesAsked);
    }

    @Test
    public void onlyTheCurrentRequestsResultIsShown() {
        Page old = adapter.getRequest();
        adapter.setRequest(new Page(adapter));
        adapter.setPage(7);
        // A result for the replaced request: no onLoaded and the selection stays at 7.
        adapter.handleMessage2(Message.obtain(null, 10000005, old));
        assertEquals(0, loaded.size());
        assertEquals(7, adapter.getPage());

        // the new folder has fewer entries than the old selection: the selection goes back to the top
        adapter.getRequest().loadNext();
        // Page 12 is past the 10 entries now held.
        adapter.setPage(12);
        adapter.handleMessage2(Message.obtain(null, 10000005, adapter.getRequest()));
        assertEquals(List.of("current"), loaded);
        assertEquals(0, adapter.getPage());
        // The item comes from the new request's list.
        assertEquals("f3", adapter.getItem(3));
    }
}
