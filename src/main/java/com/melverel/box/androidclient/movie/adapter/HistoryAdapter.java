package com.melverel.box.androidclient.movie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.HistoryItem;
import com.melverel.box.view.HistoryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the watch history: the movie, where it was left and, in delete mode, a delete mark.
 */
public class HistoryAdapter extends BaseAdapter implements HistoryView.DeleteModeAdapter {
    private final Context context;
    private final ArrayList<HistoryItem> list = new ArrayList<>();
    private boolean deleteMode;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public ArrayList<HistoryItem> getList() {
        return list;
    }

    public HistoryItem getHistoryItem(int position) {
        return list.get(position);
    }

    public void addItems(List<HistoryItem> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HistoryItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_of_movie_history, parent, false);
        }
        HistoryItem item = list.get(position);
        ((TextView) view.findViewById(R.id.history_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.history_progress)).setText(
                context.getString(R.string.movie_history_position, item.position / 60, item.position % 60));
        view.findViewById(R.id.history_delete).setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        return view;
    }
}
