package com.melverel.box.androidclient.movie.search;

/**
 * Told the words to search movies for.
 */
public interface SearchListener {
    void onSearch(CharSequence s);
}
