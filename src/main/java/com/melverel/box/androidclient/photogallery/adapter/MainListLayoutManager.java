/*
 * Lays out one horizontal strip of RecyclerView children at the rectangles the PagedListRequest
 * supplies, shifted by a horizontal scroll offset, and moves focus along that strip. Both
 * scrolling and full layout go through fillLayout, which recycles children outside the visible
 * index range, adds the missing ones and places each at its provider rectangle. Focus changes go
 * through setFocusedPosition, which first asks scrollToItemIfNeeded whether the item, plus the
 * width it gains when scaled, is on screen. If a smooth scroll is started instead, the position is
 * parked and the scroll listener focuses it once scrolling goes idle. attachRecyclerView must be
 * called before any focus call that can scroll, since the smooth scroll uses the stored
 * RecyclerView.
 */
package com.melverel.box.androidclient.photogallery.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.photogallery.adapter.PagedListRequest;

/**
 * 主页图片列表的自定义布局管理器，支持水平滑动与聚焦缩放效果。
 */
public class MainListLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.ChildDrawingOrderCallback {

    /**
     * Adapter position of the first item in the last computed visible range; fillLayout refreshes
     * it, and the drawing order callback treats child i as position firstVisibleIndex + i.
     */
    private int firstVisibleIndex;
    /**
     * Added to every child's left edge, and subtracted from the non-layout available width.
     */
    private int rightPadding;
    /**
     * Added to every child's top edge.
     */
    private int topOffset;
    /**
     * Used only to estimate how far an item grows when focused: its width times (scaleFactor - 1).
     */
    private float scaleFactor = 1.07f;  // 聚焦时的缩放因子
    /**
     * scrollOffset is how far in pixels the content is scrolled, 0 at the far left; the focus
     * positions use -1 for none, and pendingFocusPosition holds a position waiting for a smooth
     * scroll to finish.
     */
    private int scrollOffset, lastFocusedPosition = -1, scrollState, pendingFocusPosition = -1, focusedPosition = -1;
    private RecyclerView recyclerView;
    private PagedListRequest layoutProvider;

    private enum ScrollDirection {
        NONE,
        LEFT,
        RIGHT
    }

    public MainListLayoutManager(Context context, PagedListRequest layoutProvider) {
        this.layoutProvider = layoutProvider;
    }

    // 计算可视区域的左右边界索引
    private Pair<Integer, Integer> computeVisibleRange(int left) {
        // leftIndex is the first item whose right edge reaches the left bound, else 0; rightIndex
        // is the last item whose left edge starts before left plus the available width, else the
        // last index. With 100 px items at 0, 100, 200 and so on, left 150 and width 300 give
        // leftIndex 1 (right 200) and rightIndex 4 (left 400 < 450).
        int leftIndex = 0;
        for (int i = 0, count = getItemCount(); i < count; i++) {
            Rect r = layoutProvider.getItemRect(i);
            if (r.right >= left) {
                leftIndex = i;
                break;
            }
        }

        int rightIndex = getItemCount() - 1;
        left += getAvailableWidth(false);
        for (int i = rightIndex; i >= 0; i--) {
            Rect r = layoutProvider.getItemRect(i);
            if (r.left < left) {
                rightIndex = i;
                break;
            }
        }

        return new Pair<>(leftIndex, rightIndex);
    }

    // 获取指定位置的View
    private View getViewAtIndex(int i) {
        Pair<Integer, Integer> range = computeVisibleRange(scrollOffset);
        // Assumes the attached children are exactly the visible range in ascending order, so child
        // 0 is range.first; a position outside the range gives null.
        return i < range.first || i > range.second ? null : getChildAt(i - range.first);
    }

