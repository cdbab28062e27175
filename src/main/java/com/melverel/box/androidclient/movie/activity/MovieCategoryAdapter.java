/*
 * Builds the side list of the movie browser from the activity's channel data, read afresh on every
 * call so the list follows whatever the activity holds now. isAllChannel decides between
 * categories and genres, and no channel data gives an empty list. The chosen and focused entries
 * are row positions, -1 meaning none, and changing either redraws the list.
 */
package com.melverel.box.androidclient.movie.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.MovieCategory;

import java.util.Collections;
import java.util.List;

/**
 * The side list of the movie browser: the channel's categories when it browses the whole channel,
 * else the genres of its category. The chosen entry and the focused one are marked.
 */
public class MovieCategoryAdapter extends BaseAdapter {
    private final MovieBrowserActivity activity;
    private int selectedPosition = -1;
    private int focusPosition = -1;

    public MovieCategoryAdapter(MovieBrowserActivity activity) {
        this.activity = activity;
    }

    private List<MovieCategory> entries() {
        if (activity.getChannelData() == null) {
            return Collections.emptyList();
        }
        return activity.isAllChannel() ? activity.getChannelData().getCategories() : activity.getChannelData().getGenres();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setFocusPosition(int position) {
        focusPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Only the focus mark is cleared; the chosen entry keeps its mark.
     */
    public void clearSelection() {
        setFocusPosition(-1);
    }

    @Override
    public int getCount() {
        return entries().size();
    }

    @Override
    public MovieCategory getItem(int position) {
        return entries().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_of_movie_category, parent, false);
        }
        TextView name = (TextView) view;
        name.setText(getItem(position).getName());
        // Both colours are set on every bind because a reused view may still carry another row's
        // marks; the chosen row gets its own text colour, the focused row a background, and 0
        // leaves the other rows' backgrounds transparent.
        name.setTextColor(position == selectedPosition ? 0xFFFFCC33 : 0xFFFFFFFF);
        name.setBackgroundColor(position == focusPosition ? 0xFF3675F7 : 0);
        return view;
    }
}
