/*
 * A scrolling grid that builds its rows as nested LinearLayouts from an Adapter. setAdapter swaps
 * the data observer and calls rebuildRows. After that, onChanged rebuilds the rows and
 * onInvalidated clears them. Each cell gets half the spacing as a margin on every side. The
 * spacing setters only request a layout, so new spacing shows from the next rebuild.
 */
package com.melverel.box.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.util2.DebugLog2;

public class KeyboardGridView extends ScrollView {
    private int verticalSpacing = 3;
    private int horizontalSpacing = 3;
    private int columns = 6;
    private Adapter adapter;
    private LinearLayout container;
    private AdapterDataObserver dataObserver;

    public KeyboardGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer(context);

    }


    /**
     * A ScrollView takes a single child, so all rows go into this one vertical container.
     */
    private void initContainer(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(container);
    }

    private void rebuildRows() {
        container.removeAllViews();
        if (null == adapter) return;

        // Rounds the row count up: 14 items in 6 columns give 2 + 1 = 3 rows.
        int count = adapter.getCount() / columns + (adapter.getCount() % columns == 0 ? 0 : 1);
        for (int i = 0; i < count; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Full rows get all the columns and the last row gets the rest. With 14 items, rows 0
            // and 1 get 6 and row 2 gets 14 − 12 = 2.
            int rowCount = i + 1 <= adapter.getCount() / columns ? columns : adapter.getCount() - columns * i;
            for (int j = 0; j < rowCount; j++) {
                // A null convertView is passed, so the adapter gets no view to reuse.
                View view = adapter.getView(columns * i + j, null, row);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A spacing of 3 gives margins of 1 after truncation, so neighbouring cells end up
                // 2 apart.
                lp.leftMargin = (int) (1.00f * horizontalSpacing / 2);
                lp.rightMargin = (int) (1.00f * horizontalSpacing / 2);
                lp.topMargin = (int) (1.00f * verticalSpacing / 2);
                lp.bottomMargin = (int) (1.00f * verticalSpacing / 2);
                view.setLayoutParams(lp);
                row.addView(view);
            }

            // The container is emptied at the start, so it holds exactly i rows here and every new
            // row is added.
            if (container.getChildAt(i) == null) { // 新增加的项需要显示
                container.addView(row);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        DebugLog2.warn("onScrollChanged", " onscroll t=" + t + " heigh=" + getHeight() + " compute=" + computeVerticalScrollRange());
        getHeight();
        computeVerticalScrollRange();

    }

    public void setListener(KeyboardListener listener) {
    }

    public void setAdapter(Adapter adapter) {

        // Unregisters from the old adapter so its changes no longer rebuild this view.
        if (null != this.adapter && null != this.dataObserver) {
            this.adapter.unregisterDataSetObserver(this.dataObserver);
        }

        this.adapter = adapter;

        if (null != this.adapter) {
            dataObserver = new AdapterDataObserver();
            this.adapter.registerDataSetObserver(dataObserver);
        }

        // Rows are built here for the current adapter and again from onChanged.
        rebuildRows();
        requestLayout();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing != this.horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            requestLayout();
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (verticalSpacing != this.verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            requestLayout();
        }
    }

    public Adapter getAdapter() {
        return this.adapter;
    }

    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // This reads adapter without a null check, so the observer relies on an adapter being
            // set.
            DebugLog2.warn("AdapterDataSetObserver", "AdapterDataSetObserver onChange! mAdapter.getCount()=" + adapter.getCount());
            rebuildRows();
        }

        @Override
        public void onInvalidated() {
            if (null != adapter) {
                container.removeAllViews();
            }
        }
    }

    public static interface KeyboardListener {

    }


}
