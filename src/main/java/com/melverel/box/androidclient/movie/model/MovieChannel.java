/*
 * Holds one channel's name and categories read from JSON, and later the genres of one category,
 * set through setGenres by the genre loader.
 */
package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel of the movie library: its categories and, once loaded, the genres of the chosen one.
 */
public class MovieChannel extends ApiResponse implements Serializable {
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "categories")
    public ArrayList<MovieCategory> categories = new ArrayList<>();
    @JSONField(name = "genres")
    public ArrayList<MovieCategory> genres;

    public String getName() {
        return name;
    }

    public List<MovieCategory> getCategories() {
        return categories;
    }

    /**
     * Never returns null: before genres load it returns a new empty list, so use isLoaded to tell
     * "not loaded" from "loaded, none".
     */
    public List<MovieCategory> getGenres() {
        return genres == null ? new ArrayList<>() : genres;
    }

    public void setGenres(List<MovieCategory> genres) {
        // Copies the given list, which must not be null.
        this.genres = new ArrayList<>(genres);
    }

    public boolean isLoaded() {
        return genres != null;
    }
}