    // 获取当前可用宽度
    private int getAvailableWidth(boolean isLayout) {
        // Layout-time callers (isLayout true) get the full inner width; all other callers also
        // lose rightPadding.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (!isLayout) {
            availableWidth -= rightPadding;
        }
        return availableWidth;
    }

    // 填充布局
    private int fillLayout(ScrollDirection direction, int delta, int layoutOffset, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing to place when the adapter is empty.
        if (getItemCount() == 0) {
            return 0;
        }
        int firstChild = -1, lastChild = -1;
        Pair<Integer, Integer> range = computeVisibleRange(scrollOffset);
        firstVisibleIndex = range.first;
        // Recycle children from the front whose positions fall before the range, then from the
        // back those after it; what remains is a contiguous run that stays attached.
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

            // firstChild and lastChild stay -1 when nothing survives, so every index in the range
            // tests greater than lastChild and is added.
            if (getChildCount() > 0) {
                firstChild = getPosition(getChildAt(0));
                lastChild = getPosition(getChildAt(getChildCount() - 1));
            }
        }

        // A negative scroll delta inserts new views at index 0 from the high end downward, keeping
        // children in ascending position order; otherwise views are appended from the low end.
        if (direction == ScrollDirection.RIGHT) {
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

        // Child i is placed at the rectangle for startPosition + i, which holds only while
        // children are contiguous and ascending; only the rectangle's top-left corner is used, and
        // the size comes from the measured view.
        if (getChildCount() > 0) {
            int startPosition = getPosition(getChildAt(0));
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                Rect rect = layoutProvider.getItemRect(i + startPosition);
                int childWidth = getDecoratedMeasuredWidth(child);
                int childHeight = getDecoratedMeasuredHeight(child);
                Rect childFrame = new Rect(rect.left, rect.top, rect.left + childWidth, rect.top + childHeight);
                // Example: rect.left 300, rightPadding 40 and scrollOffset 120 put the child's
                // left edge at 220.
                childFrame.offset(rightPadding - scrollOffset, topOffset);

                layoutDecorated(child, childFrame.left, childFrame.top, childFrame.right, childFrame.bottom);
            }
        }

        return 0;
    }

    @Override
    public int onGetChildDrawingOrder(int childCount, int i) {
        // The focused child swaps slots with the child drawn last. With childCount 5,
        // firstVisibleIndex 10 and focus at 12, i 2 returns 4, i 4 returns 2, and all others keep
        // their order.
        if (focusedPosition >= firstVisibleIndex && focusedPosition < (firstVisibleIndex + childCount)) {
            if (focusedPosition == i + firstVisibleIndex) {
                return childCount - 1;
            } else if (focusedPosition >= 0 && i == childCount - 1) {
                return focusedPosition - firstVisibleIndex;
            }
        } else if (lastFocusedPosition >= firstVisibleIndex && lastFocusedPosition < (firstVisibleIndex + childCount)) {
            if (lastFocusedPosition == i + firstVisibleIndex) {
                return childCount - 2;
            } else if (i == childCount - 2) {
                return lastFocusedPosition - firstVisibleIndex;
            }
        }
        return i;
    }

    @Override
    public int scrollHorizontallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // No scrolling when nothing is attached or the content is narrower than the available
        // width.
        if (delta == 0 || getChildCount() == 0) {
            return 0;
        } else if (layoutProvider.getContentWidth() < getAvailableWidth(false)) {     // 剩余宽度,不足一屏
            return 0;
        }

        int actualDelta = delta;
        // Clamp toward the start so scrollOffset never goes below 0.
        if (scrollOffset + delta < 0) {
            actualDelta = -scrollOffset;
        } else if (delta > 0) {
            // The end limit subtracts rightPadding from a width that already excludes it: view
            // width 1000, no padding, rightPadding 40 and content 2000 give a visible width of 920
            // and a maximum offset of 1080.
            int visibleLogicalWidth = getAvailableWidth(false) - rightPadding;
            int maxScrollOffset = layoutProvider.getContentWidth() - visibleLogicalWidth; // 滑到最后一个item的offset
            int realScrollOffset = scrollOffset;

            if (realScrollOffset + delta > maxScrollOffset) {
                actualDelta = maxScrollOffset - realScrollOffset;
            }
        }

        // The offset is updated before filling because fillLayout derives the visible range and
        // child positions from it; a positive delta reveals items at the end, so views are
        // appended.
        scrollOffset += actualDelta;
        fillLayout(delta > 0 ? ScrollDirection.LEFT : ScrollDirection.RIGHT, actualDelta, 0, recycler, state);

        return actualDelta;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // On each scroll state change, once idle, a pending focus position is applied if its view
        // is now in the visible range; otherwise it stays pending for a later idle state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                scrollState = i;
                if (i == RecyclerView.SCROLL_STATE_IDLE && pendingFocusPosition >= 0) {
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

    public boolean scrollToItemIfNeeded(int position, boolean alignLeft) {
        if (position < 0 || position >= getItemCount()) {
            return false;
        }

        // Converts the rectangle from content to screen coordinates by removing the current scroll
        // offset.
        Rect rect = layoutProvider.getItemRect(position);
        rect.offset(-scrollOffset, 0);
        // Extra width the item gains when scaled; a 200 px item at 1.07 gives 14.
        int displacement = (int) (rect.width() * (scaleFactor - 1));
        int scrollOffset = 0;
        // alignLeft scrolls so the item's left edge lands displacement pixels from the start,
        // unless that distance is already 0.
        if (alignLeft) {    // 滚动到title右边(直接移出去啊)
            scrollOffset = rect.left - displacement;
        } else if (rect.left - displacement < 0) {  // 小于0直接移出去啊
            scrollOffset = rect.left - displacement;
        } else if (rect.right + displacement > getAvailableWidth(true)) {    // 右边看不见了
            scrollOffset = rect.right - getAvailableWidth(true) + displacement;
        }

        // A non-zero distance starts a smooth scroll and returns false, meaning the item is not
        // yet in place; true means the scaled item already fits. Out-of-range positions also
        // return false.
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
        // Clamp with the same end limit as scrollHorizontallyBy, never below 0, so a smaller data
        // set or wider view does not leave blank space past the last item; all children are then
        // rebuilt from scratch.
        int maxScrollOffset = Math.max(0, layoutProvider.getContentWidth() - (getAvailableWidth(false) - rightPadding));
        if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
        }
        detachAndScrapAttachedViews(recycler);
        fillLayout(ScrollDirection.NONE, 0, 0, recycler, state);
    }

    // 移动焦点到前一个item
    public int moveFocusPrevious() {
        // From no focus (-1) this gives -2 and returns -1; otherwise returns the new position, or
        // -1 at the first item.
        int previous = focusedPosition - 1;
        if (previous < 0) {
            return -1;
        }
        setFocusedPosition(previous);
        return previous;
    }

    // 移动焦点到下一个item
    public int moveFocusNext() {
        // From no focus (-1) this moves to item 0; past the last item it returns -1 and focus
        // stays.
        int next = focusedPosition + 1;
        if (next < 0 || next >= getItemCount()) {
            return -1;
        }
        setFocusedPosition(next);
        return next;
    }

    public void restoreFocus() {
        if (getChildCount() == 0) {
            return;
        }
        // A focus position outside the current item count, such as after the data shrank, falls
        // back to the first visible item.
        if (focusedPosition < 0 || focusedPosition >= getItemCount()) {
            focusedPosition = firstVisibleIndex;
        }
        int focusPosition = focusedPosition;
        if (focusPosition < 0) {
            focusPosition = firstVisibleIndex;
        }

        setFocusedPosition(focusPosition);
    }

    public void setFocusedPosition(int position) {
        // Scroll first: a false result defers the focus request to the scroll listener.
        boolean pendingFocus = !scrollToItemIfNeeded(position, false);
        // lastFocusedPosition changes only on a real move, so refocusing the same item keeps the
        // previous one for the drawing order.
        if (focusedPosition != position) {
            lastFocusedPosition = focusedPosition;
        }
        // focusedPosition updates at once even while focus is pending, so the drawing order
        // follows the new item during the scroll.
        focusedPosition = position;
        if (pendingFocus) {
            pendingFocusPosition = position;
        } else {
            // If no scroll is needed but the view lies outside the visible range, nothing is
            // focused and any older pending position is left as it was.
            View view = getViewAtIndex(position);
            if (view != null) {
                pendingFocusPosition = -1;
                view.requestFocus();
            }
        }
    }

    public void setRightPadding(int paddingRight) {
        rightPadding = paddingRight;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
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
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children default to wrap-content in both directions; their measured size is what
        // fillLayout uses.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
