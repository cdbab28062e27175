/*
 * Pages movies into a poster grid. onCreateView asks for the first page, and moving the selection
 * near the end asks for the next, each through the loader whose answer reaches the main-thread
 * handler. The fields total and loading decide whether another page may be requested, and the
 * adapter's count is both the number shown and the next offset.
 */
package com.melverel.box.androidclient.movie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.activity.MovieDetailActivity;
import com.melverel.box.androidclient.movie.adapter.MovieGridAdapter;
import com.melverel.box.androidclient.movie.loader.MovieDataLoader;
import com.melverel.box.androidclient.movie.model.MovieItem;
import com.melverel.box.androidclient.movie.model.MovieResponse;

import app.util2.ToastUtil;

/**
 * Poster grid of the movies of one category ("subtype", 0 for all) and genre ("genre", 0 for
 * all), a page at a time; a poster opens its detail page.
 */
public class MovieListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private static final int PAGE_SIZE = 12;

    private GridView gridView;
    private MovieGridAdapter adapter;
    private MovieDataLoader loader;
    /**
     * Stays -1 until the first answer arrives, then holds the size of the whole list.
     */
    private int total = -1;
    /**
     * True while a page request is out, so repeated selections don't ask for the same offset
     * twice.
     */
    private boolean loading;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Cleared for every answer, failures included, so a failed page can be asked for again
            // on the next selection.
            loading = false;
            if (getActivity() == null) {
                return;
            }
            // A failed request arrives as -113 with the error text; it leaves total unchanged.
            if (msg.what == 3 && ((MovieResponse) msg.obj).isSuccess()) {
                MovieResponse response = (MovieResponse) msg.obj;
                total = response.getTotal();
                boolean first = adapter.getCount() == 0;
                adapter.addMovies(response.getMovies());
                // Focus moves to the grid only when the first page brings movies, not on later
                // pages.
                if (first && adapter.getCount() > 0) {
                    gridView.requestFocus();
                }
            } else {
                ToastUtil.showToast(getActivity(), msg.obj instanceof MovieResponse ? ((MovieResponse) msg.obj).getMessage() : String.valueOf(msg.obj));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_list, container, false);
        gridView = view.findViewById(R.id.movie_grid);
        adapter = new MovieGridAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        loader = new MovieDataLoader(handler);
        loadNextPage();
        return view;
    }

    private void loadNextPage() {
        // Example: with total 30 and 24 shown, the next request is offset 24, limit 12; once 30
        // are shown, 30 < 30 fails and paging stops.
        if (!loading && (total < 0 || adapter.getCount() < total)) {
            loading = true;
            Bundle args = getArguments();
            // With no arguments, both subtype and genre are sent as 0.
            loader.loadMovies(args == null ? 0 : args.getInt("subtype"), args == null ? 0 : args.getInt("genre"),
                    adapter.getCount(), PAGE_SIZE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MovieItem movie = adapter.getItem(position);
        startActivity(new Intent(getActivity(), MovieDetailActivity.class).putExtra("mid", movie.getMid()));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        adapter.setFocusPosition(position);
        // Prefetches once the selection is within half a page of the end: with 12 shown, position
        // 6 gives 6 + 6 >= 12 and loads, while position 5 does not.
        if (position + PAGE_SIZE / 2 >= adapter.getCount()) {
            loadNextPage();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        adapter.clearSelection();
    }
}
