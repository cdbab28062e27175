/*
 * Grid layout manager whose smooth scrolls run slower than the default and have a capped duration,
 * with a switch that falls back to the parent's own scroller.
 */
package com.melverel.box.leanback.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class FocusGridLayoutManager extends GridLayoutManager {
    private final RecyclerView recyclerView;
    /**
     * Defaults to true, so the custom scroller is used unless setSmoothScrollEnabled(false) is
     * called.
     */
    private boolean smoothScrollEnabled = true;

    public FocusGridLayoutManager(Context context, int spanCount, RecyclerView recyclerView) {
        super(context, spanCount);
        this.recyclerView = recyclerView;
    }

    public FocusGridLayoutManager(Context context, int spanCount, int orientation, RecyclerView recyclerView) {
        super(context, spanCount, orientation, false);
        this.recyclerView = recyclerView;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (!smoothScrollEnabled) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return FocusGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // Returns milliseconds per pixel: at a densityDpi of 320 this is 300 / 320 = 0.9375 ms
            // per pixel, twelve times the default of 25 / densityDpi.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 调整这个值来控制滚动速度
                return 300f / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Distances above 2000 px are timed as 2000, so at 0.9375 ms per pixel no scroll
                // step takes longer than about 1875 ms.
                return super.calculateTimeForScrolling(dx > 2000 ? 2000 : dx);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public FocusGridLayoutManager setSmoothScrollEnabled(boolean smoothScrollEnabled) {
        this.smoothScrollEnabled = smoothScrollEnabled;
        return this;
    }
}
