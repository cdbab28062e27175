/*
 * Lays out photo wall items horizontally at rectangles supplied by the PagedListRequest, shifted
 * by a scroll offset, and moves focus across them in four directions. fillLayout keeps the
 * attached children as a contiguous ascending run of the visible range and places each at its
 * rectangle; both scrollHorizontallyBy and onLayoutChildren end there. Focus targets are chosen
 * from the rectangles' tops and heights, then setFocusedPosition smooth-scrolls when the item,
 * grown by its type's scale factor, is off screen and defers focus until the scroll listener sees
 * idle. When up or down finds no target, the SelectionListener is told so focus can leave the
 * wall. A FocusAnchor set before layout selects, scrolls to and focuses the first or last item
 * during the next onLayoutChildren.
 */
package com.melverel.box.androidclient.photogallery.adapter;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.photogallery.adapter.PagedListRequest;

/**
 * 处理照片墙相关布局。
 */
public class PhotoWallLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.ChildDrawingOrderCallback {

    /**
     * Position of the first visible item, refreshed by each fillLayout and used by the drawing
     * order callback to map child i to a position.
     */
    private int firstVisibleIndex;
    /**
     * Notified only from moveFocusUp and moveFocusDown when no target exists; may be null.
     */
    private SelectionListener callback;
    /**
     * Added to every child's left edge and always subtracted from the available width.
     */
    private int rightPadding;
    private int topPadding;
    /**
     * One-shot request read by the next onLayoutChildren, then reset to None.
     */
    private FocusAnchor focusAnchor = FocusAnchor.None;
    private float[] scaleFactors = new float[] {1.08f, 1.11f};  // 放大系数(0:正常,1:big)
    /**
     * scrollOffset is the horizontal content offset in pixels; focus positions use -1 for none,
     * and pendingFocusPosition waits for a smooth scroll to end.
     */
    private int scrollOffset, lastFocusedPosition = -1, scrollState, pendingFocusPosition = -1, focusedPosition = -1;
    private RecyclerView recyclerView;
    private PagedListRequest layoutProvider;

    /**
     * 移动方向
     */
    private enum ScrollDirection {
        NONE,
        LEFT,
        RIGHT
    }

    /**
     * 焦点无法在照片墙内继续上下移动时的回调
     */
    public interface SelectionListener {
        /**
         * 移动焦点
         */
        void onMoveFocusNext();

        /**
         * 移动焦点到上一个节点
         */
        void onMoveFocusPrevious();
    }

    /**
     * 焦点锚点
     */
    public enum FocusAnchor {
        /**
         * 无
         */
        None,
        /**
         * 第一个
         */
        First,
        /**
         * 最后一个
         */
        Last
    }

    /**
     * Layouts items from left to right
     */
    public PhotoWallLayoutManager(PagedListRequest layoutProvider) {
        this.layoutProvider = layoutProvider;
    }

    /**
     * Children before or after the visible range are recycled, missing ones are added so positions
     * stay ascending, and each child is placed at its rectangle's top-left corner with its
     * measured size.
     */
    private int fillLayout(ScrollDirection direction, int delta, int layoutOffset, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            return 0;
        }

        int firstChild = -1, lastChild = -1;
        Pair<Integer, Integer> range = computeVisibleRange(scrollOffset);
        firstVisibleIndex = range.first;
        // Recycling views
        if (getChildCount() > 0) {
            while (getChildCount() > 0) {
                View child = getChildAt(0);
                int index = getPosition(child);
                if (index >= firstVisibleIndex) {
                    break;
                }

                removeAndRecycleView(child, recycler);
            }
            while (getChildCount() > 0) {
                View child = getChildAt(getChildCount() - 1);
                int index = getPosition(child);
                if (index <= range.second) {
                    break;
                }
                removeAndRecycleView(child, recycler);
            }

            // With no surviving children both bounds stay -1, so every index in the range is
            // added.
            if (getChildCount() > 0) {
                firstChild = getPosition(getChildAt(0));
                lastChild = getPosition(getChildAt(getChildCount() - 1));
            }
        }

        // Add missing views
        if (direction == ScrollDirection.RIGHT) {
            // A negative scroll delta adds views at index 0 from the high end down; otherwise
            // views are appended in ascending order.
            for (int i = range.second; i >= range.first; i--) {
                if (i < firstChild || i > lastChild) {
                    View child = recycler.getViewForPosition(i);
                    addView(child, 0);
                    measureChildWithMargins(child, 0, 0);
                }
            }
        } else {
            for (int i = range.first; i <= range.second; i++) {
                if (i < firstChild || i > lastChild) {
                    View child = recycler.getViewForPosition(i);
                    addView(child);
                    measureChildWithMargins(child, 0, 0);
                }
            }
        }

