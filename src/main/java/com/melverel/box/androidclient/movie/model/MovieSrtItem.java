/*
 * One subtitle track parsed from a JSON object, with a validity check that decides whether the
 * track is usable. build reads the fields, borrows a title from an existing list when the JSON has
 * none, and returns the result of isValid.
 */
package com.melverel.box.androidclient.movie.model;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 一个字幕的结构
 */

public class MovieSrtItem {
    private String Srt_sid;
    private String Srt_languate;
    private String Srt_title;
    private String Srt_url;
    private String Srt_type;
    private int itemId;

    public MovieSrtItem() {
    }

    public boolean isValid() {
        // && binds tighter than ||, so the item is invalid when sid is empty, when url is empty,
        // or when language and title are both empty; a track with a language but no title still
        // passes.
        if (TextUtils.isEmpty(Srt_sid) || TextUtils.isEmpty(Srt_url) || TextUtils.isEmpty(Srt_languate) && TextUtils.isEmpty(Srt_title)) {
            return false;
        }
        return true;
    }

    /** 没有标题时，从已有字幕列表中按 sid 取标题 */
    public boolean build(JSONObject object, List<MovieSrtItem> subtitleList) {
        // object must be non-null. optString gives "" for missing keys, so the trimming setters
        // are never handed null here.
        setSrt_sid(object.optString("sid"));
        setSrt_languate(object.optString("language"));
        setSrt_title(object.optString("title"));
        setSrt_url(object.optString("url"));
        setSrt_type(object.optString("type"));

        // The first list entry whose sid matches supplies the title; without a match the title
        // stays empty.
        if (TextUtils.isEmpty(Srt_title) && subtitleList != null) {
            Iterator<MovieSrtItem> iterator = subtitleList.iterator();
            while (iterator.hasNext()) {
                MovieSrtItem item = iterator.next();
                if (item.getSrt_sid().equals(Srt_sid)) {
                    setSrt_title(item.getSrt_title());
                    break;
                }
            }
        }
        return this.isValid();
    }

    public String getSrt_languate() {
        return Srt_languate;
    }

    public String getSrt_sid() {
        return Srt_sid;
    }

    public String getSrt_title() {
        return Srt_title;
    }

    public String getSrt_type() {
        return Srt_type;
    }

    public String getSrt_url() {
        return Srt_url;
    }

    public void setSrt_languate(String srt_languate) {
        Srt_languate = srt_languate.trim();
    }

    public void setSrt_sid(String srt_sid) {
        Srt_sid = srt_sid;
    }

    public void setSrt_title(String srt_title) {
        Srt_title = srt_title.trim();
    }

    public void setSrt_type(final String srt_type) {
        Srt_type = srt_type;
    }

    public void setSrt_url(final String srt_url) {
        Srt_url = srt_url;
    }
}
