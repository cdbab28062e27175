package com.melverel.box.androidclient.movie.fragment;

/**
 * The whole movie library: every category and genre.
 */
public class MovieListFragment2 extends MovieListFragment {
}
