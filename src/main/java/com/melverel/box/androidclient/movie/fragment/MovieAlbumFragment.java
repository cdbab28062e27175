/*
 * Lists album names in a grid, filled from one background "albums" request whose answer reaches a
 * main-thread handler; choosing an album starts the album detail activity with the album's id and
 * name. The handler fills the album list and the adapter in the same order, so a grid position
 * indexes the album list directly.
 */
package com.melverel.box.androidclient.movie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.activity.MovieAlbumDetailActivity;
import com.melverel.box.androidclient.movie.loader.MovieDataLoader;
import com.melverel.box.androidclient.movie.model.MovieCategory;
import com.melverel.box.androidclient.movie.model.MovieChannel;

import java.util.ArrayList;
import java.util.List;

import app.util2.ToastUtil;

/**
 * The user's movie albums; an album opens its movies. The hosting page, a LoadingView, shows the
 * loading indicator meanwhile.
 */
public class MovieAlbumFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Holds the albums behind the grid's rows; onItemClick reads it by position.
     */
    private final List<MovieCategory> albums = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Runs on the main looper, so the answer posted from the background thread changes the adapter
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // When the fragment is detached, or its host is not a LoadingView, the instanceof
            // check fails and the answer is dropped.
            if (!(getActivity() instanceof LoadingView)) {
                return;
            }
            ((LoadingView) getActivity()).hideLoading();
            // A failed request arrives as -106 with the error text; an unsuccessful channel under
            // 6 also ends up in the toast.
            if (msg.what == 6 && ((MovieChannel) msg.obj).isSuccess()) {
                albums.clear();
                albums.addAll(((MovieChannel) msg.obj).getCategories());
                for (MovieCategory album : albums) {
                    adapter.add(album.getName());
                }
            } else {
                ToastUtil.showToast(getActivity(), msg.obj instanceof MovieChannel ? ((MovieChannel) msg.obj).getMessage() : String.valueOf(msg.obj));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_list, container, false);
        GridView grid = view.findViewById(R.id.movie_grid);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_of_movie_album, R.id.album_name);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        if (getActivity() instanceof LoadingView) {
            ((LoadingView) getActivity()).showLoading();
        }
        // Loading is shown before the request so that the handler's hideLoading balances it; 6 is
        // the success id and -106 the failure id.
        MovieDataLoader.request(handler, "albums", MovieChannel.class, 6, -106);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MovieCategory album = albums.get(position);
        startActivity(new Intent(getActivity(), MovieAlbumDetailActivity.class)
                .putExtra("cid", album.getId()).putExtra("title", album.getName()));
    }
}
