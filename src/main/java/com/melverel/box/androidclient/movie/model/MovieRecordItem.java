/*
 * A serializable play-record entry holding nine string fields, filled from a JSON object by
 * buildMovieRecordItem or through its setters. Identity rests on movie_mid alone: equals compares
 * mids and hashCode derives from the numeric value of the mid, so records with the same mid count
 * as one entry in hash-based collections.
 */
package com.melverel.box.androidclient.movie.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 播放记录项
 */

public class MovieRecordItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String movie_hid = null;
    private String movie_mid = null;
    private String movie_user_id = null;
    private String movie_view_time = null;
    private String movie_view_long = null;
    private String movie_pick_code = null;
    private String movie_episode_id = null;
    private String movie_title = null;
    private String definition = null;

    public MovieRecordItem() {
        super();
    }

    /**
     * Parses the mid as an int: "1024" hashes to 1024, while a null mid, a non-numeric one such as
     * "m12", or one past the int range such as "3000000000" makes parseInt throw and leaves 0.
     * Equal records share a mid string and so always hash alike.
     */
    @Override
    public int hashCode() {
        int result = 0;
        try {
            result = Integer.parseInt(this.movie_mid);
        } catch (Exception e) {
            // 非数字的 mid 以 0 作为哈希值
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // A record with a null mid equals only itself, which the identity check above catches.
        // Otherwise two records match when their mid strings are equal, whatever the other fields
        // hold.
        if (movie_mid != null) {
            MovieRecordItem other = (MovieRecordItem) o;
            return movie_mid.equals(other.movie_mid);
        } else {
            return false;
        }
    }

    /**
     * Fills this instance in place and returns it, or returns null without changes when object is
     * null. optString yields an empty string for a missing key, so after a build every field is
     * non-null, and a missing "mid" gives "", which hashes to 0.
     */
    public MovieRecordItem buildMovieRecordItem(JSONObject object) {
        if (object == null) {
            return null;
        }
        setMovie_hid(object.optString("hid"));
        setMovie_mid(object.optString("mid"));
        setMovie_user_id(object.optString("user_id"));
        setMovie_view_time(object.optString("view_time"));
        setMovie_view_long(object.optString("view_long"));
        setMovie_pick_code(object.optString("pick_code"));
        setMovie_episode_id(object.optString("episode_id"));
        setMovie_title(object.optString("title"));
        setDefinition(object.optString("definition"));
        return this;
    }

    /* 以下属set get方法 */
    public String getMovie_hid() {
        return movie_hid;
    }

    public void setMovie_hid(String movie_hid) {
        this.movie_hid = movie_hid;
    }

    public String getMovie_mid() {
        return movie_mid;
    }

    public void setMovie_mid(String movie_mid) {
        this.movie_mid = movie_mid;
    }

    public String getMovie_user_id() {
        return movie_user_id;
    }

    public void setMovie_user_id(String movie_user_id) {
        this.movie_user_id = movie_user_id;
    }

    public String getMovie_view_time() {
        return movie_view_time;
    }

    public void setMovie_view_time(String movie_view_time) {
        this.movie_view_time = movie_view_time;
    }

    public String getMovie_view_long() {
        return movie_view_long;
    }

    public void setMovie_view_long(String movie_view_long) {
        this.movie_view_long = movie_view_long;
    }

    public String getMovie_pick_code() {
        return movie_pick_code;
    }

    public void setMovie_pick_code(String movie_pick_code) {
        this.movie_pick_code = movie_pick_code;
    }

    public String getMovie_episode_id() {
        return movie_episode_id;
    }

    public void setMovie_episode_id(String movie_episode_id) {
        this.movie_episode_id = movie_episode_id;
    }

    public String getMovie_title() {
        return movie_title;
    }

    public void setMovie_title(String movie_title) {
        this.movie_title = movie_title;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

}
