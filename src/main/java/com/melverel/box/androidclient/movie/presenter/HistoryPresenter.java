package com.melverel.box.androidclient.movie.presenter;

import android.os.Handler;

import com.melverel.box.androidclient.movie.loader.MovieDataLoader;
import com.melverel.box.androidclient.movie.model.EpisodeListResponse;

/**
 * Loads the episodes of a movie, against which the detail page shows where it was left (7; the
 * error text comes as -125).
 */
public class HistoryPresenter {
    private final Handler handler;

    public HistoryPresenter(Handler handler) {
        this.handler = handler;
    }

    public void loadEpisodes(String mid) {
        MovieDataLoader.request(handler, "episodes", EpisodeListResponse.class, 7, -125, "mid", mid);
    }
}
