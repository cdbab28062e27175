/*
 * Builds a movie list fragment for one album: the album id becomes the "subtype" argument, and
 * genre is left out, so it reads as 0.
 */
package com.melverel.box.androidclient.movie.fragment;

import android.os.Bundle;

/**
 * The movies of one album.
 */
public class MovieAlbumDetailFragment extends MovieListFragment {

    public static MovieAlbumDetailFragment newInstance(String cid) {
        MovieAlbumDetailFragment fragment = new MovieAlbumDetailFragment();
        Bundle args = new Bundle();
        // A null id gives 0, and a non-numeric one throws NumberFormatException.
        args.putInt("subtype", cid == null ? 0 : Integer.parseInt(cid));
        fragment.setArguments(args);
        return fragment;
    }
}
