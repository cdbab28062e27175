package com.melverel.box.androidclient.movie.loader;

import android.os.Handler;

import com.melverel.box.androidclient.movie.model.HistoryResponse;
import com.melverel.box.base.ApiResponse;
import com.melverel.box.base.ClearRecordsResponse;

/**
 * The watch history: pages of it (13, or the error text as -115) and deleting one movie from it
 * (22, or the error text as -116) or all of it (23).
 */
public class HistoryLoader {
    private final Handler handler;

    public HistoryLoader(Handler handler) {
        this.handler = handler;
    }

    public void loadHistory(int offset, int limit) {
        MovieDataLoader.request(handler, "history", HistoryResponse.class, 13, -115,
                "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    public void deleteHistory(boolean all, String mid) {
        if (all) {
            MovieDataLoader.request(handler, "history/delete", ClearRecordsResponse.class, 23, 23, "all", "1");
        } else {
            MovieDataLoader.request(handler, "history/delete", ApiResponse.class, 22, -116, "mid", mid);
        }
    }
}
