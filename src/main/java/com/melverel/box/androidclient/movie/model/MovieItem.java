/*
 * Maps one list entry's JSON keys onto fields that the list pages read. HistoryItem extends it
 * with watch progress, so both parse these keys alike.
 */
package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One movie of a list: its id, title, cover and score.
 */
public class MovieItem {
    @JSONField(name = "mid")
    public String mid;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "score")
    public String score;

    public String getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return cover;
    }

    public String getScore() {
        return score;
    }
}
