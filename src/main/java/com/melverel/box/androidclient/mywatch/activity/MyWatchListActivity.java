/*
 * Shows one kind of watch list, chosen by the list_type extra, as a five-column grid loaded in
 * pages of 20. loadPage asks MyWatchApi for rows at the current offset, and results come back as
 * messages through the handler to handleResponse, which replaces or appends items, advances offset
 * and decides whether more pages exist. Scrolling near the end asks for the next page, and the
 * loading flag lets only one request run at a time. Clicking an item either starts playback with a
 * resume position and a saved sort order, or opens the detail screen.
 */
package com.melverel.box.androidclient.mywatch.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;
import com.melverel.box.video.play.VideoPlayActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mywatch.ui.GridAdapter;
import app.mywatch.request.MyWatchApi;
import app.ui.BaseActivity;

/**
 * 我看列表页面 - UI 层（接口均由 MyWatchApi 负责）
 */
public class MyWatchListActivity extends BaseActivity {
    
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private TextView titleText;
    
    private GridAdapter adapter;
    /**
     * After every successful response offset counts the server rows received, so the next request
     * starts after the last row returned.
     */
    private List<MyWatchModels.MyWatchItem> items = new ArrayList<>();
    /**
     * Required; onCreate finishes the activity when it is missing, so later code uses it without a
     * null check.
     */
    private String listType;
    private String listTitle;
    
    private int offset = 0;
    /**
     * True from loadPage until any message arrives, which blocks a second request.
     */
    private boolean loading = false;
    /**
     * Cleared when a page is short or adds no new ids, which stops scroll-triggered loading.
     */
    private boolean hasMore = true;
    /**
     * Makes showList move focus to the first item once per refresh.
     */
    private boolean firstLoad = true;
    
