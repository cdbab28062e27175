package com.melverel.box.androidclient.movie.adapter;

/**
 * Where an episode sits in the episode pages: the page and the index on it.
 */
public class EpisodePosition {
    private final int page;
    private final int index;

    public EpisodePosition(int page, int index) {
        this.page = page;
        this.index = index;
    }

    public int getPage() {
        return page;
    }

    public int getIndex() {
        return index;
    }
}
