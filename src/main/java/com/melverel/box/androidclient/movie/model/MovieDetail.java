/*
 * Carries one movie's detail answer: text fields read straight from JSON keys, plus the user's
 * mark and grade states and watch history, which the getters expose and two setters change
 * locally.
 */
package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.ApiResponse;

/**
 * Everything the detail page shows of one movie, with the user's mark, grade and last position.
 */
public class MovieDetail extends ApiResponse {
    @JSONField(name = "mid")
    public String mid;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover")
    public String cover;
    /**
     * Score, publish time and the other facts stay as the strings that were sent; nothing here
     * parses them.
     */
    @JSONField(name = "score")
    public String score;
    @JSONField(name = "director")
    public String director;
    @JSONField(name = "publish_time")
    public String publishTime;
    @JSONField(name = "casts")
    public String casts;
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "country")
    public String country;
    @JSONField(name = "language")
    public String language;
    /**
     * Starts empty, so getContent returns "" rather than null when the answer lacks the key.
     */
    @JSONField(name = "content")
    public String content = "";
    /**
     * Kept as the int the answer sends; setMarkState and setGradeState change only this object and
     * send nothing.
     */
    @JSONField(name = "mark_state")
    public int markState;
    @JSONField(name = "grade_state")
    public int gradeState;
    /** seconds watched, -1 when never watched */
    @JSONField(name = "history_duration")
    public long historyDuration = -1;
    /** the episode watched last, -1 when never watched */
    @JSONField(name = "history_episode_id")
    public int historyEpisodeId = -1;

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return cover;
    }

    public String getScore() {
        return score;
    }

    public String getDirector() {
        return director;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getCasts() {
        return casts;
    }

    public String getType() {
        return type;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getContent() {
        return content;
    }

    public int getMarkState() {
        return markState;
    }

    public void setMarkState(int markState) {
        this.markState = markState;
    }

    public int getGradeState() {
        return gradeState;
    }

    public void setGradeState(int gradeState) {
        this.gradeState = gradeState;
    }

    /**
     * Callers must test for -1 before treating the value as seconds.
     */
    public long getHistoryDuration() {
        return historyDuration;
    }

    /**
     * An int here, while PlayUrlResponse carries episode ids as strings.
     */
    public int getHistoryEpisodeId() {
        return historyEpisodeId;
    }
}
