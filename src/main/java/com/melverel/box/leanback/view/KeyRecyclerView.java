/*
 * Moves focus through a list or grid one item per remote-control key press, keeping the selected
 * index in the PagedListBase adapter's page instead of relying on Android's focus search.
 * dispatchKeyEvent and handleKeyEvent map keys through RemoteKeyMapper to FocusController, which
 * computes the target index for vertical or horizontal layouts and refuses a move at an edge.
 * selectItem focuses the target when its view is laid out; otherwise it scrolls and leaves
 * pendingPosition set, and the scroll listener retries once scrolling stops. The adapter must be
 * attached before setLayoutManager, which captures it along with the span count.
 */
package com.melverel.box.leanback.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.paging.PagedListBase;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import com.melverel.box.leanback.RemoteKeyMapper;

/**
 * 用于处理上下左右遥控器点击的 RecyclerView
 */
public class KeyRecyclerView extends RecyclerView {
    /**
     * The page this adapter holds is the selected index that every position check reads.
     */
    PagedListBase adapter;
    private OnItemSelectListener itemSelectListener;
    /**
     * Armed when a move lands on the top row, and consumed by the next move away from it, so the
     * back hint toast appears once per visit to the top.
     */
    private boolean backTipShown;
    private final FocusController focusController = new FocusController();
    /**
     * Index to select once scrolling goes idle, or -1 for none.
     */
    private int pendingPosition = -1;
    /**
     * When false, requestFocusIfEnabled does nothing. The same value is passed to
     * adapter.setEnabled.
     */
    private boolean focusedEnabled = true;

