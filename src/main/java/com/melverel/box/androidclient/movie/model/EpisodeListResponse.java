/*
 * Wraps the episode list of an API answer; the list starts empty, so an answer without "episodes"
 * still gives a non-null list.
 */
package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.ApiResponse;

import java.util.ArrayList;

/**
 * The episodes of a movie, in order.
 */
public class EpisodeListResponse extends ApiResponse {
    @JSONField(name = "episodes")
    public ArrayList<Episode> episodes = new ArrayList<>();

    public ArrayList<Episode> getEpisodes() {
        return episodes;
    }
}
