/*
 * Shows watch history rows over the items list it inherits; getList hands that list out directly
 * and addItems appends to it and redraws. Delete mode only decides, on each bind, whether the
 * delete mark shows.
 */
package com.melverel.box.androidclient.movie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.HistoryItem;
import com.melverel.box.view.HistoryView;

import java.util.List;

import app.ui.ItemListAdapter;

/**
 * Rows of the watch history: the movie, where it was left and, in delete mode, a delete mark.
 */
public class HistoryAdapter extends ItemListAdapter<HistoryItem> implements HistoryView.DeleteModeAdapter {
    private boolean deleteMode;

    public HistoryAdapter(Context context) {
        super(context);
    }

    public List<HistoryItem> getList() {
        return items;
    }

    public HistoryItem getHistoryItem(int position) {
        return getItem(position);
    }

    public void addItems(List<HistoryItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void setDeleteMode(boolean deleteMode) {
        // Nothing is redrawn here: rows change only when they are next bound or
        // notifyDataSetChanged is called.
        this.deleteMode = deleteMode;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Views are reused, so every field, the delete mark included, is set again on each bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_of_movie_history, parent, false);
        }
        // The progress text gets the position divided by 60 and its remainder, so a position of
        // 125 passes 2 and 5.
        HistoryItem item = getItem(position);
        ((TextView) view.findViewById(R.id.history_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.history_progress)).setText(
                context.getString(R.string.movie_history_position, item.position / 60, item.position % 60));
        view.findViewById(R.id.history_delete).setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        return view;
    }
}
