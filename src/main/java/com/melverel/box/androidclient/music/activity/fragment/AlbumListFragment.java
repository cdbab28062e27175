/*
 * Keeps the album list and the selected index, and passes each selection change to the host
 * activity. The list view is built in code and blocks focus to its rows, so the list itself takes
 * D-pad focus. refreshAlbums loads albums through a MusicDataLoader bound to a main-looper handler
 * and brackets the load with the host's selectMusic and deselectMusic. selectNext and
 * selectPrevious wrap the index around the list, then go through selectPosition, which moves the
 * highlight and hands the album to showAlbumDelayed.
 */
package com.melverel.box.androidclient.music.activity.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melverel.box.androidclient.music.adapter.AlbumListAdapter;
import com.melverel.box.androidclient.music.data.MusicDataLoader;
import com.melverel.box.androidclient.music.listener.MusicActionListener;
import com.melverel.box.androidclient.music.model.Album;
import com.melverel.box.androidclient.music.task.DelayedTask;
import com.melverel.box.androidclient.music.widget.AlbumListView;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;

public class AlbumListFragment extends Fragment {

	AlbumListView albumListView;

	private AlbumListAdapter albumAdapter;
	MusicActionListener musicActionListener;
	DelayedTask loadTask;
	ArrayList albums = new ArrayList();
	/**
	 * Index into albums; it can be out of range after the list changes, which getSelectedAlbum and
	 * the step methods check.
	 */
	int selectedIndex = 0;
	MusicDataLoader dataLoader;

	Context context;
	private final int defaultPosition = 1;

	/**
	 * 后台数据加载在主线程中通过handler显示
	 */
	private Handler uiHandler = new AlbumListHandler(this, Looper
			.getMainLooper());

	@Override
	public void onAttach(Context activity) {
		Log.i("AlbumListFragment", "onAttach");
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("AlbumListFragment", "onCreate");
		// uiHandler is a field built at construction, so it exists before the loader receives it.
		dataLoader = new MusicDataLoader(uiHandler);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("AlbumListFragment", "onCreateView");
		albumListView = new AlbumListView(getActivity());
		albumListView.setFocusable(true);
		albumListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// The cast requires the host to implement MusicActionListener.
		musicActionListener = (MusicActionListener) getActivity();
		albumAdapter = new AlbumListAdapter(getActivity(), albums, null);
		// Item clicks are delivered through the adapter, not the list view.
		albumAdapter.setOnItemClickListener(itemClickListener);
		albumListView.setAdapter(albumAdapter);
		return albumListView;
	}

	AdapterView.OnItemClickListener itemClickListener = new AlbumItemClickListener(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("AlbumListFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		Log.i("AlbumListFragment", "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i("AlbumListFragment", "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i("AlbumListFragment", "onPause");
		super.onPause();

	}

	@Override
	public void onStop() {
		Log.i("AlbumListFragment", "onStop");
		super.onStop();

	}

	@Override
	public void onDestroyView() {
		Log.i("AlbumListFragment", "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i("AlbumListFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("AlbumListFragment", "onDetach");

	}

	private void selectPosition(int position) {
		this.selectedIndex = position;
		this.albumListView.setSelection(this.selectedIndex);
		// The host is told only when the adapter yields an album at the index; the highlight moves
		// either way.
		if (this.albumAdapter.getAlbum(this.selectedIndex) != null)
			this.musicActionListener.showAlbumDelayed(this.albumAdapter
					.getAlbum(this.selectedIndex));
	}

	public Album getSelectedAlbum() {
		// Null for an empty list or an index out of range, for example index 3 with 3 albums.
		if ((this.albums == null) || (this.selectedIndex < 0)
				|| (this.selectedIndex >= this.albums.size()))
			return null;
		return (Album) this.albums.get(this.selectedIndex);
	}

	public ArrayList loadAlbumList() {
		return this.dataLoader.loadAlbums(createLoadTask());
	}

	private DelayedTask createLoadTask() {
		// Only the latest load task is kept; the previous one is cancelled first, and the new
		// stamp is uptime cut to int.
		if (loadTask != null) {
			loadTask.cancel();
		}

		loadTask = DelayedTask.create(albumListView.getId(),
				(int) SystemClock.uptimeMillis());
		return loadTask;
	}

	public void focusList() {
		albumListView.requestFocus();
	}

	public void refreshAlbums() {
		// Begin is signalled before loading; end and the list update happen only for a non-empty
		// immediate result, so a null or empty load keeps the old albums.
		musicActionListener.selectMusic(albumListView.getId());
		ArrayList list = loadAlbumList();
		if ((list != null) && (list.size() > 0)) {
			setAlbums(list);
			musicActionListener.deselectMusic(albumListView.getId());
		}
	}

	private void setAlbums(ArrayList<?> albums) {
		if (albums != null) {
			this.albums.clear();
			this.albums.addAll(albums);
			this.albumAdapter.notifyDataSetChanged();
			// A new layout listener is added on each refresh, after the adapter is notified.
			albumListView.getViewTreeObserver().addOnGlobalLayoutListener(
					new AlbumLayoutListener(this));
		}
	}

	/**
	 * Moves the selection forward, wrapping around to the first album.
	 */
	public boolean selectNext() {
		if (this.albums.size() > 0) {
			// Example with 3 albums: index 2 becomes 3, which is out of range, so it wraps to 0; a
			// negative index also restarts at 0.
			this.selectedIndex += 1;
			if ((this.selectedIndex >= this.albums.size())
					|| (this.selectedIndex < 0))
				this.selectedIndex = 0;
			selectPosition(this.selectedIndex);
			return true;
		}
		// False with no albums; the index is then left untouched.
		return false;
	}

	/**
	 * Moves the selection back, wrapping around to the last album.
	 */
	public boolean selectPrevious() {
		if (this.albums.size() > 0) {
			// Example with 3 albums: index 0 becomes -1 and wraps to 2; an index left too large
			// after the list shrank also lands on the last album.
			this.selectedIndex -= 1;
			if ((this.selectedIndex >= this.albums.size())
					|| (this.selectedIndex < 0))
				this.selectedIndex = (this.albums.size() - 1);
			selectPosition(this.selectedIndex);
			return true;
		}
		return false;
	}

}
