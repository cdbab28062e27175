/*
 * Shows the contents of the album chosen in the album list: a folder's sub-albums in one list
 * view, or a plain album's songs in another, with only one of the two visible at a time. Loading
 * goes through a MusicDataLoader tied to a main-looper handler, and each request gets a fresh
 * DelayedTask that cancels the previous one of the same kind. Around each load, the host's
 * selectMusic and deselectMusic are called with the list view's id. handleBack returns from a
 * folder's song list to its sub-album list, and the empty view appears only for an empty song
 * list.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.activity.fragment.widget.AlbumDetailListView;
import com.melverel.box.androidclient.music.activity.fragment.widget.MusicListView;
import com.melverel.box.androidclient.music.adapter.AlbumDetailAdapter;
import com.melverel.box.androidclient.music.adapter.SongListAdapter;
import com.melverel.box.androidclient.music.data.MusicDataLoader;
import com.melverel.box.androidclient.music.listener.MusicActionListener;
import com.melverel.box.androidclient.music.model.Album;
import com.melverel.box.androidclient.music.task.DelayedTask;
import com.melverel.box.util.StringResolver;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;

public class AlbumDetailListFragment extends Fragment {

	AlbumDetailListView albumListView;
	MusicListView musicListView;
	/**
	 * Passed to albumAdapter in onCreateView; cleared and refilled in place before the adapter is
	 * notified.
	 */
	ArrayList albumItems = new ArrayList();

	private SongListAdapter musicAdapter;
	private AlbumDetailAdapter albumAdapter;
	MusicActionListener musicActionListener;
	DelayedTask musicLoadTask;
	DelayedTask albumLoadTask;
	/**
	 * Row restored by handleBack when returning to the sub-album list.
	 */
	int albumSelection = 0;
	int musicSelection = 0;

	Album selectedAlbum;

	private Context context;
	private MusicDataLoader dataLoader;
	ArrayList musicItems = new ArrayList();

	/**
	 * Built on the main looper, so anything posted to it runs on the UI thread whichever thread
	 * sends it.
	 */
	private Handler uiHandler = new AlbumDetailHandler(this,
			Looper.getMainLooper());

	@Override
	public void onAttach(Context activity) {
		Log.i("AlbumDetailListFragment", "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("AlbumDetailListFragment", "onCreate");
		// uiHandler is a field set at construction, so it already exists when the loader receives
		// it.
		dataLoader = new MusicDataLoader(uiHandler);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("AlbumDetailListFragment", "onCreateView");
		context = this.getActivity();
		View rootView = getActivity().getLayoutInflater().inflate(
				R.layout.music_main_detail_list_fragment, container, false);

		albumListView = (AlbumDetailListView) rootView
				.findViewById(R.id.album_list);
		albumListView
				.setOnItemClickListener(new AlbumDetailItemClickListener(this));
		musicListView = (MusicListView) rootView.findViewById(R.id.music_list);
		musicListView.setOnItemClickListener(new SongItemClickListener(this));
		// The host activity must implement MusicActionListener, or this cast throws.
		musicActionListener = (MusicActionListener) this.getActivity();
		// The adapters get the item lists that the show and display methods later refill.
		musicAdapter = new SongListAdapter(context, musicItems, null);
		albumAdapter = new AlbumDetailAdapter(context, albumItems, null);
		musicListView.setAdapter(musicAdapter);
		albumListView.setAdapter(albumAdapter);
		// emptyView must be set before any show method runs, since setEmptyVisible dereferences
		// it.
		emptyView = rootView.findViewById(R.id.emptyView);
		return rootView;
	}

	private DelayedTask createAlbumTask() {
		// Only the newest album task is kept; the one it replaces is cancelled first.
		if (albumLoadTask != null) {
			albumLoadTask.cancel();
		}

		// Keyed by the list view id and a start stamp; the int cast keeps the low 32 bits of
		// uptime, so the stamp turns negative after about 24.8 days of uptime.
		albumLoadTask = DelayedTask.create(albumListView.getId(),
				(int) SystemClock.uptimeMillis());
		return albumLoadTask;
	}

	private DelayedTask createMusicTask() {
		if (musicLoadTask != null) {
			musicLoadTask.cancel();
		}

		musicLoadTask = DelayedTask.create(musicListView.getId(),
				(int) SystemClock.uptimeMillis());
		return musicLoadTask;
	}

	@Override
	public void onStart() {
		Log.i("AlbumDetailListFragment", "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i("AlbumDetailListFragment", "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i("AlbumDetailListFragment", "onPause");
		super.onPause();

	}

	@Override
	public void onStop() {
		Log.i("AlbumDetailListFragment", "onStop");
		super.onStop();

	}

	@Override
	public void onDestroyView() {
		Log.i("AlbumDetailListFragment", "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i("AlbumDetailListFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("AlbumDetailListFragment", "onDetach");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("AlbumDetailListFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

	}

	private View emptyView;

	public ArrayList loadAlbumTracks(Album album) {
		// Begin is signalled for the album list id, and end only when the loader returns at least
		// one sub-album at once; otherwise this method leaves it begun. The returned list may be
		// null or empty.
		if (album != null) {
			musicActionListener.selectMusic(albumListView.getId());
			ArrayList list = this.dataLoader.loadSubAlbums(album.getId(),
					createAlbumTask());
			if ((list != null) && (list.size() > 0))
				musicActionListener.deselectMusic(albumListView.getId());
			return list;
		}
		return null;
	}

	public void showAlbumSelection(final Album album) {
		// A null album still hides the empty view but changes nothing else.
		setEmptyVisible(false);

		selectedAlbum = album;
		if (this.selectedAlbum != null) {
			// Folders open as sub-album lists; any other album opens as a song list.
			if (this.selectedAlbum.isFolder())
				showAlbums(selectedAlbum);
			else
				showSongs(selectedAlbum);
		}
	}

	public void showAlbums(Album album) {
		setEmptyVisible(false);
		// Old entries are dropped before loading, so a null or empty load leaves an empty list
		// rather than the previous album's items. The empty view stays hidden here even when
		// nothing was found.
		albumItems.clear();

		albumListView.setVisibility(View.VISIBLE);
		musicListView.setVisibility(View.GONE);
		if (album != null) {
			ArrayList list = loadAlbumTracks(album);
			if (list != null) {
				albumItems.addAll(list);
			}
		}
		this.albumAdapter.notifyDataSetChanged();
	}

	/**
	 * Unlike showAlbums, this takes an already loaded list and also moves the selection to the
	 * first row and focus to the list.
	 */
	private void displayAlbums(ArrayList list) {
		setEmptyVisible(false);
		this.albumItems.clear();
		albumListView.setVisibility(View.VISIBLE);
		musicListView.setVisibility(View.GONE);
		if (list != null) {
			this.albumItems.addAll(list);
		}
		this.albumAdapter.notifyDataSetChanged();
		albumListView.setSelection(0);
		albumListView.requestFocus();
	}

	private ArrayList loadSongList(Album album) {
		if (album != null) {
			musicActionListener.selectMusic(musicListView.getId());
			ArrayList list = this.dataLoader.loadSongs(album.getId(),
					createMusicTask());
			// As in loadAlbumTracks, end follows only a non-empty immediate result.
			if ((list != null) && (list.size() > 0))
				musicActionListener.deselectMusic(musicListView.getId());
			return list;
		}
		return null;
	}

	public void showSongs(Album album) {

		// The empty view is not reset at the start; the last call sets it from the refilled list.
		this.musicItems.clear();
		musicListView.setVisibility(View.VISIBLE);
		albumListView.setVisibility(View.GONE);
		if (album != null) {
			ArrayList list = loadSongList(album);
			if (list != null) {
				this.musicItems.addAll(list);
			}
		}
		this.musicAdapter.notifyDataSetChanged();

		// Zero songs shows the empty message, for example when the load returned null.
		setEmptyVisible(this.musicItems.size() <= 0);
	}

	/**
	 * Same as showSongs for a ready list, plus selecting row 0 and focusing the song list.
	 */
	private void displaySongs(ArrayList list) {
		this.musicItems.clear();
		musicListView.setVisibility(View.VISIBLE);
		albumListView.setVisibility(View.GONE);
		if (list != null) {
			this.musicItems.addAll(list);
		}
		this.musicAdapter.notifyDataSetChanged();
		musicListView.setSelection(0);
		musicListView.requestFocus();

		setEmptyVisible(this.musicItems.size() <= 0);
	}

	private void setEmptyVisible(boolean visible) {
		// Text and icon are reapplied every time the view is shown.
		if (visible) {
			emptyView.setVisibility(View.VISIBLE);
			((TextView) emptyView.findViewById(R.id.text))
					.setText(StringResolver
							.getString(R.string.message_music_no_find));
			((ImageView) emptyView.findViewById(R.id.img))
					.setImageResource(R.mipmap.listempty_icon_music);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns from the song list to the album list of a folder album.
	 */
	public boolean handleBack() {
		// The empty view is hidden first, even when back is not handled.
		setEmptyVisible(false);
		boolean handled = false;
		// Acts only while the song list is showing for a folder album; returning false lets the
		// activity pass back on.
		if (musicListView.getVisibility() == View.VISIBLE
				&& selectedAlbum != null) {
			if (selectedAlbum.isFolder()) {
				musicListView.setVisibility(View.GONE);
				albumListView.setVisibility(View.VISIBLE);
				albumListView.requestFocus();
				albumListView.setSelection(albumSelection);
				handled = true;
			}
		}
		return handled;
	}

	final View getFocusedView() {
		View view;
		if (albumListView.getVisibility() == View.VISIBLE) {
			view = albumListView;
		} else if (musicListView.getVisibility() == View.VISIBLE) {
			view = musicListView;
		} else {
			// With neither list visible this throws, so callers may only ask after a show or
			// display method has run.
			throw new NullPointerException();
		}
		return view;
	}

}
