package com.melverel.box.androidclient.movie.adapter;

/**
 * What a movie grid shows: collected movies, recently watched ones or search results.
 */
public enum MovieType {
    MOVIE_COLLECTED, Movie_watched, MOVIE_SEARCH
}