    private MyWatchApi api;
    /**
     * Built on the thread that creates the activity, so responses run on the UI thread; the
     * callback forwards every message to handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyWatchListActivity.this.handleMessage(msg);
            return true;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_watch_list);
        
        listType = getIntent().getStringExtra("list_type");
        listTitle = getIntent().getStringExtra("list_title");
        
        // Without a list type there is nothing to request, so the screen closes before any views
        // are bound.
        if (listType == null) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        bindViews();
        setupRecyclerView();
        
        if (listTitle != null) {
            titleText.setText(listTitle);
        }
        
        // refresh set to true resets paging and shows the progress bar.
        loadPage(true);
    }
    
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyText = (TextView) findViewById(R.id.empty_text);
        titleText = (TextView) findViewById(R.id.title_text);
    }
    
    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        
        adapter = new GridAdapter(this);
        adapter.setSource(listType);
        recyclerView.setAdapter(adapter);
        
        adapter.setOnItemClickListener(item -> onItemClick(item));
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                // lastVisibleItem holds the attached child count, not a position; the test fires
                // when the first visible position plus that count reaches the total, e.g. first
                // 15, 5 children and 20 items gives 20 >= 20 and loads the next page.
                int lastVisibleItem = layoutManager.getChildCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                
                if (!loading && hasMore && (lastVisibleItem + firstVisibleItem) >= totalItemCount 
                        && firstVisibleItem >= 0) {
                    loadPage(false);
                }
            }
        });
    }

    private void onItemClick(MyWatchModels.MyWatchItem item) {
        // Only the recent_watch list plays directly; every other list type opens the detail screen
        // with the item's id as multimedia_id.
        if ("recent_watch".equals(listType)) {
            playItem(item);
        } else {
            Intent intent = new Intent(MyWatchListActivity.this, MyWatchDetailActivity.class);
            intent.putExtra("multimedia_id", item.getId());
            intent.putExtra("title", item.getTitle());
            startActivity(intent);
        }
    }
    
    private void loadPage(boolean refresh) {
        // Drops the call while a request is pending, so repeated scroll events can't queue
        // duplicates.
        if (loading) return;
        loading = true;
        
        if (refresh) {
            offset = 0;
            hasMore = true;
            firstLoad = true;
            showLoading();
        }
        
        if (api == null) {
            // Created lazily and reused; markItemVisited and playItem follow the same pattern.
            api = new MyWatchApi(handler, this);
        }
        
        // The page size of 20 must match the threshold in handleResponse that decides hasMore.
        api.loadList(listType, offset, 20);
    }
    
    @Override
    public void handleMessage(Message msg) {
        // Messages arriving while finishing are ignored, and loading stays set, so no new page
        // starts.
        if (isFinishing()) return;
        
        // Cleared for every message, including codes not handled below, so any reply unblocks
        // paging.
        loading = false;
        
        switch (msg.what) {
            case 150000001:
            case 150000002:
            case 150000003:
            case 150000004:
            case 150000005:
                handleResponse(msg.obj);
                break;
        }
    }
    
    private void handleResponse(Object obj) {
        // Objects of any other type are ignored.
        if (obj instanceof MyWatchModels.MyWatchResponse) {
            MyWatchModels.MyWatchResponse response = (MyWatchModels.MyWatchResponse) obj;
            
            if (response.isSuccessful() && response.getData() != null) {
                List<MyWatchModels.MyWatchItem> newItems =
                        ((MyWatchModels.ListData) response.getData()).getList();
                
                int addedCount;
                // An offset of 0 means a refresh: the list is replaced and focus on position 0 is
                // scheduled once the grid posts.
                if (offset == 0) {
                    items.clear();
                    items.addAll(newItems);
                    adapter.setItems(items);
                    addedCount = newItems.size();
                    
                    if (!items.isEmpty()) {
                        recyclerView.post(() -> scheduleFocusFirstItem());
                    }
                } else {
                    int oldCount = items.size();
                    
                    List<MyWatchModels.MyWatchItem> uniqueItems = new ArrayList<>();
                    // Ids already shown are dropped from the new page, so overlapping pages do not
                    // produce duplicate cells.
                    Set<Integer> existingIdSet = new HashSet<>();
                    for (MyWatchModels.MyWatchItem item : items) {
                        existingIdSet.add(item.getId());
                    }
                    
                    for (MyWatchModels.MyWatchItem item : newItems) {
                        if (!existingIdSet.contains(item.getId())) {
                            uniqueItems.add(item);
                        }
                    }
                    
                    addedCount = uniqueItems.size();
                    
                    if (!uniqueItems.isEmpty()) {
                        items.addAll(uniqueItems);
                        // Only the new range is announced to the adapter, which keeps existing
                        // cells and their focus in place.
                        adapter.notifyItemRangeInserted(oldCount, uniqueItems.size());
                    }
                }
                
                // offset counts server rows, not kept items. With 20 items followed by a page of
                // 20 that holds 5 known ids, offset becomes 40. hasMore turns false when a page is
                // short or adds nothing new.
                offset += newItems.size();
                
                // 整页返回且有新增条目时才继续加载
                hasMore = newItems.size() >= 20 && addedCount > 0;
                
                // An empty first page shows the list-type message instead of the grid.
                if (items.isEmpty()) {
                    showEmptyState();
                } else {
                    showList();
                }
                
            } else {
                // A failure on the first page replaces the screen with the error text; a failure
                // while paging keeps the list and shows a toast.
                if (offset == 0) {
                    showError(response.getError());
                } else {
                    Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }
    
    private void showList() {
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        
        // Runs once per refresh; handleResponse also schedules a later attempt 100 ms after its
        // post, which again focuses position 0 if that view exists.
        if (firstLoad && !items.isEmpty()) {
            firstLoad = false;
            recyclerView.post(() -> focusFirstItem());
        }
    }
    
    private void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        
        String message;
        // listType is non-null here because onCreate exits without it; unknown types get the
        // generic message.
        switch (listType) {
            case "not_watched":
                message = "暂无未观看视频";
                break;
            case "recent_watch":
                message = "暂无观看记录";
                break;
            case "recent_add":
                message = "暂无最近添加";
                break;
            case "collection":
                message = "暂无自建合集";
                break;
            default:
                message = "暂无数据";
                break;
        }
        emptyText.setText(message);
    }
    
    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        // A null message falls back to a generic failure text.
        emptyText.setText(message != null ? message : "加载失败");
    }
    
    private void scheduleFocusFirstItem() {
        recyclerView.postDelayed(this::focusFirstItemDelayed, 100);
    }
    
    private void focusFirstItem() {
        // findViewByPosition returns null until position 0 has a laid-out view, in which case
        // nothing is focused.
        View firstItem = recyclerView.getLayoutManager() != null 
                ? recyclerView.getLayoutManager().findViewByPosition(0) : null;
        if (firstItem != null) {
            firstItem.requestFocus();
        }
    }
    
    private void focusFirstItemDelayed() {
        View firstItem = recyclerView.getLayoutManager() != null 
                ? recyclerView.getLayoutManager().findViewByPosition(0) : null;
        if (firstItem != null) {
            firstItem.requestFocus();
        }
    }
    
    private void markItemVisited(MyWatchModels.MyWatchItem item) {
        if (item == null) {
            return;
        }
        
        // Items without a positive id or a file id are not reported.
        if (item.getId() <= 0 || item.getFile_id() == null) {
            return;
        }
        
        if (api == null) {
            api = new MyWatchApi(handler, this);
        }
        
        api.markFilesVisited(item.getId(), item.getFile_id());
    }
    
    private void playItem(MyWatchModels.MyWatchItem item) {
        if (item == null) return;
        
        ApartOfMovie file = new ApartOfMovie();
        file.setFileId(item.getFile_id());
        file.setFileName(item.getFile_name());
        file.setPickCode(item.getPick_code());
        
        // A size that isn't a number becomes 0; a null size leaves the field unset.
        if (item.getFile_size() != null) {
            try {
                file.setFileSize(Long.parseLong(item.getFile_size()));
            } catch (NumberFormatException e) {
                file.setFileSize(0);
            }
        }
        
        markItemVisited(item);
        
        if (api == null) {
            api = new MyWatchApi(handler, this);
        }
        
        int multimediaId = 0;
        Log.d("MyWatchListActivity", "playVideo: item.id=" + item.getId() 
                + ", multimedia_id=" + item.getMultimedia_id() 
                + ", title=" + item.getTitle() 
                + ", pickCode=" + item.getPick_code());
        
        // Prefers multimedia_id, then id, else 0: a null multimedia_id with id 42 gives 42, and
        // both missing gives 0, which sends launchPlayer down its request path.
        if (item.getMultimedia_id() != null && item.getMultimedia_id() > 0) {
            multimediaId = item.getMultimedia_id();
            Log.d("MyWatchListActivity", "playVideo: using multimedia_id=" + multimediaId);
        } else if (item.getId() > 0) {
            multimediaId = item.getId();
            Log.d("MyWatchListActivity", "playVideo: using id as multimediaId=" + multimediaId);
        } else {
            Log.d("MyWatchListActivity", "playVideo: no multimediaId available");
        }
        
        final int finalMultimediaId = multimediaId;
        
        // Playback waits for the saved position; the callback receives it and only then starts the
        // player.
        api.fetchPlayHistoryTime(item.getPick_code(), historyTime -> launchPlayer(
                finalMultimediaId, file, historyTime));
    }
    
    private void launchPlayer(int multimediaId, ApartOfMovie file, int historyTime) {
        if (multimediaId > 0) {
            SharedPreferences sharedPrefs = 
                getSharedPreferences("MyWatchDetailSortPrefs", android.content.Context.MODE_PRIVATE);
            // Sort order is stored per multimedia id, e.g. keys sort_field_42 and sort_asc_42,
            // defaulting to file_name and 1 when nothing was saved.
            String sortField = sharedPrefs.getString("sort_field_" + multimediaId, "file_name");
            int sortAsc = sharedPrefs.getInt("sort_asc_" + multimediaId, 1);
            
            VideoPlayActivity.startWithSeek(
                    MyWatchListActivity.this, file, multimediaId, historyTime, sortField, sortAsc);
        } else {
            // Without an id no sort settings are read, and null is passed as the third argument.
            VideoPlayActivity.startWithRequest(MyWatchListActivity.this, file, null, historyTime);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued responses so none reach handleMessage after the views are gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Both message entry points share the same handling.
        handleMessage(msg);
    }

    @Override
    public boolean isActive() {
        return !isFinishing();
    }
}
