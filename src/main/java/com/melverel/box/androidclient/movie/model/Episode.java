/*
 * Maps one episode's JSON object onto string fields by exact key names; the getters only read them
 * back.
 */
package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One episode of a movie and the ids that play it.
 */
public class Episode {
    /**
     * Every id arrives and stays a string; nothing here parses or checks it, and a missing key
     * leaves the field null.
     */
    @JSONField(name = "id")
    public String id;
    @JSONField(name = "media_id")
    public String mediaId;
    @JSONField(name = "file_id")
    public String fileId;
    @JSONField(name = "play_id")
    public String playId;
    @JSONField(name = "episode_id")
    public String episodeId;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "title")
    public String title;

    public String getId() {
        return id;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getPlayId() {
        return playId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
