/*
 * Drives a KeyRecyclerView with remote key events. The grid shows ten text tiles through a
 * PagedListDefault adapter and a 4-column GridLayoutManager, so positions run 0–3, 4–7 and 8–9.
 * press dispatches one ACTION_DOWN, idles the looper so focus and scrolling settle, and returns
 * whether the grid took the key. A false result at an edge means the key is left for the parents.
 */
package com.melverel.box.leanback.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.paging.PagedListDefault;
import com.melverel.box.leanback.viewbinder.BaseItemViewBinder;

/** Remote keys move the selection through a leanback grid (4 per row, 10 items). */
@RunWith(RobolectricTestRunner.class)
public class KeyRecyclerViewTest {
    private KeyRecyclerView grid;
    private PagedListDefault adapter;

    /** a tile binder as the leanback lists write them */
    static class TileBinder extends BaseItemViewBinder<String, TileBinder.Tile> {
        TileBinder(RecyclerView list) {
            super(null, list);
        }

        class Tile extends BaseItemViewBinder<String, Tile>.BaseItemViewHolder {
            Tile(TextView view) {
                super(view);
            }
        }

        @NonNull
        @Override
        protected Tile onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            TextView tile = new TextView(parent.getContext());
            // Must be focusable: the test expects the selected tile to hold focus.
            tile.setFocusable(true);
            tile.setLayoutParams(new RecyclerView.LayoutParams(60, 40));
            return new Tile(tile);
        }

        @Override
        protected void onBindViewHolder(@NonNull Tile holder, @NonNull String item) {
            ((TextView) holder.itemView).setText(item);
            bindSelection(holder, item);
        }
    }

    /**
     * Counts the attached children that are marked selected. A result of 1 shows the tile the
     * selection left was cleared.
     */
    private int selectedTiles() {
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).isSelected()) n++;
        return n;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new KeyRecyclerView(activity, null);
        adapter = new PagedListDefault();
        adapter.registerBinder(String.class, new TileBinder(grid));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) items.add("file " + i);
        adapter.setItems(items);
        // the adapter goes in first: the layout manager reads it
        grid.setAdapter(adapter);
        // Four columns over ten items give rows of 4, 4 and 2.
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        // Three rows of 40 px and four columns of 60 px fit in 400 by 400, so every item has an
        // attached child.
        activity.setContentView(grid, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean press(int keyCode) {
        boolean handled = grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void arrowsMoveBetweenRowsAndColumnsAndStopAtTheEdges() {
        // From position 0, LEFT and UP have no target, so the grid returns false.
        assertFalse(press(KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(press(KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, grid.getSelectPosition());
        // DOWN adds one row of four: position 1 becomes 5.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(5, grid.getSelectPosition());
        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT));
        // RIGHT gives 6. DOWN would give 6 + 4 = 10, past the last index 9, so the selection is
        // clamped to 9.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN));
        // the last row holds only items 8 and 9: DOWN from column 2 lands on the last item
        assertEquals(9, grid.getSelectPosition());
        assertEquals("file 9", ((TextView) grid.getSelectView()).getText().toString());
        // the focused tile is the one selected tile
        assertTrue(grid.getSelectView().isFocused());
        assertEquals(1, selectedTiles());
        // Item 9 ends both the last row and the list, so DOWN and RIGHT are not taken.
        assertFalse(press(KeyEvent.KEYCODE_DPAD_DOWN));
        assertFalse(press(KeyEvent.KEYCODE_DPAD_RIGHT));
        // UP from 9 subtracts a row: 9 − 4 = 5.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(5, grid.getSelectPosition());
    }

    @Test
    public void backReturnsToTheFirstItemThenPassesOn() {
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5, grid.getSelectPosition());
        // BACK away from item 0 is taken and moves the selection to 0. The second BACK, already at
        // 0, is not taken.
        assertTrue(grid.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), false));
        assertEquals(0, grid.getSelectPosition());
        assertFalse(grid.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), false));
    }
}
