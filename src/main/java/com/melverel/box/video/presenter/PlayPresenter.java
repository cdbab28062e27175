package com.melverel.box.video.presenter;

import android.os.Handler;

import com.melverel.box.androidclient.movie.loader.MovieDataLoader;
import com.melverel.box.androidclient.movie.model.PlayUrlResponse;

/**
 * Asks where an episode of a movie plays from (5, or the error text as -124).
 */
public class PlayPresenter {
    private final Handler handler;

    public PlayPresenter(Handler handler) {
        this.handler = handler;
    }

    public void loadPlayUrl(String mid, String episodeId) {
        MovieDataLoader.request(handler, "playurl", PlayUrlResponse.class, 5, -124, "mid", mid, "episode", episodeId);
    }
}
