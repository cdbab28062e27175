/*
 * Lays out every item at once by measuring with an almost unbounded height limit, and reports that
 * it cannot scroll vertically. It also steers D-pad focus at the list's edges. dispatchKeyEvent
 * takes the adapter position of the focused child and checks it with isInFirstRow and isInLastRow.
 * Up from the first row moves focus to a page-group button or a tab found by id in the root view.
 * Down from the last row is swallowed, so focus stays in the list.
 */
package com.melverel.box.androidclient.mywatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

/**
 * 针对Android TV优化的完全展开RecyclerView
 */
public class FullyExpandedRecyclerView extends RecyclerView {

    public FullyExpandedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always false, so the list is never asked to scroll vertically; any scrolling has to come
     * from an enclosing container.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // 在TV上禁用垂直滚动，因为我们要完全展开内容
        return false;
    }

    /**
     * MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to stay
     * in range. AT_MOST lets the layout manager take only the height its content needs.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 设置一个足够大的高度值，确保内容完全展开
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandedHeightSpec);

        // 设置实际测量的尺寸
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * 判断 view 是否在第一行（适用于 GridLayoutManager / LinearLayoutManager）
     */
    private boolean isInFirstRow(int position) {
        // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a view with no adapter
        // position, and such a view counts as in no row.
        if (position < 0) return false;

        LayoutManager lm = getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) lm).getSpanCount();
            // Counts each item as one span. With spanCount 3, positions 0, 1 and 2 form the first
            // row.
            return position < spanCount;
        } else {
            return position == 0;
        }
    }

    /**
     * 判断 view 是否在最后一行（适用于 GridLayoutManager / LinearLayoutManager）
     */
    private boolean isInLastRow(int position) {
        if (position < 0) return false;

        Adapter<?> adapter = getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;

        if (count == 0) return false;

        LayoutManager lm = getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) lm).getSpanCount();
            // Index of the last row. With 7 items and spanCount 3, rowIndex is 6/3 = 2, so only
            // position 6 counts. With 6 items, rowIndex is 1 and positions 3 to 5 count.
            int rowIndex = (count - 1) / spanCount;
            return position >= rowIndex * spanCount;
        } else {
            return position == count - 1;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is handled, so the matching key-up always goes to the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);

        View focused = getFocusedChild();

        if (null == focused) return super.dispatchKeyEvent(event);

        int position = getChildAdapterPosition(focused);

        LayoutManager lm = getLayoutManager();

        if (null == lm) return super.dispatchKeyEvent(event);

        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Targets are tried in this order: a visible page_group_1 inside a visible
                // page_group_container, then the selected tab, then a visible tab_files. If none
                // fits, the event falls through to super.
                if (isInFirstRow(position)) {
                    View tab_files = getRootView().findViewById(R.id.tab_files);
                    View tab_related_details = getRootView().findViewById(R.id.tab_related_details);
                    View page_group_container = getRootView().findViewById(R.id.page_group_container);
                    if (null != page_group_container && page_group_container.getVisibility() == View.VISIBLE) {
                        View view = getRootView().findViewById(R.id.page_group_1);
                        if (null != view && view.getVisibility() == View.VISIBLE) {
                            view.requestFocus();
                            return true;
                        }
                    }
                    if (null != tab_files && tab_files.getVisibility() == View.VISIBLE && tab_files.isSelected()) {
                        tab_files.requestFocus();
                        return true;
                    }

                    if (null != tab_related_details && tab_related_details.getVisibility() == View.VISIBLE && tab_related_details.isSelected()) {
                        tab_related_details.requestFocus();
                        return true;
                    }

                    if (null != tab_files && tab_files.getVisibility() == View.VISIBLE) {
                        tab_files.requestFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Consuming Down here keeps focus from leaving the list below its last row.
                if (isInLastRow(position)) {
                    return true;
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }
}
