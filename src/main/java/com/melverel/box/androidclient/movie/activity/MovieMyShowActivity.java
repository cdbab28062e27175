/*
 * Shows a paged grid of the user's movies, either the collected list or the recently watched list,
 * chosen by an intent extra. onCreate runs initViews, then initContent, which picks the adapter
 * and title and requests the first page through a MovieDataLoader. The loader's replies arrive on
 * the handler field, which fills the grid and clears the busy flag. onItemSelected asks for the
 * next page when the selection nears the end of what is loaded. A click opens MovieDetailActivity
 * for the chosen movie.
 */
package com.melverel.box.androidclient.movie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.ui.LoadingDialog;
import com.melverel.box.androidclient.R;
import app.files2.ActivityStack;
import com.melverel.box.androidclient.movie.adapter.MovieGridAdapter;
import com.melverel.box.androidclient.movie.adapter.MovieType;
import com.melverel.box.androidclient.movie.loader.MovieDataLoader;
import com.melverel.box.androidclient.movie.model.MovieItem;
import com.melverel.box.androidclient.movie.model.MovieResponse;
import app.util2.ToastUtil;

import java.util.ArrayList;

public class MovieMyShowActivity extends BaseActivity implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Key of the intent extra read in initContent; only the values "MovieCollected" and
	 * "MovieRecentWatched" select an adapter, a title and a loader call.
	 */
	public static String EXTRA_SHOW_TYPE = "show_type";
	
	protected String showType = "MovieCollected";
	
	private GridView gridView;
	private MovieGridAdapter adapter;
	private MovieDataLoader dataLoader = null;
	private LoadingDialog loadingDialog;
	
	/**
	 * Count of movies shown so far; it is both the offset for the next page request and the test
	 * that tells showMovies whether to replace or append.
	 */
	private int loadedCount;

	private void showMessage(String warn) {
		ToastUtil.showToastOnce(this, warn, 4660);
	}
	
	/**
	 * The first page replaces the adapter contents and moves focus into the grid only if it is
	 * non-empty; later pages append. For example, after pages of 15 and 15, loadedCount is 30, so
	 * the next request starts at offset 30.
	 */
	public void showMovies(ArrayList<MovieItem> list) {
		if (loadedCount == 0) {
			adapter.setMovies(list);
			if (list.size() > 0) {
				gridView.requestFocus();
			}
		} else {
			adapter.addMovies(list);
		}
		loadedCount += list.size();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in onDestroy.
		ActivityStack.addActivity(this);
		setContentView(R.layout.layout_of_movie_myshow);
		initViews();
		// initViews must run first, because initContent attaches the adapter and listeners to
		// gridView.
		initContent();
	}
	
	private void initViews() {
		gridView = (GridView) findViewById(R.id.movie_myshow_grid);
		loadingDialog = new LoadingDialog(this, true);
	}
	
	private void initContent() {
		showType = getIntent().getStringExtra(EXTRA_SHOW_TYPE);
		
		if (showType.equals("MovieCollected")) {
			adapter = new MovieGridAdapter(this);
			((TextView) findViewById(R.id.moviepagetitle)).setText(getString(R.string.movie_collected_text));
		} else if (showType.equals("MovieRecentWatched")) {
			adapter = new MovieGridAdapter(this).setType(MovieType.Movie_watched);
			((TextView) findViewById(R.id.moviepagetitle)).setText(getString(R.string.movie_history_text));
		}
		dataLoader = new MovieDataLoader(handler);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemSelectedListener(this);
		gridView.setOnFocusChangeListener(this);
		// The first request goes out at offset 0, since loadedCount has not been set yet.
		loadNextPage();
	}
	
	private void showLoading() {
		loadingDialog.show();
	}
	
	final void hideLoading() {
		loadingDialog.dismiss();
	}
	
	/**
	 * Total reported by the latest reply; onItemSelected stops paging once the grid holds this
	 * many.
	 */
	int totalCount = 0;
	
	/**
	 * Set to false while a page request is outstanding, so selection changes don't start a second
	 * one.
	 */
	boolean loadIdle = true;
	
	/**
	 * A Handler made without a Looper is bound to the thread that builds the activity, so
	 * showMovies and the dialog calls run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// Codes 10 and 13 carry a MovieResponse; both branches restore loadIdle and
				// dismiss the dialog.
				case 10:
				case 13:
					MovieResponse mrsp = (MovieResponse) msg.obj;
					if (mrsp.isSuccess()) {
						totalCount = mrsp.getTotal();
						showMovies(mrsp.getMovies());
					} else {
						showMessage(mrsp.getMessage());					
					}
					loadIdle = true;
					hideLoading();
					break;
				// These codes carry a plain object that is shown as text.
				case -118:
				case -115:
					loadIdle = true;
					showMessage(msg.obj +"");					
					hideLoading();
					break;
			}
		}
	};
	
	/**
	 * Requests pageSize movies starting at loadedCount; the dialog stays up until the handler gets
	 * the reply.
	 */
	private void loadNextPage() {
		showLoading();
		loadIdle = false;
		if (showType.equals("MovieCollected")) {
			dataLoader.loadCollected(loadedCount, pageSize);
		} else if (showType.equals("MovieRecentWatched")) {
			dataLoader.loadRecentWatched(loadedCount, pageSize);
		}
	}
	
	/**
	 * Also the minimum grid size before onItemSelected will page further; a short first page means
	 * there is nothing more to fetch.
	 */
	private int pageSize = 15;
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			adapter.clearSelection();
		} else {
			adapter.setFocusPosition(0);
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (gridView.hasFocus()) {
			adapter.setFocusPosition(position);
		}
		int count = parent.getAdapter().getCount();
		// Example with totalCount 40 and 15 loaded: position 6 gives 16 > 15, so a load starts;
		// position 4 gives 14, so it does not. Once count equals totalCount, no more requests are
		// made.
		if (position + 10 > count
				&& count >= pageSize 
				&& count != totalCount
				&& loadIdle) {
			loadNextPage();
		}
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
		adapter.clearSelection();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,long id) {
		// The detail screen gets the movie's mid under the "mid" key.
		MovieItem movie = (MovieItem) parent.getAdapter().getItem(position);
		Intent it = new Intent(this, MovieDetailActivity.class);
		it.putExtra("mid", movie.getMid());
		startActivity(it);
	}
	
	@Override
	protected void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

}
