package com.melverel.box.androidclient.movie.adapter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Told which episode of an episode page was chosen.
 */
public interface OnEpisodeClickListener {
    void onEpisodeClick(AdapterView parent, View view, int position, long id);
}
