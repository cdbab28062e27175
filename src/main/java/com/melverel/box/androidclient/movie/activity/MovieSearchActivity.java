/*
 * Searches movies and shows the results in a paged grid. SearchFragment holds the input field;
 * onSearch resets the offset and sends the first request through a fresh loader and handler.
 * Replies pass into the shared handler logic, which fills the grid, updates the result count and
 * sets hasMore. Later pages are requested by the adapter through its PageLoadListener, using the
 * text currently in the input field. A click opens MovieDetailActivity.
 */
package com.melverel.box.androidclient.movie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melverel.box.base.BaseActivity2;
import app.ui.LoadingDialog;
import com.melverel.box.androidclient.R;
import app.files2.ActivityStack;
import com.melverel.box.androidclient.movie.adapter.MovieGridAdapter;
import com.melverel.box.androidclient.movie.adapter.MovieType;
import com.melverel.box.androidclient.movie.loader.MovieDataLoader;
import com.melverel.box.androidclient.movie.search.SearchFragment;
import com.melverel.box.androidclient.movie.search.SearchListener;
import com.melverel.box.androidclient.movie.model.MovieItem;
import com.melverel.box.androidclient.movie.model.MovieResponse;
import com.melverel.box.common.listener.PageLoadListener;
import app.util2.ToastUtil;

import java.util.ArrayList;

public class MovieSearchActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, SearchListener {

	private GridView gridView;
	MovieGridAdapter adapter;
	MovieDataLoader dataLoader;
	private LoadingDialog loadingDialog;

	/**
	 * Total from the latest code 14 reply; it is shown in resultCountView and compared with the
	 * adapter size to decide hasMore.
	 */
	int totalCount = 0;

	boolean loadIdle = true;

	/**
	 * Also guards against overlapping page loads: onLoadMore clears it before requesting, and a
	 * reply (code 14 or -114) sets it back.
	 */
	boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.addActivity(this);
		setContentView(R.layout.layout_of_movie_search);
		initViews();
		initContent();
	}

	SearchFragment searchFragment;
	TextView resultCountView;
	View resultLayout;

	private void initViews() {
		gridView = (GridView) findViewById(R.id.movie_myshow_grid);
		resultCountView = (TextView) findViewById(R.id.search_result);
		resultLayout = findViewById(R.id.search_result_layout);
		gridView.setOnItemSelectedListener(this);
		gridView.setOnItemClickListener(this);
		searchFragment = new SearchFragment();
		// The fragment goes into R.id.container; onLoadMore reads its input field.
		getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment).commit();
	}

	private void initContent() {
		loadingDialog = new LoadingDialog(this, true);
		adapter = new MovieGridAdapter(this);
		adapter.setType(MovieType.MOVIE_SEARCH);
		gridView.setAdapter(adapter);
		dataLoader = new MovieDataLoader(handler);
		// The adapter passes its own page size; the request uses loadedCount as the offset,
		// together with whatever text is in the field at that moment.
		adapter.setPageLoadListener(new PageLoadListener() {

			@Override
			public void onLoadMore(int pagesize) {
				if (hasMore) {
					showLoading();
					hasMore = false;
					dataLoader.search(loadedCount, pagesize, searchFragment.getSearchInput().getText().toString());
				}
			}
		});
	}

	final void showLoading() {
		loadingDialog.show();
	}

	final void hideLoading() {
		loadingDialog.dismiss();
	}

	/**
	 * Offset of the next page; onSearch resets it to 0 so the next reply replaces the grid.
	 */
	int loadedCount;

	public void showMovies(ArrayList<MovieItem> list) {
		if (loadedCount == 0) {
			adapter.setMovies(list);
			// A new result set replaces the grid and selects position 1; later pages are appended.
			gridView.setSelection(1);
		} else {
			adapter.addMovies(list);
		}
		loadedCount += list.size();
	}

	final void showMessage(String warn) {
		ToastUtil.showToastOnce(this, warn, 12852);
	}

	/**
	 * Holds the reply logic for all requests. After the first search, replies arrive through
	 * searchHandler, which forwards them here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failure restores hasMore, so a later onLoadMore can retry.
			case -114:
				showMessage(msg.obj + "");
				hasMore = true;
				loadIdle = true;
				hideLoading();
				break;

			case 14:
				MovieResponse mrsp = (MovieResponse) msg.obj;
				// Example with totalCount 30 and pages of 12: after 12 and 24 items hasMore stays
				// true; after the third page brings 30, it becomes false and paging stops.
				if (mrsp.isSuccess()) {
					totalCount = mrsp.getTotal();
					showMovies(mrsp.getMovies());
					if (adapter.getMovies().size() >= totalCount) {
						hasMore = false;
					} else {
						hasMore = true;
					}
				} else {
					// A failed reply leaves totalCount at its previous value but still re-enables
					// paging.
					showMessage(mrsp.getMessage());
					hasMore = true;
				}
				loadIdle = true;
				hideLoading();
				// The count and the result area are updated on every code 14 reply, failed ones
				// included.
				resultCountView.setText(totalCount + "");
				resultLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		MovieItem movie = (MovieItem) parent.getAdapter().getItem(position);
		Intent it = new Intent(this, MovieDetailActivity.class);
		it.putExtra("mid", movie.getMid());
		startActivity(it);
	}

	@Override
	public void onSearch(CharSequence s) {
		// Each search gets its own handler. It forwards a reply only while it is still
		// searchHandler, so late replies to earlier searches, which hold older handlers, are
		// dropped.
		loadedCount = 0;
		searchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (this == searchHandler) {
					handler.handleMessage(msg);
				}
			}
		};
		// Replacing the loader also makes later onLoadMore pages go through the current search's
		// handler.
		dataLoader = new MovieDataLoader(searchHandler);
		dataLoader.search(loadedCount, pageSize, s.toString());
	}

	private Handler searchHandler;

	/**
	 * Size of the first page of each new search only; later pages use the size the adapter passes
	 * to onLoadMore.
	 */
	private int pageSize = 12;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		// The menu key goes to the fragment and is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			searchFragment.onMenuKey();
			rv = true;
		} else {
			rv = super.onKeyDown(keyCode, event);
		}
		return rv;
	}

	@Override
	protected void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

}
