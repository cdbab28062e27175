package com.melverel.box.androidclient.movie.loader;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.melverel.box.androidclient.movie.model.MovieChannel;
import com.melverel.box.androidclient.movie.model.MovieDetail;
import com.melverel.box.androidclient.movie.model.MovieResponse;
import com.melverel.box.base.ApiResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import app.files2.ThreadPools;
import app.http.HttpClient;
import device.ApiUrls;
import device.AppConfig;

/**
 * Requests of the movie library. Each runs in the background and hands its parsed answer to the
 * handler under the request's message id; a request that got no answer sends the error text under
 * the request's negative id (or, where both ids are the same, an unsuccessful answer).
 */
public class MovieDataLoader {
    private final Handler handler;

    public MovieDataLoader(Handler handler) {
        this.handler = handler;
    }

    public void loadMovies(int subtype, int genre, int offset, int limit) {
        request(handler, "list", MovieResponse.class, 3, -113, "subtype", String.valueOf(subtype),
                "genre", String.valueOf(genre), "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    public void loadDetail(String mid) {
        request(handler, "detail", MovieDetail.class, 4, -111, "mid", mid);
    }

    public void search(int offset, int limit, String keyword) {
        request(handler, "search", MovieResponse.class, 14, -114, "kw", keyword,
                "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    public void loadCollected(int offset, int limit) {
        request(handler, "collected", MovieResponse.class, 10, -118, "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    public void loadRecentWatched(int offset, int limit) {
        request(handler, "recent", MovieResponse.class, 13, -115, "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    public void mark(String mid) {
        request(handler, "mark", ApiResponse.class, 11, -123, "mid", mid);
    }

    public void unmark(String mid) {
        request(handler, "unmark", ApiResponse.class, 12, -121, "mid", mid);
    }

    public void grade(String mid, int score) {
        request(handler, "grade", ApiResponse.class, 17, -117, "mid", mid, "score", String.valueOf(score));
    }

    /**
     * Fills the genres of one category of the channel; the channel itself goes back under 2, or
     * the error text under -126.
     */
    public void loadGenres(MovieChannel channel, String categoryId) {
        ThreadPools.submit("MovieDataLoader.genres", () -> {
            try {
                MovieChannel answer = JSON.parseObject(get("genres", "subtype", categoryId), MovieChannel.class);
                if (answer.isSuccess()) {
                    channel.setGenres(answer.getGenres());
                    handler.obtainMessage(2, channel).sendToTarget();
                } else {
                    handler.obtainMessage(-126, answer.getErrorMessage()).sendToTarget();
                }
            } catch (Exception e) {
                handler.obtainMessage(-126, AppConfig.NETWORK_ERROR_MESSAGE).sendToTarget();
            }
        });
    }

    static String get(String action, String... params) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        return HttpClient.executeForString(HttpClient.newRequest(ApiUrls.MovieUrls.getUrl(action), map));
    }

    /**
     * GETs the action with the given name/value pairs and posts the parsed answer under okWhat,
     * or the network error text under failWhat.
     */
    public static void request(Handler handler, String action, Class<? extends ApiResponse> type, int okWhat, int failWhat, String... params) {
        ThreadPools.submit("MovieDataLoader." + action, () -> {
            Object result;
            int what = okWhat;
            try {
                result = JSON.parseObject(get(action, params), type);
            } catch (Exception e) {
                what = failWhat;
                result = AppConfig.NETWORK_ERROR_MESSAGE;
                if (failWhat == okWhat) {
                    // the page reads only the answer type under this id
                    try {
                        result = ApiResponse.failure(type.newInstance(), AppConfig.NETWORK_ERROR_MESSAGE);
                    } catch (ReflectiveOperationException unexpected) {
                        throw new IllegalStateException(unexpected);
                    }
                }
            }
            handler.obtainMessage(what, result).sendToTarget();
        });
    }
}
