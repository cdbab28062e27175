package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One watched movie: where it was left and when.
 */
public class HistoryItem extends MovieItem {
    @JSONField(name = "episode_name")
    public String episodeName;
    /** seconds into the movie */
    @JSONField(name = "position")
    public long position;
    /** epoch seconds of the last watch */
    @JSONField(name = "time")
    public long time;
}
