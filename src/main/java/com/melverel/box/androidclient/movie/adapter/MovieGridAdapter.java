package com.melverel.box.androidclient.movie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.MovieItem;
import com.melverel.box.common.listener.PageLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Poster grid of movies. The focused poster shows its score; reaching the last row of search
 * results asks the page listener for more.
 */
public class MovieGridAdapter extends BaseAdapter {
    private static final int PAGE_SIZE = 12;

    private final Context context;
    private final ArrayList<MovieItem> movies = new ArrayList<>();
    private MovieType type = MovieType.MOVIE_COLLECTED;
    private int focusPosition = -1;
    private PageLoadListener pageLoadListener;

    public MovieGridAdapter(Context context) {
        this.context = context;
    }

    public MovieGridAdapter setType(MovieType type) {
        this.type = type;
        return this;
    }

    public void setPageLoadListener(PageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    public void setMovies(List<MovieItem> list) {
        movies.clear();
        addMovies(list);
    }

    public void addMovies(List<MovieItem> list) {
        movies.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<MovieItem> getMovies() {
        return movies;
    }

    public void setFocusPosition(int position) {
        focusPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setFocusPosition(-1);
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public MovieItem getItem(int position) {
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_of_movie_grid, parent, false);
        }
        MovieItem movie = movies.get(position);
        ((TextView) view.findViewById(R.id.movie_title)).setText(movie.getTitle());
        TextView score = view.findViewById(R.id.movie_score_text);
        score.setText(type == MovieType.Movie_watched || TextUtils.isEmpty(movie.getScore()) ? "" : movie.getScore());
        view.findViewById(R.id.movie_info).setSelected(position == focusPosition);
        Glide.with(context).load(movie.getCoverUrl()).placeholder(R.drawable.img_loading_placeholder)
                .into((ImageView) view.findViewById(R.id.movie_cover));
        // search results come a page at a time: the last row asks for the next one
        if (type == MovieType.MOVIE_SEARCH && pageLoadListener != null && position >= getCount() - 1) {
            pageLoadListener.onLoadMore(PAGE_SIZE);
        }
        return view;
    }
}
