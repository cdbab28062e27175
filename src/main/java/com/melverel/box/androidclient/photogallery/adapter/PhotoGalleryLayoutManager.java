/*
 * Positions gallery items horizontally using rectangles from a PagedListRequest, and tracks which
 * item is selected so it can be scrolled into view and given focus. Layout and scrolling both go
 * through fillLayout, which recycles children that have left the visible range, adds the missing
 * ones, and places each child at its rectangle. Directional moves pick a neighbouring index from
 * the item rectangles and hand it to setSelectedPosition. If that call has to start a smooth
 * scroll, focus is deferred in pendingFocusPosition until the scroll listener installed by
 * attachToRecyclerView reports idle.
 */
package com.melverel.box.androidclient.photogallery.adapter;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.photogallery.adapter.PagedListRequest;

/**
 * Lays items out horizontally at rectangles from the PagedListRequest, shifted by leftOffset minus
 * scrollX and by topOffset. It also reorders drawing so the focused item is drawn above its
 * neighbours.
 */
public class PhotoGalleryLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.ChildDrawingOrderCallback {

    /**
     * Supplies each item's rectangle in content coordinates, the total content width, and whether
     * an item is a photo; every position lookup here reads from it.
     */
    private PagedListRequest rectProvider;
    private int topOffset, leftOffset; // offsets added to every child's position
    private RecyclerView recyclerView;
    private int scrollX;
    /**
     * Per-item zoom factors used by ensureVisible to leave room around the item it scrolls to.
     */
    private float[] scaleFactors = {1.08f, 1.11f};
    /**
     * selectedPosition is -1 until something is selected; previousSelectedPosition keeps the last
     * different selection so it can still be drawn above its neighbours.
     */
    private int selectedPosition = -1, previousSelectedPosition = -1;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Index still waiting for focus after a smooth scroll ends, or -1 when nothing is pending.
     */
    private int pendingFocusPosition = -1;
    /**
     * Adapter position of the first child, refreshed by each fillLayout; drawing order and
     * restoreFocus both rely on it.
     */
    private int firstVisiblePosition;

    public PhotoGalleryLayoutManager(PagedListRequest rectProvider) {
        this.rectProvider = rectProvider;
    }

    @Override
    public int onGetChildDrawingOrder(int childCount, int i) {
        // Children are attached in adapter order starting at firstVisiblePosition, so the selected
        // child's index is selectedPosition - firstVisiblePosition. Example: 5 children, first
        // visible 10, selected 12: i=2 returns 4 and i=4 returns 2, so the selected item is drawn
        // last and ends up on top.
        if (selectedPosition >= firstVisiblePosition && selectedPosition < firstVisiblePosition + childCount) {
            if (selectedPosition == firstVisiblePosition + i) {
                i = childCount - 1;
            } else if (selectedPosition >= 0 && i == childCount - 1) {
                i = selectedPosition - firstVisiblePosition;
            }
        } else if (previousSelectedPosition >= firstVisiblePosition && previousSelectedPosition < firstVisiblePosition + childCount) {
            // When the selection is off screen, the previous selection is moved to the
            // second-to-last slot instead, so it stays above the other items.
            if (previousSelectedPosition == firstVisiblePosition + i) {
                i = childCount - 2;
            } else if (i == childCount - 2) {
                i = previousSelectedPosition - firstVisiblePosition;
            }
        }
        return i;
    }

    private enum ScrollDirection {
        NONE, LEFT, RIGHT
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dx == 0 || getChildCount() == 0)
            return 0;
        // Scrolling is refused when all content fits in the available width.
        if (rectProvider.getContentWidth() < getAvailableWidth())
            return 0;

        int scrolled;
        // Clamps so scrollX never drops below 0. Example: scrollX 30, dx -50 gives scrolled -30.
        if (dx + scrollX < 0) {
            scrolled = -scrollX;
        } else if (dx > 0) {
            // Example: width 1000, no padding, leftOffset 50: getAvailableWidth is 950,
            // availableWidth is 900, and maxScrollX for content width 2000 is 1100. With scrollX
            // 1080 and dx 50, scrolled is 20.
            int availableWidth = getAvailableWidth() - leftOffset;
            int maxScrollX = rectProvider.getContentWidth() - availableWidth;
            scrolled = dx + scrollX > maxScrollX ? maxScrollX - scrollX : dx;
        } else {
            scrolled = dx;
        }

        scrollX += scrolled;
        // The clamped amount is returned to RecyclerView, which treats any shortfall from dx as
        // reaching the edge.
        fillLayout(dx > 0 ? ScrollDirection.LEFT : ScrollDirection.RIGHT, scrolled, 0, recycler, state);
        return scrolled;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {// We have nothing to show for an empty data set but clear any existing views
            scrollX = 0;
            detachAndScrapAttachedViews(recycler);
            return;
        }
        if (getChildCount() == 0 && state.isPreLayout()) {// During pre-layout, we do nothing.
            return;
        }

