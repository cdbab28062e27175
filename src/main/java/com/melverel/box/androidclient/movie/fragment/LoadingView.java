package com.melverel.box.androidclient.movie.fragment;

/**
 * A page that shows a loading indicator for the fragment it hosts.
 */
public interface LoadingView {
    void showLoading();

    void hideLoading();
}
