package com.melverel.box.androidclient.movie.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.ApiResponse;

import java.util.ArrayList;

/**
 * A page of movies and the size of the whole list.
 */
public class MovieResponse extends ApiResponse {
    @JSONField(name = "total")
    public int total;
    @JSONField(name = "movies")
    public ArrayList<MovieItem> movies = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public ArrayList<MovieItem> getMovies() {
        return movies;
    }
}