    public KeyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Succeeds only if the view at position is laid out. It then updates the page, notifies the
     * listener on a change, updates the back hint, and focuses and selects the view. Otherwise it
     * optionally scrolls toward the position and returns false, leaving callers to store a pending
     * position.
     */
    private boolean selectItem(int position, boolean scroll, boolean smooth) {
        View holder = getLayoutManager().findViewByPosition(position);
        if (holder != null) {
            final int fromPosition = adapter.getPage();
            adapter.setPage(position);
            if (fromPosition != position) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(fromPosition, position);
                }
                // The hint logic runs only for vertical layouts. Grids test the selected index;
                // single-span layouts test whether the list is scrolled to its top.
                if (!isHorizontalOrientation()) {
                    if (focusController.spanCount > 1) {
                        if (isFirstRow()) {
                            backTipShown = true;
                        } else {
                            if (backTipShown) {
                                ToastUtil.showMessageToast(getContext(), ResourceUtil.getString(com.melverel.box.androidclient.R.string.press_back_tip), ResourceUtil.getString(com.melverel.box.androidclient.R.string.press_back_tip));
                                backTipShown = false;
                            }
                        }
                    } else {
                        try {
                            // The cast needs a LinearLayoutManager. Any other manager is caught,
                            // and the hint is left unchanged.
                            if (((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() == 0 /*第一项*/) {
                                backTipShown = true;
                            } else {
                                if (backTipShown) {
                                    ToastUtil.showMessageToast(getContext(), ResourceUtil.getString(com.melverel.box.androidclient.R.string.press_back_tip), ResourceUtil.getString(com.melverel.box.androidclient.R.string.press_back_tip));
                                    backTipShown = false;
                                }
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            holder.requestFocus();
            holder.setSelected(true);
            // A direct success clears any pending retry, so a later idle scroll does not move the
            // selection back.
            pendingPosition = -1;
            return true;
        } else {
            if (scroll) {
                if (smooth) {
                    smoothScrollToPosition(position);
                } else {
                    scrollToPosition(position);
                }
            }
        }
        return false;
    }

    public void requestFocusIfEnabled() {
        if (focusedEnabled) {
            requestFocus();
        }
    }

    /**
     * With requestFocus set, this ignores the key and focuses item 0. Otherwise it routes keys the
     * way dispatchKeyEvent does, except for BACK: on the first key-down, if the selection is past
     * the first row (or, for one span, the list is scrolled away from its top), it jumps to item 0
     * and consumes the key.
     */
    public boolean handleKeyEvent(KeyEvent event, boolean requestFocus) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (requestFocus) {
            return focusController.focusFirst(down);
        }

        int keyCode = event.getKeyCode();
        RemoteKeyMapper.KeyAction keyBinding = RemoteKeyMapper.fromKeyCode(keyCode);

        switch (keyBinding) {
            case LEFT: {
                return focusController.moveLeft(down);
            }
            case RIGHT: {
                return focusController.moveRight(down);
            }
            case UP: {
                return focusController.moveUp(down);
            }
            case DOWN: {
                return focusController.moveDown(down);
            }
            case BACK: {
                // Only the first key-down counts, so holding BACK does not repeat the jump and the
                // key-up is not consumed.
                if (!down || event.getRepeatCount() != 0) {
                    return false;
                }

                if (focusController.spanCount > 1) {
                    if (!isFirstRow()) {
                        adapter.setPage(0);
                        // Because the page is already 0 when selectItem runs, selectItem sees no
                        // change and neither calls the listener nor touches the back hint. If item
                        // 0 is not laid out, the list only scrolls, with no pending retry.
                        selectItem(0, true, false);
                        return true;
                    }
                } else {
                    try {
                        if (((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() != 0) {
                            adapter.setPage(0);
                            selectItem(0, true, false);
                            return true;
                        }
                    } catch (ClassCastException ignored) {
                    }
                }
                return false;
            }

            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    public boolean isFirstColumn() {
        // Tests the column by index: with span 4, indices 0, 4 and 8 start their rows.
        return focusController.getCurrentPosition() % focusController.spanCount == 0;
    }

    public boolean isFirstRow() {
        int position = focusController.getCurrentPosition();
        Log.i("KeyRecyclerView", "isFirstRow position=" + position + " spanCount=" + focusController.spanCount);
        return position < focusController.spanCount;
    }

    public boolean isLastColumn() {
        // True at the end of a row or at the last item. With 10 items and span 4, index 3 ends a
        // row and index 9 ends the data, so RIGHT stops at both.
        int index = focusController.getCurrentPosition() + 1;
        return index >= getAdapter().getItemCount() || index % focusController.spanCount == 0;
    }

    public boolean isLastRow() {
        // True on the row of the last item; with 10 items, span 4, positions 8 and 9. DOWN from 6
        // or 7 lands on the last item.
        return focusController.getCurrentPosition() / focusController.spanCount >= (getAdapter().getItemCount() - 1) / focusController.spanCount;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();
        RemoteKeyMapper.KeyAction keyBinding = RemoteKeyMapper.fromKeyCode(keyCode);

        switch (keyBinding) {
            case LEFT: {
                return focusController.moveLeft(down);
            }
            case RIGHT: {
                return focusController.moveRight(down);
            }
            case UP: {
                return focusController.moveUp(down);
            }
            case DOWN: {
                return focusController.moveDown(down);
            }
            case BACK: {
                return false;
            }
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Restores focus to the stored selection instead of letting RecyclerView pick a child, and
        // falls back to the default search when that view is not laid out. The adapter must be a
        // PagedListBase.
        int position = ((PagedListBase) getAdapter()).getPage();
        View holder = getLayoutManager().findViewByPosition(position);
        if (holder != null) {
            holder.setSelected(true);
            holder.requestFocus();
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public void setFocusedEnabled(boolean focusedEnabled) {
        this.focusedEnabled = focusedEnabled;
        // The field is null until setLayoutManager has captured an adapter; in that case only the
        // flag changes.
        if (adapter != null) {
            adapter.setEnabled(focusedEnabled);
        }
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // A GridLayoutManager supplies the span count; any other manager is treated as one item
        // per row.
        if (layout instanceof GridLayoutManager) {
            focusController.spanCount = ((GridLayoutManager) layout).getSpanCount();
        } else {
            focusController.spanCount = 1;
        }
        adapter = (PagedListBase) getAdapter();
        addOnScrollListener(scrollListener);
    }
    /**
     * In a horizontal grid the spans are rows, so FocusController swaps the meaning of the row
     * checks and the column checks.
     */
    private boolean isHorizontalOrientation() {
        return getLayoutManager() instanceof GridLayoutManager && ((GridLayoutManager) getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Retries with scrolling off, so a position that is still not laid out stays pending
            // without starting another scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingPosition >= 0) {
                if (selectPosition(pendingPosition, false)) {
                    pendingPosition = -1;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Scrolls smoothly when a scroll is requested; see selectItem for the rest.
     */
    public boolean selectPosition(int position, boolean scroll) {
        return selectItem(position, scroll, true);
    }

    public void requestFirstFocus() {
        focusController.focusFirst(true);
    }

    public int getSelectPosition() {
        return adapter.getPage();
    }

    public View getSelectView() {
        return getLayoutManager().findViewByPosition(adapter.getPage());
    }

    public void setItemFocus(int position) {
        focusController.focusPosition(true, position);
    }

    public void setOnItemSelectChanged(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    private class FocusController {
        /**
         * Items per row in vertical layouts and items per column in horizontal ones; 1 for
         * non-grid managers.
         */
        int spanCount;

        /**
         * Each move returns false at an edge, leaving the key unhandled, and true otherwise. That
         * holds for key-up as well as key-down, but only key-down changes the selection.
         */
        boolean moveDown(boolean down) {
            if (isHorizontalOrientation()) {
                if (isLastColumn()) {
                    return false;
                }
                if (down) {
                    // In a horizontal grid with span 3, DOWN goes from 0 to 1 to 2 within a column
                    // and then stops at 2, where isLastColumn sees 3 % 3 == 0.
                    int position = getCurrentPosition() + 1;
                    if (!selectPosition(position, true)) {
                        pendingPosition = position;
                    }
                }
            } else {
                if (isLastRow()) {
                    return false;
                }
                if (down) {
                    int position = getCurrentPosition() + spanCount;
                    if (position + 1 >= adapter.getItemCount()) {
                        position = adapter.getItemCount() - 1;
                    }
                    if (!selectPosition(position, true)) {
                        pendingPosition = position;
                    }
                }
            }
            return true;
        }

        int getCurrentPosition() {
            return adapter.getPage();
        }

        boolean focusFirst(boolean down) {
            return focusPosition(down, 0);
        }

        /**
         * With no adapter or no items, focus goes to the RecyclerView itself if enabled, and the
         * key is still consumed.
         */
        boolean focusPosition(boolean down, int position) {
            if (adapter == null || adapter.getItemCount() == 0) {
                requestFocusIfEnabled();
                return true;
            }
            if (down) {
                if (!selectPosition(position, true)) {
                    pendingPosition = position;
                }
            }
            return true;
        }

        /**
         * In a horizontal grid, LEFT moves back a whole column (index minus span). In a vertical
         * layout it moves back one index.
         */
        boolean moveLeft(boolean down) {
            if (isHorizontalOrientation()) {
                if (isFirstRow()) {
                    return false;
                }
                if (down) {
                    int position = getCurrentPosition() - spanCount;
                    if (!selectPosition(position, true)) {
                        pendingPosition = position;
                    }
                }
            } else {
                if (isFirstColumn()) {
                    return false;
                }
                if (down) {
                    int position = ((PagedListBase) getAdapter()).getPage() - 1;
                    if (!selectPosition(position, true)) {
                        pendingPosition = position;
                    }
                }
            }
            return true;
        }

        boolean moveRight(boolean down) {
            if (isHorizontalOrientation()) {
                if (isLastRow()) {
                    return false;
                }

                if (down) {
                    // Clamped like DOWN in a vertical grid. With span 3 and 8 items, moving RIGHT
                    // from 5 targets 8, which is past the end, so it becomes 7.
                    int position = getCurrentPosition() + spanCount;
                    if (position + 1 >= adapter.getItemCount()) {
                        position = adapter.getItemCount() - 1;
                    }
                    if (!selectPosition(position, true)) {
                        pendingPosition = position;
                    }
                }
            } else {
                if (isLastColumn()) {
                    return false;
                }

                if (down) {
                    int position = getCurrentPosition() + 1;
                    if (!selectPosition(position, true)) {
                        pendingPosition = position;
                    }
                }
            }
            return true;
        }

        /**
         * In a horizontal grid, UP moves back one index within a column. In a vertical layout it
         * moves up one row (index minus span).
         */
        boolean moveUp(boolean down) {
            if (isHorizontalOrientation()) {
                if (isFirstColumn()) {
                    return false;
                }
                if (down) {
                    int position = ((PagedListBase) getAdapter()).getPage() - 1;
                    if (!selectPosition(position, true)) {
                        pendingPosition = position;
                    }
                }
            } else {
                if (isFirstRow()) {
                    return false;
                }
                if (down) {
                    int position = getCurrentPosition() - spanCount;
                    if (!selectPosition(position, true)) {
                        pendingPosition = position;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Receives the old and the new selected index whenever selectItem changes the page.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int fromPosition, int toPosition);
    }
}
