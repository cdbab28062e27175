/*
 * Shows the movie watch history as a paged list in a HistoryView, opens an entry's detail screen
 * on click, and deletes one entry or clears them all. HistoryLoader requests report back to
 * handleMessage by message code. The needLoad flag allows one page request at a time, and
 * loadedCount, the number of items received so far, is the offset of the next request. A full page
 * triggers the next request at once, so pages keep loading until a short one arrives.
 */
package com.melverel.box.androidclient.movie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.ui.BaseActivity;
import com.melverel.box.base.ClearRecordsResponse;
import app.ui.LoadingDialog;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.adapter.HistoryAdapter;
import com.melverel.box.androidclient.movie.loader.HistoryLoader;
import com.melverel.box.androidclient.movie.model.HistoryItem;
import com.melverel.box.androidclient.movie.model.HistoryResponse;
import app.util2.ToastUtil;
import com.melverel.box.view.HistoryView;
import com.melverel.box.view.OnDeleteItemListener;

import java.util.ArrayList;

public class MovieHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnDeleteItemListener {
	HistoryView historyView;
	private HistoryLoader loader = null;
	private HistoryAdapter adapter;
	private int offset = 0;
	private int pageSize = 30;
	private int loadedCount;
	private LoadingDialog loadingDialog;
	/**
	 * True when no page request is outstanding; loadNextPageIfNeeded clears it and both load
	 * result branches set it again.
	 */
	private boolean needLoad = true;

	@Override
	protected boolean isCustomTitle() {
		return true;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// a page of history loaded
		case 13:
			HistoryResponse result = (HistoryResponse) msg.obj;
			if (result.isSuccess()) {
				offset = result.getOffset();
				onHistoryLoaded(result.getItems());
			} else {
				showToast(result.getMessage());
			}
			hideLoading();
			needLoad = true;
			// A page holding at least pageSize items means more may follow. Example: 75 records
			// load through requests at offsets 0, 30 and 60; the last returns 15 items, 15 < 30,
			// and loading stops.
			if (result.isSuccess() && result.getItems().size() >= pageSize) {
				loadNextPageIfNeeded();
			}
			break;
		// loading history failed
		case -115:
			showToast((String) msg.obj);
			hideLoading();
			// Loading is enabled again, but no retry is made here.
			needLoad = true;
			break;
		// all records cleared
		case 23:
			hideLoading();
			ClearRecordsResponse clearResult = (ClearRecordsResponse) msg.obj;
			if (clearResult.isSuccess()) {
				showToast("清空记录成功");
				// The adapter list and the child views are emptied together, so the view keeps no
				// rows for removed items.
				adapter.getList().clear();
				historyView.removeAllViews();
			} else {
				showToast(clearResult.getMessage());
			}

		}
	}

	private void showToast(String message) {
		ToastUtil.showToastOnce(MovieHistoryActivity.this, message, 4660);
	}

	public void onHistoryLoaded(ArrayList<HistoryItem> items) {
		// Only the first batch turns delete mode off and moves focus to the list, and it moves
		// focus only when that batch is not empty.
		if (loadedCount == 0) {
			adapter.setDeleteMode(false);
			adapter.addItems(items);
			if (items.size() > 0)
				historyView.requestFocus();
		} else {
			adapter.addItems(items);
		}
		loadedCount += items.size();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_of_disk_file_nearly_record);
		initViews();
		initData();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this, true);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.movie_history_text));
		historyView = (HistoryView) findViewById(R.id.items_layout);
		findViewById(R.id.clean_records).setOnClickListener(this);
		findViewById(R.id.clean_records).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// With an empty list, focus that lands on the clean button is sent back to the
				// history view; the adapter null check covers focus changes before initData runs.
				if (hasFocus) {
					if (adapter != null && adapter.getList().size() == 0) {
						historyView.requestFocus();
					}
				}
			}
		});
	}

	private void initData() {
		loader = new HistoryLoader(handler);
		adapter = new HistoryAdapter(this);
		historyView.setAdapter(adapter);
		historyView.setOnItemClickListener(this);
		historyView.setOnDeleteItemListener(this);
		// Runs after the adapter is attached, which onHistoryLoaded relies on.
		loadNextPageIfNeeded();
	}

	private void showLoading() {
		loadingDialog.show();
	}

	private void hideLoading() {
		loadingDialog.dismiss();
	}

	private void loadNextPageIfNeeded() {
		if (needLoad) {
			needLoad = false;
			showLoading();
			loader.loadHistory(loadedCount, pageSize);
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View v, int position, long arg) {
		HistoryItem item = adapter.getHistoryItem(position);
		Intent i_history = new Intent(MovieHistoryActivity.this, MovieDetailActivity.class);
		i_history.putExtra("mid", item.getMid());
		startActivity(i_history);
	}

	@Override
	protected void onDestroy() {
		adapter.getList().clear();
		historyView.removeAllViews();
		super.onDestroy();
	}

	@Override
	public void onDeleteItem(int position) {
		HistoryItem item = adapter.getHistoryItem(position);
		// The single-item delete passes false as its first argument, and the row is removed
		// locally without waiting for a result.
		loader.deleteHistory(false, item.getMid());
		adapter.getList().remove(position);
		// Focus moves to the next row, or else to the previous one, while the row at position is
		// still attached, so position + 1 still names the following row.
		if (historyView.getChildAt(position + 1) != null) {
			historyView.getChildAt(position + 1).requestFocus();
		} else if (historyView.getChildAt(position - 1) != null) {
			historyView.getChildAt(position - 1).requestFocus();
		}
		historyView.removeViewAt(position);
		historyView.updateLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clean_records:
			showLoading();
			loader.deleteHistory(true, "");
			break;
		}

	}

}