        detachAndScrapAttachedViews(recycler);
        fillLayout(ScrollDirection.NONE, 0, 0, recycler, state);
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }
    public void setLeftOffset(int leftOffset) { this.leftOffset = leftOffset; }

    public void attachToRecyclerView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Applies the deferred focus once scrolling settles. If the view still is not
                // found, the pending index stays set for the next idle state.
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingFocusPosition >= 0) {
                    View v = findVisibleView(pendingFocusPosition);
                    if (v != null) {
                        selectedPosition = pendingFocusPosition;
                        v.requestFocus();
                        pendingFocusPosition = -1;
                    }
                }
            }
        });
    }

    /**
     * Index 0 is the small factor and index 1 the big one; ensureVisible picks one per item
     * through isPhotoItem.
     */
    public void setScaleFactors(float smallFactor, float bigFactor) {
        scaleFactors[0] = smallFactor;
        scaleFactors[1] = bigFactor;
    }

    /**
     * Children must form a contiguous run of adapter positions in order. Trimming from both ends
     * and then adding only positions outside attachFirst..attachLast keeps that true.
     */
    private int fillLayout(ScrollDirection scrollDirection, int dx, int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0)
            return 0;

        // Computed from the already updated scrollX, so on a scroll the range reflects the new
        // offset.
        Pair<Integer, Integer> visibleRange = computeVisibleRange(scrollX);
        firstVisiblePosition = visibleRange.first;
        int attachFirst = -1, attachLast = -1;
        if (getChildCount() > 0) {
            while (getChildCount() > 0) {
                View child = getChildAt(0);
                if (getPosition(child) < visibleRange.first) {
                    removeAndRecycleView(child, recycler);
                } else {
                    break;
                }
            }
            while (getChildCount() > 0) {
                View child = getChildAt(getChildCount() - 1);
                if (getPosition(child) > visibleRange.second) {
                    removeAndRecycleView(child, recycler);
                } else {
                    break;
                }
            }
            if(getChildCount()>0){
                attachFirst = getPosition(getChildAt(0));
                attachLast = getPosition(getChildAt(getChildCount()-1));
            }
        }

        // When scrolling right, new items appear at the left. They are added at index 0 from the
        // highest position downward, so the run stays in ascending order.
        if (scrollDirection == ScrollDirection.RIGHT) {
            for(int i=visibleRange.second; i>= visibleRange.first; i--){
                if(i<attachFirst || i>attachLast) {
                    View child = recycler.getViewForPosition(i);
                    addView(child, 0);
                    measureChildWithMargins(child, 0, 0);
                }
            }
        } else {
            for(int i=visibleRange.first; i<=visibleRange.second; i++){
                    if(i<attachFirst || i>attachLast) {
                    View child = recycler.getViewForPosition(i);
                    addView(child);
                    measureChildWithMargins(child, 0, 0);
                }
            }
        }

        if (getChildCount() > 0) {
            int first = getPosition(getChildAt(0));
            // Only the rectangle's top-left corner is used. Each child's size comes from its own
            // measurement, and the whole rectangle is shifted by leftOffset - scrollX and
            // topOffset into view coordinates.
            for (int i=0; i<getChildCount(); i++) {
                View child = getChildAt(i);
                Rect rect = rectProvider.getItemRect(i+first);
                int cw = getDecoratedMeasuredWidth(child);
                int ch = getDecoratedMeasuredHeight(child);
                Rect childRect = new Rect(rect.left, rect.top, rect.left + cw, rect.top + ch);
                childRect.offset(leftOffset - scrollX, topOffset);
                layoutDecorated(child, childRect.left, childRect.top, childRect.right, childRect.bottom);
            }
        }

        return 0;
    }

    private int getAvailableWidth() {
        // Width left for content after padding and leftOffset; computeVisibleRange, ensureVisible
        // and scrollHorizontallyBy all measure against this.
        return getWidth() - getPaddingLeft() - getPaddingRight() - leftOffset;
    }

    private View findVisibleView(int pos) {
        // Maps a position to a child by offset from the first visible position, which holds only
        // while the children match this range.
        Pair<Integer, Integer> range = computeVisibleRange(scrollX);
        if (pos >= range.first && pos <= range.second)
            return getChildAt(pos - range.first);
        return null;
    }

    /**
     * The parameter shadows the field, so adding the width below changes only this local copy.
     */
    private Pair<Integer, Integer> computeVisibleRange(int scrollX) {
        final int count = getItemCount();
        int l = -1, r = count;
        for (int i = 0; i < count; i++) {
            Rect rect = rectProvider.getItemRect(i);
            // The first item whose right edge reaches scrollX begins the range. The last item
            // whose left edge is before scrollX plus the available width ends it. Example: with
            // scrollX 300, width 950 and 200-wide items at 0, 200, 400 and so on, the range is 1
            // to 6.
            if (rect.right >= scrollX) {
                l = i;
                break;
            }
        }
        scrollX += getAvailableWidth();
        for (int i = count - 1; i >= 0; i--) {
            Rect rect = rectProvider.getItemRect(i);
            if (rect.left < scrollX) {
                r = i;
                break;
            }
        }
        // If nothing matches, the range falls back to 0 and count-1.
        if (l < 0)
            l = 0;
        if (r > count - 1)
            r = count - 1;
        return new Pair<>(l, r);
    }

    public int findAbovePosition(int pos) {
        if (pos < 0)
            pos = selectedPosition;
        Rect rect = rectProvider.getItemRect(pos);
        int prev = pos - 1;
        if (prev < 0) {
            prev = -1;
        } else {
            Rect rect2 = rectProvider.getItemRect(prev);
            // When the previous index sits on a different row (different top), it steps back one
            // more. Example: item 5 at top 300 with item 4 at top 0 returns 3.
            if (rect2.top != rect.top) {
                prev--;
            }
        }
        return prev;
    }

    public int findBelowPosition(int pos){
        if (pos < 0)
            pos = selectedPosition;
        Rect rect = rectProvider.getItemRect(pos);
        int next = pos + 1;
        if(next < getItemCount()){
            Rect rect2 = rectProvider.getItemRect(next);
            // An item of the same height on a different row is skipped, and -1 is returned once
            // the index passes the last item.
            if(rect2.height()==rect.height() && rect2.top!=rect.top){
                next++;
            }
            if(next < getItemCount())
                return next;
        }
        return -1;
    }

    public int findPreviousPosition(int pos){
        if (pos < 0)
            pos = selectedPosition;
        if (pos >= 0) {
            Rect rect = rectProvider.getItemRect(pos);
            // Moves left only when the item's top is at least its own height, meaning it does not
            // sit in the first row.
            if (rect.top >= rect.height()) {
                return pos - 1;
            }
        }
        return -1;
    }

    public int findNextPosition(int pos){
        if (pos < 0)
            pos = selectedPosition;
        if (pos >= 0) {
            Rect rect = rectProvider.getItemRect(pos);
            // Moves right only for items whose top is above their own height, and only if another
            // item follows.
            if (rect.top < rect.height() && pos + 1 < getItemCount()) {
                return pos + 1;
            }
        }
        return -1;
    }

    /**
     * Each moveFocus method returns the newly selected index, or -1 with the selection left
     * unchanged when there is no neighbour.
     */
    public int moveFocusUp() {
        int next = findAbovePosition(selectedPosition);
        if (next >= 0)
            setSelectedPosition(next, false);
        else
            next = -1;
        return next;
    }

    public int moveFocusDown() {
        int next = findBelowPosition(selectedPosition);
        if (next >= 0)
            setSelectedPosition(next, false);
        else
            next = -1;
        return next;
    }

    public int moveFocusLeft() {
        int next = findPreviousPosition(selectedPosition);
        if (next >= 0)
            setSelectedPosition(next, false);
        else
            next = -1;
        return next;
    }

    public int moveFocusRight() {
        int next = findNextPosition(selectedPosition);
        if (next >= 0)
            setSelectedPosition(next, false);
        else
            next = -1;
        return next;
    }

    public boolean ensureVisible(int pos, boolean top){
        if(pos<0||pos>=getItemCount()) return false;
        Rect rect = rectProvider.getItemRect(pos);
        // Photo items use the small factor, all others the big one.
        float scale = rectProvider.isPhotoItem(pos) ? scaleFactors[0] : scaleFactors[1];
        rect.offset(-scrollX, 0);
        // Margin for the zoomed item. Example: width 200 with factor 1.11 gives gap 22.
        int gap = (int) ((scale-1f)*rect.width());
        int dx = 0;
        // With top set, the item is always scrolled so its left edge sits gap pixels in. Otherwise
        // it scrolls only when the zoomed item would cross either edge of the available width.
        if(top){
            dx = rect.left-gap;
        } else {
            if(rect.left-gap<0){
                dx = rect.left-gap;
            } else if(rect.right+gap > getAvailableWidth()){
                dx = gap+(rect.right-getAvailableWidth());
            }
        }
        if(dx!=0){
            // Requires attachToRecyclerView to have been called. A false return means a scroll has
            // started and the item is not yet in place.
            recyclerView.smoothScrollBy(dx, 0);
            return false;
        }
        return true;
    }

    public void restoreFocus() {
        if (getChildCount() == 0)
            return;
        int pos = selectedPosition;
        // Falls back to the first visible item when nothing has been selected yet.
        if (pos < 0)
            pos = firstVisiblePosition;
        setSelectedPosition(pos, false);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition, boolean before) {
        // The `before` flag is passed to ensureVisible as its `top` argument. When a scroll
        // starts, focus is left to the scroll listener through pendingFocusPosition.
        boolean check = !ensureVisible(selectedPosition, before);
        if (this.selectedPosition != selectedPosition)
            previousSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if(check) {
            pendingFocusPosition = selectedPosition;
        } else {
                View v = findVisibleView(selectedPosition);
                // If the view is not attached, nothing is focused and any earlier pending position
                // is kept.
                if (v != null) {
                    pendingFocusPosition = -1;
                    v.requestFocus();
                }
        }
    }
}
