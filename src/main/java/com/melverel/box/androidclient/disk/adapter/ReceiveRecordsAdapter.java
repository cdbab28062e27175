package com.melverel.box.androidclient.disk.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.recent.ReceiveAdapter;
import app.ui.BaseActivity;

import com.melverel.box.androidclient.disk.model.ReceiveRecord;
import com.melverel.box.common.listener.PageLoadListener;

import java.util.List;

/**
 * Rows of the receive records list, one record each, shown as the recent list shows them (the day
 * and the first file), from the list the screen pages in. OK opens a row, or checks it in select
 * mode; a long press starts select mode, which lasts while a record is checked; binding the last
 * row asks for the next page.
 */
public class ReceiveRecordsAdapter extends ReceiveAdapter {

    private final List<ReceiveRecord> records;
    private OnRecordItemListener listener;
    private PageLoadListener loadMoreListener;
    private boolean selectMode;

    public ReceiveRecordsAdapter(BaseActivity activity, List<ReceiveRecord> records, OnRecordItemListener listener,
            PageLoadListener loadMoreListener) {
        super(activity, activity);
        this.records = records;
        this.listener = listener;
        this.loadMoreListener = loadMoreListener;
    }

    public ReceiveRecord getRecord(int position) {
        return records.get(position);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** the screen is gone: no click or page request reaches it any more */
    public void release() {
        listener = null;
        loadMoreListener = null;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setActivated(records.get(position).isSelected());
        view.setOnClickListener(v -> onRowClick(v, position));
        view.setOnLongClickListener(v -> onRowLongClick(position));
        if (position == records.size() - 1 && loadMoreListener != null) {
            loadMoreListener.onLoadMore(position);
        }
        return view;
    }

    private void onRowClick(View v, int position) {
        if (listener == null || position >= records.size()) {
            return;
        }
        ReceiveRecord record = records.get(position);
        if (selectMode) {
            listener.onItemCheck(record, position);
        } else {
            listener.onClick(v, record.getFiles().get(0), position);
        }
    }

    private boolean onRowLongClick(int position) {
        if (listener == null || position >= records.size()) {
            return false;
        }
        selectMode = true;
        return listener.onItemLongClick(records.get(position), position);
    }

    @Override
    public void notifyDataSetChanged() {
        boolean checked = false;
        for (ReceiveRecord record : records) {
            checked |= record.isSelected();
        }
        selectMode &= checked;
        super.notifyDataSetChanged();
    }
}
