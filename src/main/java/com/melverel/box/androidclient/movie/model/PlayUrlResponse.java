/*
 * Holds the answer giving an episode's stream URL, name, id and duration, all kept as strings
 * straight from the JSON keys.
 */
package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.ApiResponse;

/**
 * Where an episode plays from, its name and length in seconds.
 */
public class PlayUrlResponse extends ApiResponse {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "episode_name")
    public String episodeName;
    @JSONField(name = "episode_id")
    public String episodeId;
    /**
     * Text, not a number; a caller must parse it to get seconds and handle null when the key is
     * absent.
     */
    @JSONField(name = "duration")
    public String duration;

    public String getUrl() {
        return url;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getDuration() {
        return duration;
    }
}
