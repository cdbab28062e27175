/*
 * Drives the my-watch home screen under Robolectric against the stub server, signed in before each
 * test. The first test checks how many items each home section shows, follows the recent-add "see
 * all" bar to the list screen, and builds the detail screen directly from an intent. The second
 * test moves focus with D-pad keys and checks which screen each OK press starts. The expected
 * counts (2, 1, 1, 1) depend on the data the stub server serves, so changing that data changes
 * these numbers.
 */
package com.melverel.box.androidclient.mywatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.count;
import static stub.TestApp.key;
import static stub.TestApp.open;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.MyWatchApi;
import stub.StubServer;
import stub.TestApp;

/** My watch: the home sections fill from the library, "see all" opens the section list, an item opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class MyWatchHomeActivityTest {

    /**
     * Stub server used by both tests. setUp reassigns it before each test, so the requests that
     * server.last reads belong to the current test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        // Both activities are built only after this login, so every test starts signed in against
        // the stub.
        TestApp.login();
    }

    @Test
    public void homeSectionsListAndDetail() {
        MyWatchHomeActivity home = Robolectric.buildActivity(MyWatchHomeActivity.class).setup().get();
        // The home screen fills its lists later, so the test polls until the recent-add list
        // exists and holds two items. The other sections are then read without waiting.
        waitFor(() -> home.findViewById(R.id.rv_recent_add) != null && count(home.findViewById(R.id.rv_recent_add)) == 2);
        RecyclerView recent = home.findViewById(R.id.rv_recent_watch);
        assertEquals(1, count(recent));
        // not watched: only the film nobody opened yet
        RecyclerView notWatched = home.findViewById(R.id.rv_not_watched);
        assertEquals(1, count(notWatched));
        // a title keeps to two lines
        assertEquals(2, ((TextView) notWatched.getChildAt(0).findViewById(R.id.tv_video_title)).getMaxLines());
        assertEquals(1, count(home.findViewById(R.id.rv_collections)));

        // Clicking the recent-add bar starts the list screen. open is given the home activity and
        // the expected class and returns that screen for inspection.
        home.findViewById(R.id.title_bar_recent_add).performClick();
        MyWatchListActivity listScreen = open(home, MyWatchListActivity.class);
        RecyclerView grid = listScreen.findViewById(R.id.recycler_view);
        waitFor(() -> count(grid) == 2);
        assertEquals(2, ((TextView) grid.getChildAt(1).findViewById(R.id.tv_title)).getMaxLines());
        // The list screen's request to /multimedia/watch must carry sort=1. server.last reads the
        // latest recorded request to that path.
        assertEquals("1", server.last("/multimedia/watch").param("sort"));

        // The detail screen is built straight from an intent rather than by a click. It uses the
        // id of the third stub item (index 2) under the multimedia_id extra.
        Intent detail = new Intent(home, MyWatchDetailActivity.class).putExtra("multimedia_id", MyWatchApi.items.get(2).id);
        MyWatchDetailActivity screen = Robolectric.buildActivity(MyWatchDetailActivity.class, detail).setup().get();
        TextView title = screen.findViewById(R.id.nav_title);
        // The title and the file rows both load asynchronously, so each is polled. The files tab
        // label must then mention the file count 2.
        waitFor(() -> "All videos".contentEquals(title.getText()));
        waitFor(() -> count(screen.findViewById(R.id.files_recycler_view)) == 2);
        assertTrue(((TextView) screen.findViewById(R.id.tab_files)).getText().toString().contains("2"));
    }

    /** By keys: down and up go between the sections' items and "see all" bars; OK on an item opens its detail, on a bar its list. */
    @Test
    public void keysMoveBetweenSections() {
        MyWatchHomeActivity home = Robolectric.buildActivity(MyWatchHomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.rv_recent_add) != null && count(home.findViewById(R.id.rv_recent_add)) == 2);
        RecyclerView recent = home.findViewById(R.id.rv_recent_watch);
        RecyclerView collections = home.findViewById(R.id.rv_collections);
        // the screen settles: its delayed focus requests put the focus on the first item
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(recent.getChildAt(0).isFocused());

        // Focus path traced by the next keys: first recent item, DOWN to the collections bar, DOWN
        // to the first collection item, DOWN to the recent-add bar, then UP back to the collection
        // item.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.findViewById(R.id.title_bar_collections).isFocused());
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(collections.getChildAt(0).isFocused());
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.findViewById(R.id.title_bar_recent_add).isFocused());
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(collections.getChildAt(0).isFocused());
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        // OK on the collection item must start the detail screen with the third stub item's id.
        // The default of -1 is returned when the extra is missing and would fail the comparison.
        assertEquals(MyWatchApi.items.get(2).id, started(home, MyWatchDetailActivity.class).getIntExtra("multimedia_id", -1));

        // UP from the collection item reaches its own section bar. OK there starts the list screen
        // with list_type set to collection.
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(home.findViewById(R.id.title_bar_collections).isFocused());
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("collection", started(home, MyWatchListActivity.class).getStringExtra("list_type"));
    }
}