        if (getChildCount() > 0) {
            int position = getPosition(getChildAt(0));
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                Rect rect = layoutProvider.getItemRect(i + position);
                int childWidth = getDecoratedMeasuredWidth(child);
                int childHeight = getDecoratedMeasuredHeight(child);
                Rect childFrame = new Rect(rect.left, rect.top, rect.left + childWidth, rect.top + childHeight);

                // Example: rect.left 500, rightPadding 24 and scrollOffset 300 put the left edge
                // at 224, and topPadding moves every child down.
                childFrame.offset(rightPadding - scrollOffset, topPadding);

                layoutDecorated(child, childFrame.left, childFrame.top, childFrame.right, childFrame.bottom);
            }
        }

        return 0;
    }

    /**
     * Returns the scroll distance that brings the scaled item on screen, or 0 when it already
     * fits; the scrollOffset parameter lets onLayoutChildren measure from offset 0 instead of the
     * current offset.
     */
    private int computeScrollOffset(int position, boolean isTitleRight, int scrollOffset) {
        Rect rect = layoutProvider.getItemRect(position);
        // Index 0 of scaleFactors applies when isPhotoItem is true, index 1 otherwise.
        float scale = layoutProvider.isPhotoItem(position) ? scaleFactors[0] : scaleFactors[1];
        rect.offset(-scrollOffset, 0);
        // A 250 px photo item at 1.08 grows by 20, so an item whose screen left is 10 needs a
        // scroll of -10.
        int displacement = (int) (rect.width() * (scale - 1));
        if (isTitleRight) {    // 滚动到title右边
            return rect.left - displacement;
        } else if ((rect.left - displacement) < 0) {  // 左边超出可视区域
            return rect.left - displacement;
        } else if ((rect.right + displacement) > getAvailableWidth()) { // 右边超出可视区域
            return rect.right - getAvailableWidth() + displacement;
        } else {
            return 0;
        }
    }

    // 可视范围内(左,右)item的index数对
    private Pair<Integer, Integer> computeVisibleRange(int left) {
        // leftIndex is the first item whose right edge reaches left, else 0; rightIndex is the
        // last item whose left edge is before left plus the available width, else the last index.
        int leftIndex = 0;
        for (int i = 0, count = getItemCount(); i < count; i++) {
            Rect r = layoutProvider.getItemRect(i);
            if (r.right >= left) {
                leftIndex = i;
                break;
            }
        }

        int rightIndex = getItemCount() - 1;
        left += getAvailableWidth();
        for (int i = rightIndex; i >= 0; i--) {
            Rect r = layoutProvider.getItemRect(i);
            if (r.left < left) {
                rightIndex = i;
                break;
            }
        }

        return new Pair<>(leftIndex, rightIndex);
    }

    // 按位置获取view
    private View getViewAtIndex(int i) {
        Pair<Integer, Integer> range = computeVisibleRange(scrollOffset);
        // Child 0 is taken to be range.first; a position outside the range gives null.
        return i < range.first || i > range.second ? null : getChildAt(i - range.first);
    }

    @Override
    public int onGetChildDrawingOrder(int childCount, int i) {
        // The focused child is drawn last by swapping its slot with the last slot; if focus is off
        // screen, the previous focus takes the second-to-last slot. With childCount 6,
        // firstVisibleIndex 3 and focus 4, i 1 returns 5 and i 5 returns 1.
        if (focusedPosition >= firstVisibleIndex && focusedPosition < (firstVisibleIndex + childCount)) {
            if (focusedPosition == i + firstVisibleIndex)   // 当前绘制index是focusIndex
                return childCount - 1;
            else if (focusedPosition >= 0 && i == childCount - 1)   // 最后一个绘制
                return focusedPosition - firstVisibleIndex;
        } else if (lastFocusedPosition >= firstVisibleIndex && lastFocusedPosition < (firstVisibleIndex + childCount)) {
            if (lastFocusedPosition == i + firstVisibleIndex)
                return childCount - 2;
            else if (i == childCount - 2)
                return lastFocusedPosition - firstVisibleIndex;
        }
        return i;
    }

    public int moveFocusUp() {
        // With no row above, the listener's onMoveFocusPrevious is called so focus can move
        // elsewhere, and -1 is returned.
        int nextIndex = findUpIndex(focusedPosition);
        if (nextIndex >= 0) {
            setFocusedPosition(nextIndex, false);
            return nextIndex;
        }

        if (callback != null) {
            callback.onMoveFocusPrevious();
        }

        return -1;
    }

    public int moveFocusDown() {
        // With no item below, the listener's onMoveFocusNext is called and -1 is returned.
        int nextIndex = findDownIndex(focusedPosition);
        if (nextIndex >= 0) {
            setFocusedPosition(nextIndex, false);
            return nextIndex;
        }

        if (callback != null) {
            callback.onMoveFocusNext();
        }

        return -1;
    }

    public int moveFocusPrevious() {
        // No listener call here; at the edge it just returns -1.
        int previous = findPreviousIndex(focusedPosition);
        if (previous >= 0) {
            setFocusedPosition(previous, false);
            return previous;
        }

        return -1;
    }

    private int getAvailableWidth() {
        // Excludes rightPadding for layout and scrolling alike.
        return getWidth() - getPaddingLeft() - getPaddingRight() - rightPadding;
    }

    @Override
    public int scrollHorizontallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // No scrolling when nothing is attached or the content is narrower than the available
        // width.
        if (delta == 0 || getChildCount() == 0) {
            return 0;
        } else if (layoutProvider.getContentWidth() < getAvailableWidth()) {     // 剩余宽度,不足一屏
            return 0;
        }

        int actualDelta = delta;
        if (scrollOffset + delta < 0) {
            actualDelta = -scrollOffset;
        } else if (delta > 0) {
            // rightPadding is subtracted again from a width that already excludes it: view width
            // 1200, no padding, rightPadding 30 and content 3000 give 1140 and a maximum offset of
            // 1860.
            int visibleLogicalWidth = getAvailableWidth() - rightPadding;
            int maxScrollOffset = layoutProvider.getContentWidth() - visibleLogicalWidth; // 滑到最后一个item的offset
            int realScrollOffset = scrollOffset;

            if (realScrollOffset + delta > maxScrollOffset) {
                actualDelta = maxScrollOffset - realScrollOffset;
            }
        }

        // The offset changes before refilling, since fillLayout reads it; a positive delta appends
        // at the end.
        scrollOffset += actualDelta;
        fillLayout(delta > 0 ? ScrollDirection.LEFT : ScrollDirection.RIGHT, actualDelta, 0, recycler, state);

        return actualDelta;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Once scrolling is idle, a pending position is focused if its view is in the visible
        // range; otherwise it waits for a later idle state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                scrollState = state;
                if (state == RecyclerView.SCROLL_STATE_IDLE && pendingFocusPosition >= 0) {
                    View view = getViewAtIndex(pendingFocusPosition);
                    if (view != null) {
                        focusedPosition = pendingFocusPosition;
                        view.requestFocus();
                        pendingFocusPosition = -1;
                    }
                }
            }
        });
    }

    public boolean scrollToItemIfNeeded(int position, boolean isTitleRight) {
        if (position < 0 || position >= getItemCount()) {
            return false;
        }

        // The distance comes from computeScrollOffset, which picks the scale factor by item type;
        // false also means the position is out of range.
        int scrollOffset = computeScrollOffset(position, isTitleRight, this.scrollOffset);
        if (scrollOffset != 0) {    //需要间接移动(offset交给recyclerView慢慢滑)
            recyclerView.smoothScrollBy(scrollOffset, 0);
            return false;
        }
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An empty adapter resets the scroll so new data starts at the far left.
        if (getItemCount() == 0) {    // 无child直接回收所有
            scrollOffset = 0;
            detachAndScrapAttachedViews(recycler);
            return;
        } else if (getChildCount() == 0 && state.isPreLayout()) {  // view没填满,暂无pre-layout支持
            return;
        }

        // The existing scrollOffset is reused as is unless an anchor is set.
        detachAndScrapAttachedViews(recycler);

        // With an anchor, the distance computed from offset 0 becomes the absolute offset: a first
        // item at left 0 with displacement 20 gives -20, shifting content right so the scaled item
        // fits.
        if (focusAnchor != FocusAnchor.None) {  // 按锚点确定焦点位置和滚动偏移
            focusedPosition = focusAnchor == FocusAnchor.First ? 0 : getItemCount() - 1;
            scrollOffset = computeScrollOffset(focusedPosition, false, 0);
        }

        fillLayout(ScrollDirection.NONE, 0, 0, recycler, state);

        // Focus is requested only after the children exist; the anchor is then cleared so later
        // layouts keep the current offset.
        if (focusAnchor != FocusAnchor.None) {
            View anchorChild = findViewByPosition(focusedPosition);
            if (anchorChild != null) {
                anchorChild.requestFocus();
            }
            focusAnchor = FocusAnchor.None;
        }
    }

    // 下一个index
    public int findNextIndex(int index) {
        // A negative index means the current focus; with no focus either, the result is -1.
        if (index < 0)
            index = focusedPosition;

        if (index < 0) return -1;
        Rect baseRect = layoutProvider.getItemRect(index);
        // Only items whose top is less than their own height, such as top 0 with height 300, may
        // move on to index + 1; an item at top 310 with height 300 returns -1.
        if (baseRect.top >= baseRect.height()) {
            return -1;
        }

        return index + 1 >= getItemCount() ? -1 : index + 1;
    }

    // 上一行index
    public int findUpIndex(int index) {
        if (index < 0)
            index = focusedPosition;

        // Steps back one position, and one more when the previous item's top differs: index 5 at
        // top 300 with index 4 at top 0 gives 3. Index 0 gives -1, as does index 1 when item 0 has
        // a different top.
        Rect baseRect = layoutProvider.getItemRect(index);
        int previousIndex = index - 1;
        if (previousIndex < 0) {
            return -1;
        }

        Rect previousRect = layoutProvider.getItemRect(previousIndex);
        if (previousRect.top != baseRect.top) {
            previousIndex--;
        }

        return previousIndex;
    }

    public int findDownIndex(int index) {
        if (index < 0)
            index = focusedPosition;

        // Steps forward one position, and one more when the next item has the same height but a
        // different top; a result past the last item becomes -1.
        Rect baseRect = layoutProvider.getItemRect(index);
        int nextIndex = index + 1;
        if (nextIndex >= getItemCount()) {
            return -1;
        }

        Rect nextRect = layoutProvider.getItemRect(nextIndex);
        if (nextRect.height() == baseRect.height() && nextRect.top != baseRect.top) {
            nextIndex++;
        }

        return nextIndex >= getItemCount() ? -1 : nextIndex;
    }

    public int findPreviousIndex(int index) {
        if (index < 0)
            index = focusedPosition;

        if (index < 0) return -1;
        // Mirror of findNextIndex: only items whose top is at least their height, such as top 310
        // with height 300, return index - 1; others return -1.
        Rect baseRect = layoutProvider.getItemRect(index);
        if (baseRect.top >= baseRect.height()) {
            return index - 1;
        }

        return -1;
    }

    public void restoreFocus() {
        if (getChildCount() == 0) {
            return;
        }

        // With no focus yet, starts at the first visible item.
        int focusPosition = focusedPosition < 0 ? firstVisibleIndex : focusedPosition;
        setFocusedPosition(focusPosition, false);
    }

    public int moveFocusNext() {
        // At the edge this returns -1 without notifying the listener.
        int next = findNextIndex(focusedPosition);
        if (next >= 0) {
            setFocusedPosition(next, false);
            return next;
        }

        return -1;
    }

    public void setFocusedPosition(int position, boolean isTitleRight) {
        // A false result from scrolling parks the position for the idle scroll listener; otherwise
        // the view is focused now if it is in the visible range.
        boolean pendingFocus = !scrollToItemIfNeeded(position, isTitleRight);
        // lastFocusedPosition changes only on a real move, keeping the previous item for the
        // drawing order.
        if (focusedPosition != position) {
            lastFocusedPosition = focusedPosition;
        }

        focusedPosition = position;
        if (pendingFocus) {
            pendingFocusPosition = position;
        } else {
            View view = getViewAtIndex(position);
            if (view != null) {
                pendingFocusPosition = -1;
                view.requestFocus();
            }
        }
    }

    public void setScaleFactors(float scaleFactor, float bigScaleFactor) {
        scaleFactors[0] = scaleFactor;
        scaleFactors[1] = bigScaleFactor;
    }

    public void setCallback(SelectionListener value) {
        this.callback = value;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /**
     * Takes effect on the next onLayoutChildren only.
     */
    public void setFocusAnchor(FocusAnchor focusAnchor) {
        this.focusAnchor = focusAnchor;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the target position even while its focus request is still pending.
     */
    public int getFocusedPosition() {
        return focusedPosition;
    }
}
