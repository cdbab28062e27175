/*
 * Drives a tab host over a four-column grid of 12 files with D-pad key events, then checks
 * selection, tab focus and reload counts. Names serves one page and counts loads, Tile draws each
 * name as a focusable cell, GridPage wires both into a PagedAdapter, and Host holds GridPage as
 * its only tab. press() sends each key through the host and runs the main looper.
 */
package app.disk.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.PagedFileRequest;
import com.melverel.box.leanback.view.KeyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.list.PagedAdapter;
import app.module.ModuleType;
import app.ui.MessageHost;
import me.drakeet.multitype.ItemViewBinder;

/** A tab host over a file grid: UP climbs the grid and only from its top row goes to the tabs; OK there reloads; DOWN comes back. */
@RunWith(RobolectricTestRunner.class)
public class BaseTabFragmentTest {

    /** 12 file names, all on one page */
    static class Names extends PagedFileRequest<Object, String> {
        /**
         * Counts loadPage calls; the first comes from initViews, and each reload adds one.
         */
        int pagesAsked;

        Names(MessageHost owner) {
            super(null, owner);
        }

        @Override
        public void loadPage(int pageSize) {
            pagesAsked++;
            // All 12 names come in one page with hasMore false, so no further page is asked for.
            for (int i = 0; i < 12; i++) items.add("file " + i);
            hasMore = false;
            setErrorInfo(0, null);
            notifyResult(10000005);
        }

        @Override
        public void handleMessage2(Message msg) {
        }
    }

    static class Tile extends ItemViewBinder<String, RecyclerView.ViewHolder> {
        @NonNull
        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            TextView tile = new TextView(parent.getContext());
            // Cells must be focusable so D-pad moves can select them.
            tile.setFocusable(true);
            // Fixed 60x40 cells keep every item small, so the 12 cells lay out as three rows of
            // four.
            tile.setLayoutParams(new RecyclerView.LayoutParams(60, 40));
            return new RecyclerView.ViewHolder(tile) {
            };
        }

        @Override
        protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull String item) {
            ((TextView) holder.itemView).setText(item);
        }
    }

    public static class GridPage extends BaseFilePagerFragment<PagedAdapter<Names>, KeyRecyclerView> {
        public GridPage() {
            super(R.layout.frag_of_home_diskfile);
        }

        @Override
        protected void initViews(View view) {
            adapter = new PagedAdapter<>(getContext(), this);
            adapter.setRequest(new Names(adapter));
            // Loads before the binder is registered, so the items are present when the grid first
            // lays out.
            adapter.getRequest().loadNext();
            adapter.registerBinder(String.class, new Tile());
            // Four columns put positions 0 to 3 in the top row, 4 to 7 in the second and 8 to 11
            // in the third.
            layoutManager = new GridLayoutManager(getContext(), 4);
        }

        @Override
        public boolean performEnterAction() {
            // OK on the tabs reaches this reload, which asks Names for its page again.
            return reloadIfNetworkAvailable();
        }

        @Override
        public void onItemClick(int position, View v) {
        }
    }

    public static class Host extends BaseTabFragment {
        public Host() {
            // The module type and container layout come from the app; the test depends only on the
            // single page added below.
            super(ModuleType.SETTING, R.layout.frag_of_viewpager_container);
        }

        @Override
        protected void initPages() {
            pagerAdapter.addFragment(new GridPage());
        }
    }

    private Host host;

    private void press(int keyCode) {
        // Only key-down events are sent; the second argument is false for every press.
        host.onKey2(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode), false);
        // Runs focus and selection work that the key handling posts to the main looper, so the
        // assertions see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upLeavesTheGridOnlyFromItsTopRow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        // Lets the first load and layout finish before any key is sent.
        shadowOf(Looper.getMainLooper()).idle();
        GridPage page = (GridPage) host.getCurrentFragment();

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Each DOWN moves one row of four: 0, 4, 8.
        assertEquals(8, page.listView.getSelectPosition());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(host.isTabFocused());
        // UP from row three only moves up one row, and the tabs keep no focus.
        assertEquals(4, page.listView.getSelectPosition());
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_UP);
        // The first UP reaches position 0 in the top row, and only the second one leaves the grid
        // for the tabs.
        assertTrue(host.isTabFocused());

        // OK on the tabs reloads the list
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Two loads but still 12 items, so the reload replaces the list rather than appending to
        // it.
        assertEquals(2, page.adapter.getRequest().pagesAsked);
        assertEquals(12, page.adapter.getCount());

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(host.isTabFocused());
        // DOWN from the tabs returns to position 0, not to the cell that was selected before.
        assertEquals(0, page.listView.getSelectPosition());
    }
}
