/*
 * Shows movies as posters over its inherited items list; setMovies replaces the list and addMovies
 * appends to it, each with a single redraw. The type decides whether scores show and whether the
 * grid asks for more pages. Focus is a row position, -1 meaning none.
 */
package com.melverel.box.androidclient.movie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.MovieItem;
import com.melverel.box.common.listener.PageLoadListener;

import java.util.List;

import app.ui.ItemListAdapter;

/**
 * Poster grid of movies. The focused poster shows its score; reaching the last row of search
 * results asks the page listener for more.
 */
public class MovieGridAdapter extends ItemListAdapter<MovieItem> {
    private static final int PAGE_SIZE = 12;

    /**
     * Starts as collected movies, so neither the watched rule nor search paging applies until
     * setType is called.
     */
    private MovieType type = MovieType.MOVIE_COLLECTED;
    private int focusPosition = -1;
    private PageLoadListener pageLoadListener;

    public MovieGridAdapter(Context context) {
        super(context);
    }

    public MovieGridAdapter setType(MovieType type) {
        this.type = type;
        return this;
    }

    public void setPageLoadListener(PageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    public void setMovies(List<MovieItem> list) {
        items.clear();
        addMovies(list);
    }

    public void addMovies(List<MovieItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public List<MovieItem> getMovies() {
        return items;
    }

    public void setFocusPosition(int position) {
        focusPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setFocusPosition(-1);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_of_movie_grid, parent, false);
        }
        MovieItem movie = getItem(position);
        ((TextView) view.findViewById(R.id.movie_title)).setText(movie.getTitle());
        TextView score = view.findViewById(R.id.movie_score_text);
        // Watched movies and movies with no score show an empty score; the text is still set so a
        // reused view drops an old score.
        score.setText(type == MovieType.Movie_watched || TextUtils.isEmpty(movie.getScore()) ? "" : movie.getScore());
        // Only the focused poster's info block is marked selected; every other one is unmarked.
        view.findViewById(R.id.movie_info).setSelected(position == focusPosition);
        Glide.with(context).load(movie.getCoverUrl()).placeholder(R.drawable.img_loading_placeholder)
                .into((ImageView) view.findViewById(R.id.movie_cover));
        // search results come a page at a time: the last row asks for the next one
        if (type == MovieType.MOVIE_SEARCH && pageLoadListener != null && position >= getCount() - 1) {
            // Runs on every bind of the last row, not once per page, and always passes PAGE_SIZE,
            // 12, as the argument.
            pageLoadListener.onLoadMore(PAGE_SIZE);
        }
        return view;
    }
}
