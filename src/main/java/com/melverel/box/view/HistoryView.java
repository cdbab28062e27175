package com.melverel.box.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Column of rows, one per item of its adapter. OK on a row opens it; MENU switches delete mode,
 * in which OK deletes the row instead. Rows the adapter gains are appended; the owner removes
 * rows itself (removeViewAt, removeAllViews) when it drops items.
 */
public class HistoryView extends LinearLayout {
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnDeleteItemListener deleteListener;
    private boolean deleteMode;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            for (int i = getChildCount(); i < adapter.getCount(); i++) {
                addRow(i);
            }
        }
    };

    public HistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        removeAllViews();
        adapter.registerDataSetObserver(observer);
        observer.onChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDeleteItemListener(OnDeleteItemListener listener) {
        this.deleteListener = listener;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    private void addRow(int position) {
        View row = adapter.getView(position, null, this);
        row.setFocusable(true);
        row.setOnClickListener(this::onRowClick);
        addView(row);
    }

    private void onRowClick(View row) {
        int position = indexOfChild(row);
        if (position < 0) {
            return;
        }
        if (deleteMode) {
            if (deleteListener != null) {
                deleteListener.onDeleteItem(position);
            }
        } else if (itemClickListener != null) {
            itemClickListener.onItemClick(null, row, position, position);
        }
    }

    /**
     * Rebinds every row to the item now at its position, after rows were removed.
     */
    public void updateLayout() {
        for (int i = 0; i < getChildCount() && i < adapter.getCount(); i++) {
            adapter.getView(i, getChildAt(i), this);
        }
        requestLayout();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && getChildCount() > 0) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                deleteMode = !deleteMode;
                if (adapter instanceof DeleteModeAdapter) {
                    ((DeleteModeAdapter) adapter).setDeleteMode(deleteMode);
                }
                updateLayout();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** An adapter whose rows look different in delete mode. */
    public interface DeleteModeAdapter {
        void setDeleteMode(boolean deleteMode);
    }
}
