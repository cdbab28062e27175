/*
 * Shows the albums from MusicManager in a grid and returns the index the user picks to the calling
 * activity. The "position" extra sets the first selection. A click sets RESULT_OK with the clicked
 * index under "position" and closes the screen. The menu key closes it without setting a result.
 */
package com.melverel.box.androidclient.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.ui.BaseActivity;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.MusicManager;
import com.melverel.box.androidclient.music.adapter.AlbumAdapter;

import java.util.ArrayList;

public class AlbumGridActivity extends BaseActivity {
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_of_album_grid);
		gridView = (GridView) findViewById(R.id.album_grid);
		int position = getIntent().getIntExtra("position", 0);
		ArrayList albums = MusicManager.getInstance().getMusicData().getAlbums();
		// With no albums, the grid gets no adapter and stays empty, and the screen can only be
		// left with a key.
		if (albums != null && albums.size() > 0) {
			gridView.setAdapter(new AlbumAdapter(this, albums, null));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView adapter, View arg1, int p, long arg3) {
					Intent data = new Intent();
					data.putExtra("position", p);
					// The caller gets the clicked index, which refers to the same albums list.
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			});
			// Selection is applied after the adapter is set, so the index refers to its items.
			gridView.setSelection(position);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No result is set here, so the caller receives the platform default of RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
