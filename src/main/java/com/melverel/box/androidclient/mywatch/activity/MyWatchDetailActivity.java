/*
 * Shows one watch-detail entry on a remote-driven screen: a cover, metadata rows, and two tabs
 * listing this entry's files and its related detail entries, each viewable as a list, a 4-column
 * grid or a 10-column number grid. onCreate reads the id, binds views, loads per-id sort
 * preferences and requests the detail and file list. Every reply returns through dispatchMessage,
 * which fills the header (bindDetail) or rebuilds paging and the current view mode. allFiles,
 * pageList, relatedFiles, currentTab, viewMode and pageIndex are the shared state the handlers
 * read. Playing a file records history, builds a playlist and starts the player at the fetched
 * resume position.
 */
package com.melverel.box.androidclient.mywatch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.mywatch.request.MyWatchApi;
import app.transform.RoundedCornersTransformation;
import app.ui.BaseActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;
import com.melverel.box.androidclient.mywatch.view.FullyExpandedRecyclerView;
import com.melverel.box.diskfile.DiskMediaVideoRequest;
import com.melverel.box.video.play.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

import mywatch.ui.MyWatchGridAdapter;
import mywatch.ui.MyWatchVideoListAdapter;
import mywatch.ui.NumberAdapter;
import mywatch.ui.RelateFileAdapter;

/**
 * 我的观看详情页 - 遥控器版本
 */
public class MyWatchDetailActivity extends BaseActivity {
    private static final String TAG = "MyWatchDetailActivity";
    /**
     * SharedPreferences file for sort choices. The three KEY_SORT_* prefixes below get
     * multimediaId appended, so each detail page keeps its own order; for id 42 the field is
     * stored under sort_field_42.
     */
    private static final String PREFS_NAME = "MyWatchDetailSortPrefs";
    private static final String KEY_SORT_FIELD = "sort_field_";
    private static final String KEY_SORT_ASC = "sort_asc_";
    private static final String KEY_SORT_INDEX = "sort_index_";
    /**
     * Separate preferences file that stores, per multimediaId, the file_id last played and the
     * time it was played in epoch millis; getLastPlayedId reads the id back for the cover's
     * default pick.
     */
    private static final String PLAY_HISTORY_PREFS = "my_watch_play_history";
    private static final String KEY_LAST_PLAYED = "last_played_";
    private static final String KEY_LAST_PLAYED_TIME = "last_played_time_";
    // UI组件
    private FrameLayout coverContainer;
    private RoundedImageView coverImage;
    private TextView totalDurationText;
    private TextView navTitle;
    private TextView descriptionText;
    private TextView typeText;
    private TextView relatedPersonText;
    private TextView ratingText;
    private View createTimeContainer;
    private TextView createTimeValue;
    private View typeContainer;
    private TextView typeValue;
    private View languageContainer;
    private TextView languageValue;
    private View countryContainer;
    private TextView countryValue;
    private View releaseDateContainer;
    private TextView releaseDateValue;
    private View ratingContainer;
    private TextView ratingValue;
    private View relatedPersonContainer;
    private TextView relatedPersonValue;
    private View descriptionContainer;
    private TextView descriptionValue;
    /**
     * Starts GONE (bindViewMoreListeners) and becomes visible only when checkDescriptionEllipsis
     * finds the description cut off at its fifth line.
     */
    private View viewMoreDescription;
    private TextView viewMoreRelatedPerson;
    /**
     * Both lists share the bottom area; switchTab shows one and hides the other, and each has its
     * own set of adapters.
     */
    private FullyExpandedRecyclerView filesRecyclerView;
    private FullyExpandedRecyclerView relatedDetailsRecyclerView;
    private TextView tabFiles;
    private TextView tabRelatedDetails;
    private ProgressBar progressBar;
    /**
     * bindViews points this at errorText, so showLoading and hideLoading hide the same widget that
     * showError shows.
     */
    private View errorView;
    private TextView errorText;
    private Button actionButton;
    // 底部信息栏
    private LinearLayout filesContainer;
    /**
     * Holds the three page buttons; shown only when the files tab has more than PAGE_SIZE entries
     * and the view mode isn't number mode.
     */
    private LinearLayout pageGroupContainer;
    /**
     * Fixed page buttons for items 1-50, 51-100 and 101-150; clicking, confirming or merely
     * focusing one sets pageIndex to 0, 1 or 2.
     */
    private TextView pageGroup1;
    private TextView pageGroup2;
    private TextView pageGroup3;
    private View viewOptionsScroll;
    private ImageView btnListView;
    private ImageView btnGridView;
    private ImageView btnNumberView;
    private ImageView btnSort;
    /**
     * Multi-line "name: value" text built by bindDetail and shown in the dialog opened from the
     * related-person view-more link.
     */
    private String relatedInfoText = "";
    /**
     * Detail id from the intent extra multimedia_id. It keys every API request and both preference
     * files; 0 means missing and ends the page in onCreate.
     */
    private int multimediaId;
    /**
     * Shared by both tabs: setViewMode applies it to the visible tab, and switchTab reapplies it
     * when the related tab is shown again.
     */
    private int viewMode = 0; // 0: 列表, 1: 九宫格, 2: 数字格
    /**
     * Sort state sent with every list request. The defaults here match loadSortPrefs's fallbacks
     * and row 0 of showSortDialog's table (file name ascending).
     */
    private String sortField = "file_name";
    /**
     * 1 means ascending, 0 descending, as sent to the API.
     */
    private int sortAscending = 1;
    /**
     * Row of the sort table that gets the tick. It is kept apart from field and direction because
     * rows can share a field, e.g. rows 0 and 1 both send file_name.
     */
    private int sortIndex = 0;
    /**
     * Created on first use in loadDetailAndFiles or reloadSortedLists with apiHandler, so its
     * replies reach dispatchMessage.
     */
    private MyWatchApi watchApi;
    /**
     * Null until the detail reply succeeds; bindDetail and showFullDescription return early while
     * it is null.
     */
    private MyWatchModels.MyWatchDetail detail;
    // 列表和分页
    private RelateFileAdapter filesListAdapter;
    private MyWatchGridAdapter filesGridAdapter;
    private NumberAdapter filesNumberAdapter;
    /**
     * Horizontal adapter over the raw MyWatchItem list, installed by setupRecyclerViews;
     * applyRelatedViewMode later replaces it with one of the three RelateFile adapters.
     */
    private MyWatchVideoListAdapter relatedAdapter;
    private RelateFileAdapter relatedListAdapter;
    private MyWatchGridAdapter relatedGridAdapter;
    private NumberAdapter relatedNumberAdapter;
    /**
     * Zero-based page of allFiles shown outside number mode; page n covers indices n*50 to
     * n*50+49.
     */
    private int pageIndex = 0;
    /**
     * Page length. A list of 50 or fewer files shows no page groups at all.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Related detail items converted by convertToRelateFiles so the shared adapters can show them;
     * each file_id holds a detail id as text.
     */
    private List<MyWatchModels.RelateFile> relatedFiles = new ArrayList<>();
    /**
     * What the files adapters currently show: either allFiles itself or a subList view of it, so
     * it has to be derived again whenever allFiles is replaced.
     */
    private List<MyWatchModels.RelateFile> pageList = new ArrayList<>();
    /**
     * Full file list from the last successful files reply; each reply replaces it wholesale rather
     * than merging.
     */
    private List<MyWatchModels.RelateFile> allFiles = new ArrayList<>();
    private int filesFocusIndex = 0;
    /**
     * Adapter position saved by switchTab when the related tab is left; focusRelatedItem uses it
     * to return to the same item, treating -1 as 0.
     */
    private int relatedFocusIndex = 0;
    private int currentTab = 0; // 0=相关文件, 1=相关详情
    private boolean relatedLoading = false;
    /**
     * Set by handleRelatedResponse once a list arrives. While false, entering the related tab
     * sends a request instead of applying the view mode.
     */
    private boolean relatedLoaded = false; // 标记已加载
    /**
     * Created with the looper of the constructing thread, which for an activity is the main
     * thread, so the response handlers may touch views. Returning true marks each message as
     * consumed.
     */
    private Handler apiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dispatchMessage(msg);
            return true;
        }
    });
    private int pendingPosition = -1;
    private String pendingFileId = null;

    // 相关文件tab的按键处理
    private boolean onFilesTabKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (coverContainer != null) {
                    coverContainer.requestFocus();
                    return true;
                }
                return false;
            }
            // A first press while another tab is selected only selects this tab; a second press
            // moves into its content.
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // 优先跳转到页码组；若无页码组或未激活，直接到第一屏首条
                if (currentTab != 0) {
                    switchTab(0);
                    return true;
                }
                // Page groups are tried left to right, so the first visible group takes focus.
                if (pageGroupContainer != null && pageGroupContainer.getVisibility() == View.VISIBLE) {
                    if (pageGroup1 != null && pageGroup1.getVisibility() == View.VISIBLE) {
                        pageGroup1.requestFocus();
                        return true;
                    }
                    if (pageGroup2 != null && pageGroup2.getVisibility() == View.VISIBLE) {
                        pageGroup2.requestFocus();
                        return true;
                    }
                    if (pageGroup3 != null && pageGroup3.getVisibility() == View.VISIBLE) {
                        pageGroup3.requestFocus();
                        return true;
                    }
                }
                if (filesRecyclerView != null && filesRecyclerView.getVisibility() == View.VISIBLE) {
                    // findViewByPosition gives null when item 0 has no laid-out view, e.g. the
                    // list is empty or scrolled away; the key then falls through to default focus
                    // search.
                    View first = filesRecyclerView.getLayoutManager() != null ? filesRecyclerView.getLayoutManager().findViewByPosition(0) : null;
                    if (first != null) {
                        first.requestFocus();
                        return true;
                    }
                }
                return false;
            }
            // Swallowed: nothing sits to the left of the files tab.
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // 优先跳到相关详情tab，否则到视图列表模式按钮
                if (tabRelatedDetails != null && tabRelatedDetails.getVisibility() == View.VISIBLE) {
                    tabRelatedDetails.requestFocus();
                    return true;
                }
                if (viewOptionsScroll != null && viewOptionsScroll.getVisibility() == View.VISIBLE) {
                    if (btnListView != null && btnListView.getVisibility() == View.VISIBLE) {
                        btnListView.requestFocus();
                        return true;
                    }
                }
                return false;
            }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // 确认键切回相关文件
                if (currentTab != 0) switchTab(0);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Picks what the cover's confirm key plays. On tab 0 it uses the shown page (pageList), on tab
     * 1 the converted related details (relatedFiles). If that list is empty the other is tried, and a
     * toast appears only when both are empty.
     */
    private void playSelectedFile() {
        List<MyWatchModels.RelateFile> source = null;
        if (currentTab == 0) source = pageList; else if (currentTab == 1) source = relatedFiles;
        if (source == null || source.isEmpty()) {
            if (currentTab == 1) source = pageList; else if (currentTab == 0) source = relatedFiles;
        }
        if (source == null || source.isEmpty()) {
            Toast.makeText(this, "暂无可播放的文件", Toast.LENGTH_SHORT).show();
            return;
        }
        // 优先播放第一项；若有播放历史，尝试定位
        MyWatchModels.RelateFile selected = null;
        String lastId = getLastPlayedId();
        // lastId only matches when that file is in the chosen list; if it sits on another page it
        // isn't in pageList and the first item of the page is used instead.
        if (lastId != null) {
            for (MyWatchModels.RelateFile f : source) {
                if (f.getFile_id() != null && f.getFile_id().equals(lastId)) { selected = f; break; }
            }
        }
        if (selected == null) selected = source.get(0);
        // Entries of relatedFiles carry a detail id in file_id (see convertToRelateFiles), so they
        // open another detail page instead of playing. parseInt round-trips because the id was
        // written with String.valueOf.
        if (source == relatedFiles) {
            Intent intent = new Intent(this, MyWatchDetailActivity.class);
            intent.putExtra("multimedia_id", Integer.parseInt(selected.getFile_id()));
            intent.putExtra("title", selected.getFile_name());
            startActivity(intent);
        } else {
            playFile(selected);
        }
    }

    // 相关详情tab的按键处理
    private boolean onRelatedTabKey(View v, int keyCode, KeyEvent event) {
        // Key handling for the related tab. Up is always consumed, even when neither the view-more
        // link nor the cover exists.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (viewMoreDescription != null && viewMoreDescription.getVisibility() == View.VISIBLE) {
                    viewMoreDescription.requestFocus();
                } else if (coverContainer != null) {
                    coverContainer.requestFocus();
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // The first press selects this tab, which may start the related request in
                // switchTab; only a later press enters the list.
                if (currentTab != 1) {
                    switchTab(1);
                    return true;
                }
                if (relatedDetailsRecyclerView != null && relatedDetailsRecyclerView.getVisibility() == View.VISIBLE) {
                    View first = relatedDetailsRecyclerView.getLayoutManager() != null ? relatedDetailsRecyclerView.getLayoutManager().findViewByPosition(0) : null;
                    if (first != null) {
                        first.requestFocus();
                        return true;
                    }
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // Left returns to the files tab without changing the selected tab.
                if (tabFiles != null) {
                    tabFiles.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // 跳转到视图按钮
                if (viewOptionsScroll != null && viewOptionsScroll.getVisibility() == View.VISIBLE) {
                    if (btnListView != null && btnListView.getVisibility() == View.VISIBLE) {
                        btnListView.requestFocus();
                        return true;
                    }
                }
                return false;
            }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (currentTab != 1) switchTab(1);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * A null id is skipped so it never overwrites the last real entry. apply() writes to disk in
     * the background, while the in-memory value is visible to getLastPlayedId at once.
     */
    private void savePlayHistory(String fileId) {
        if (fileId == null) return;
        getSharedPreferences(PLAY_HISTORY_PREFS, MODE_PRIVATE)
            .edit()
            .putString(KEY_LAST_PLAYED + multimediaId, fileId)
            .putLong(KEY_LAST_PLAYED_TIME + multimediaId, System.currentTimeMillis())
            .apply();
    }

    /**
     * Focus feedback for the files tab: 5 percent larger while focused, back to normal size on
     * blur.
     */
    private void scaleFilesTabOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            tabFiles.setScaleX(1.05f); tabFiles.setScaleY(1.05f);
        } else {
            tabFiles.setScaleX(1.0f); tabFiles.setScaleY(1.0f);
        }
    }

    /**
     * Runs before any reload so the choice is kept even if the request fails; every key carries
     * multimediaId, so other detail pages keep their own order.
     */
    private void saveSortPrefs() {
        android.content.SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString(KEY_SORT_FIELD + multimediaId, sortField);
        editor.putInt(KEY_SORT_ASC + multimediaId, sortAscending);
        editor.putInt(KEY_SORT_INDEX + multimediaId, sortIndex);
        editor.apply();
    }

    private void scaleRelatedTabOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            tabRelatedDetails.setScaleX(1.05f); tabRelatedDetails.setScaleY(1.05f);
        } else {
            tabRelatedDetails.setScaleX(1.0f); tabRelatedDetails.setScaleY(1.0f);
        }
    }

    /**
     * The cover is the page's main control: focus raises its elevation, and a click or the confirm
     * key plays through playSelectedFile.
     */
    private void bindCoverListeners() {
        if (coverContainer != null) {
            coverContainer.setOnFocusChangeListener(this::onCoverFocusChange);
            coverContainer.setOnClickListener(this::onCoverClick);
            coverContainer.setOnKeyListener((v, keyCode, event) -> onCoverKey(v, keyCode, event));
        }
    }

    /**
     * Focus is requested 500 ms later, and focusCover checks the cover's visibility at that moment
     * rather than now.
     */
    private void scheduleInitialFocus() {
        if (coverContainer != null) {
            coverContainer.postDelayed(() -> focusCover(), 500);
        }
    }

    /**
     * Set by bindViewMoreListeners; once checkDescriptionEllipsis shows the link it replaces this
     * listener with onViewMoreFocusChange, which scales to 1.05 instead of 1.1.
     */
    private void scaleViewMoreOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            viewMoreDescription.setScaleX(1.1f); viewMoreDescription.setScaleY(1.1f); viewMoreDescription.setElevation(4f);
        } else {
            viewMoreDescription.setScaleX(1.0f); viewMoreDescription.setScaleY(1.0f); viewMoreDescription.setElevation(0f);
        }
    }

    /**
     * The groups are focusable for the D-pad but not in touch mode. Because each focus listener
     * loads its page, moving across the groups pages through the list without a confirm press.
     */
    private void bindPageGroupListeners() {
        pageGroup1.setFocusable(true);
        pageGroup1.setFocusableInTouchMode(false);
        pageGroup1.setOnClickListener(this::onPage1Click);
        pageGroup1.setOnFocusChangeListener(this::onPage1Focus);
        pageGroup1.setOnKeyListener(this::onPage1Key);

        pageGroup2.setFocusable(true);
        pageGroup2.setFocusableInTouchMode(false);
        pageGroup2.setOnClickListener(this::onPage2Click);
        pageGroup2.setOnFocusChangeListener(this::onPage2Focus);
        pageGroup2.setOnKeyListener(this::onPage2Key);

        pageGroup3.setFocusable(true);
        pageGroup3.setFocusableInTouchMode(false);
        pageGroup3.setOnClickListener(this::onPage3Click);
        pageGroup3.setOnFocusChangeListener(this::onPage3Focus);
        pageGroup3.setOnKeyListener(this::onPage3Key);
    }

    /**
     * Down skips straight to the files tab, left goes back to the cover; up and right fall through
     * to default focus search.
     */
    private boolean onViewMoreKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (tabFiles != null && tabFiles.getVisibility() == View.VISIBLE) {
                    tabFiles.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (coverContainer != null) {
                    coverContainer.requestFocus();
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Both lists keep focus off the RecyclerView itself and pass it to children, so D-pad focus
     * lands on items. The files adapters' clicks play a file, while the related adapters' clicks
     * open another detail page.
     */
    private void setupRecyclerViews() {
        // 禁用RecyclerView的嵌套滚动
        filesRecyclerView.setNestedScrollingEnabled(false);
        if (filesRecyclerView != null) {
            filesRecyclerView.setFocusable(false);
            filesRecyclerView.setFocusableInTouchMode(false);
            filesRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        if (relatedDetailsRecyclerView != null) {
            relatedDetailsRecyclerView.setFocusable(false);
            relatedDetailsRecyclerView.setFocusableInTouchMode(false);
            relatedDetailsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        // 底部信息栏：相关文件
        filesListAdapter = new RelateFileAdapter(this);
        filesGridAdapter = new MyWatchGridAdapter(this);
        filesNumberAdapter = new NumberAdapter(this);
        filesListAdapter.setOnFileClickListener(this::onFileSelected);
        filesGridAdapter.setOnItemClickListener(this::onFileOpened);
        filesNumberAdapter.setOnNumberClickListener(this::onFileAction);
        // 底部信息栏：相关详情
        relatedListAdapter = new RelateFileAdapter(this);
        relatedGridAdapter = new MyWatchGridAdapter(this);
        relatedNumberAdapter = new NumberAdapter(this);
        relatedListAdapter.setOnFileClickListener(this::openFileDetail);
        relatedGridAdapter.setOnItemClickListener(this::openRelatedDetail);
        relatedNumberAdapter.setOnNumberClickListener(this::openFileDetailAt);
        // 设置默认视图模式为列表
        setViewMode(0);
        // 设置相关详情 RecyclerView 为横向布局
        LinearLayoutManager relatedLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        relatedDetailsRecyclerView.setLayoutManager(relatedLayoutManager);
        relatedAdapter = new MyWatchVideoListAdapter(this);
        relatedDetailsRecyclerView.setAdapter(relatedAdapter);
        relatedAdapter.setListener(item -> onRelatedItemClick(item));
    }

    /**
     * Builds the player's playlist from every file in allFiles when it has entries, otherwise from
     * pageList, keeping list order. toRemoteFile drops files without a pick code. The pick code of
     * the chosen file is set on the request when non-null.
     */
    private DiskMediaVideoRequest buildPlayList(String selectedPickCode) {
        DiskMediaVideoRequest request = new DiskMediaVideoRequest(null, this);
        request.setHasMore(false);

        List<MyWatchModels.RelateFile> source = null;
        // allFiles is preferred so the playlist spans all pages, e.g. with 120 files playing an
        // item on page 2 still queues all 120.
        if (allFiles != null && !allFiles.isEmpty()) {
            source = allFiles;
        } else if (pageList != null && !pageList.isEmpty()) {
            source = pageList;
        }

        if (source != null) {
            for (MyWatchModels.RelateFile relateFile : source) {
                RemoteFile remoteFile = toRemoteFile(relateFile);
                if (remoteFile != null) {
                    request.addFile(remoteFile);
                }
            }
        }

        if (selectedPickCode != null) {
            request.setPickCode(selectedPickCode);
        }

        return request;
    }

    private void scaleGridButtonOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            btnGridView.setScaleX(1.1f); btnGridView.setScaleY(1.1f); btnGridView.setElevation(4f);
        } else {
            btnGridView.setScaleX(1.0f); btnGridView.setScaleY(1.0f); btnGridView.setElevation(0f);
        }
    }

    /**
     * Called from bindViews right after both lists are found. The key listeners catch UP on a
     * first-row item; dispatchKeyEvent calls the same handlers while an item inside a list has
     * focus.
     */
    private void bindRecyclerKeyListeners() {
        if (filesRecyclerView != null) {
            filesRecyclerView.setFocusable(false);
            filesRecyclerView.setFocusableInTouchMode(false);
            filesRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            filesRecyclerView.setOnKeyListener((v, keyCode, event) -> onFilesDpadUp(v, keyCode, event));
        }
        if (relatedDetailsRecyclerView != null) {
            relatedDetailsRecyclerView.setFocusable(false);
            relatedDetailsRecyclerView.setFocusableInTouchMode(false);
            relatedDetailsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            relatedDetailsRecyclerView.setOnKeyListener((v, keyCode, event) -> onRelatedDpadUp(v, keyCode, event));
        }
    }

    /**
     * Adapts related MyWatchItems to the RelateFile shape the three adapters accept. file_id
     * carries the detail id as a string, so id 42 becomes "42", which the click handlers parse
     * back. Null input gives an empty list.
     */
    private List<MyWatchModels.RelateFile> convertToRelateFiles(List<MyWatchModels.MyWatchItem> items) {
        List<MyWatchModels.RelateFile> files = new ArrayList<>();
        if (items == null) return files;
        for (MyWatchModels.MyWatchItem item : items) {
            MyWatchModels.RelateFile f = new MyWatchModels.RelateFile();
            f.setFile_id(String.valueOf(item.getId()));
            f.setFile_name(item.getTitle());
            f.setCreated_time(item.getCreated_time());
            f.setUser_ptime(item.getCreated_time());
            f.setUser_utime(null);
            f.setFile_size(null);
            f.setFile_type(4);
            // A missing mark becomes 0 and a missing pick code becomes an empty string, so these
            // fields are never null on a converted entry.
            f.setIs_mark(item.getIs_mark() != null ? item.getIs_mark() : 0);
            f.setPick_code(item.getPick_code() != null ? item.getPick_code() : "");
            // 设置封面
            if (item.getCover_url() != null && !item.getCover_url().isEmpty()) {
                f.setU(item.getCover_url());
                f.setFile_eda(item.getCover_url());
            }
            f.setIv(1);
            f.setPlay_long(0);
            f.setVdi(0);
            files.add(f);
        }
        return files;
    }

    /**
     * Middle button of the list/grid/number/sort row: left and right step along the row, up
     * returns to the cover, and down goes to the page groups or the active list via onDownKey.
     */
    private boolean onGridButtonKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (coverContainer != null) { coverContainer.requestFocus(); return true; }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                onDownKey();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (btnListView != null && btnListView.getVisibility() == View.VISIBLE) {
                    btnListView.requestFocus();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (btnNumberView != null && btnNumberView.getVisibility() == View.VISIBLE) {
                    btnNumberView.requestFocus();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * tabFiles starts selected to match currentTab 0. It also wires the cover and the view-more
     * link, so it runs after bindViews has found them.
     */
    private void bindTabListeners() {
        // 相关文件tab
        tabFiles.setOnClickListener(this::onTabFilesClick);
        tabRelatedDetails.setOnClickListener(this::onTabRelatedClick);
        // 焦点和按键处理
        tabFiles.setOnKeyListener((v, keyCode, event) -> onFilesTabKey(v, keyCode, event));
        tabRelatedDetails.setOnKeyListener((v, keyCode, event) -> onRelatedTabKey(v, keyCode, event));
        // 简单缩放反馈
        tabFiles.setOnFocusChangeListener((v, hasFocus) -> scaleFilesTabOnFocus(v, hasFocus));
        tabRelatedDetails.setOnFocusChangeListener((v, hasFocus) -> scaleRelatedTabOnFocus(v, hasFocus));
        tabFiles.setSelected(true);
        bindCoverListeners();
        bindViewMoreListeners();
    }

    /**
     * Returns null when there is no pick code, which buildPlayList uses to skip that entry. Every
     * entry gets type 1 and the video flag; a non-numeric size becomes 0 and a null size isn't
     * set.
     */
    private RemoteFile toRemoteFile(MyWatchModels.RelateFile relateFile) {
        if (relateFile == null || relateFile.getPick_code() == null) return null;
        RemoteFile rf = new RemoteFile();
        rf.fileId = relateFile.getFile_id();
        rf.fileName = relateFile.getFile_name();
        rf.pickCode = relateFile.getPick_code();
        rf.sha1 = relateFile.getSha1();
        rf.type = 1;
        rf.isVideo = true;
        if (relateFile.getFile_size() != null) {
            try {
                rf.fileSize = Long.parseLong(relateFile.getFile_size());
            } catch (NumberFormatException e) {
                rf.fileSize = 0;
            }
        }
        return rf;
    }

    /**
     * The link stays hidden until checkDescriptionEllipsis decides the text is cut off; a click
     * opens the full description dialog.
     */
    private void bindViewMoreListeners() {
        if (viewMoreDescription != null) {
            // 资讯简介，默认隐藏
            viewMoreDescription.setVisibility(View.GONE);
            viewMoreDescription.setOnClickListener(this::onViewMoreDetailClick);
            viewMoreDescription.setOnFocusChangeListener(this::scaleViewMoreOnFocus);
            viewMoreDescription.setOnKeyListener((v, keyCode, event) -> onViewMoreKey(v, keyCode, event));
        }
    }

    /**
     * Does nothing on an empty list, so a Down press from a page group is consumed but focus stays
     * put. Posting puts the focus attempt after runnables already queued on the list, such as
     * refreshFilesLayout from showCurrentPage.
     */
    private void focusFilesList() {
        if (filesRecyclerView != null && filesRecyclerView.getAdapter() != null && filesRecyclerView.getAdapter().getItemCount() > 0) {
            filesRecyclerView.post(() -> focusFirstFilesOrScroll());
        }
    }

    private void scaleNumberButtonOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            btnNumberView.setScaleX(1.1f); btnNumberView.setScaleY(1.1f); btnNumberView.setElevation(4f);
        } else {
            btnNumberView.setScaleX(1.0f); btnNumberView.setScaleY(1.0f); btnNumberView.setElevation(0f);
        }
    }

    /**
     * updateViewButtons runs first so the highlighted button matches viewMode before any of these
     * buttons can gain focus.
     */
    private void bindOptionListeners() {
        updateViewButtons();
        // 三种视图按钮
        if (btnListView != null) {
            btnListView.setOnClickListener(this::onListViewClick);
            btnListView.setOnFocusChangeListener((v, hasFocus) -> scaleListButtonOnFocus(v, hasFocus));
            btnListView.setOnKeyListener((v, keyCode, event) -> onListButtonKey(v, keyCode, event));
        }
        if (btnGridView != null) {
            btnGridView.setOnClickListener(this::onGridViewClick);
            btnGridView.setOnFocusChangeListener((v, hasFocus) -> scaleGridButtonOnFocus(v, hasFocus));
            btnGridView.setOnKeyListener((v, keyCode, event) -> onGridButtonKey(v, keyCode, event));
        }
        if (btnNumberView != null) {
            btnNumberView.setOnClickListener(this::onNumberViewClick);
            btnNumberView.setOnFocusChangeListener((v, hasFocus) -> scaleNumberButtonOnFocus(v, hasFocus));
            btnNumberView.setOnKeyListener((v, keyCode, event) -> onNumberButtonKey(v, keyCode, event));
        }
        // 排序按钮
        if (btnSort != null) {
            btnSort.setOnClickListener(this::onSortButtonClick);
            btnSort.setOnFocusChangeListener((v, hasFocus) -> scaleSortButtonOnFocus(v, hasFocus));
            btnSort.setOnKeyListener((v, keyCode, event) -> onSortButtonKey(v, keyCode, event));
        }
    }

    /**
     * Focuses the related list 100 ms later; focusRelatedItem finds nothing to focus when the list
     * has no laid-out views.
     */
    private void focusRelatedList() {
        relatedDetailsRecyclerView.postDelayed(() -> focusRelatedItem(), 100);
    }

    /**
     * Third button of the option row: left goes to the grid button and right to the sort button,
     * each only when visible.
     */
    private boolean onNumberButtonKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (coverContainer != null) { coverContainer.requestFocus(); return true; }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                onDownKey();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (btnGridView != null && btnGridView.getVisibility() == View.VISIBLE) {
                    btnGridView.requestFocus();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (btnSort != null && btnSort.getVisibility() == View.VISIBLE) {
                    btnSort.requestFocus();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Bottom sheet opened by the Menu key, offering the same three mode buttons and the sort entry
     * as the on-page row. Each mode choice applies at once and closes the sheet; the sort entry
     * closes it and opens the sort dialog. After show(), focus starts on the current mode's
     * button.
     */
    private void showMoreMenu() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_mywatch_bottom_menu, null);
        dialog.setContentView(dialogView);
        
        // 设置为底部弹出
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // Full width with content height, anchored to the bottom edge with no offset.
            params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 设置为 WRAP_CONTENT
            params.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
            params.y = 0; // 底部对齐，无底部边距
            window.setAttributes(params);
            // Dims what is behind the sheet by half; the dim amount only takes effect together
            // with FLAG_DIM_BEHIND.
            window.setDimAmount(0.5f); // 设置半透明背景
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        
        android.widget.ImageView btnList = dialogView.findViewById(R.id.btn_list_view);
        android.widget.ImageView btnGrid = dialogView.findViewById(R.id.btn_grid_view);
        android.widget.ImageView btnNumber = dialogView.findViewById(R.id.btn_number_view);
        android.widget.ImageView btnSort = dialogView.findViewById(R.id.btn_sort);
        
        // 更新按钮选中状态
        updateMenuSelection(btnList, btnGrid, btnNumber);
        
        btnList.setOnClickListener(v -> onMenuListViewClick(btnList, btnGrid, btnNumber, dialog, v));
        btnList.setOnFocusChangeListener((v, hasFocus) -> scaleListOptionOnFocus(btnList, v, hasFocus));
        
        btnGrid.setOnClickListener(v -> onMenuGridViewClick(btnList, btnGrid, btnNumber, dialog, v));
        btnGrid.setOnFocusChangeListener((v, hasFocus) -> scaleGridOptionOnFocus(btnGrid, v, hasFocus));
        
        btnNumber.setOnClickListener(v -> onMenuNumberViewClick(btnList, btnGrid, btnNumber, dialog, v));
        btnNumber.setOnFocusChangeListener((v, hasFocus) -> scaleNumberOptionOnFocus(btnNumber, v, hasFocus));

        btnSort.setOnClickListener(v -> onSortMenuClick(dialog, v));
        btnSort.setOnFocusChangeListener((v, hasFocus) -> scaleSortOptionOnFocus(btnSort, v, hasFocus));
        
        // 监听返回键以关闭菜单
        dialog.setOnKeyListener((d, keyCode, event) -> dismissMenuOnBack(dialog, d, keyCode, event));
        
        dialog.show();
        // 设置默认焦点
        if (viewMode == 0) btnList.requestFocus();
        else if (viewMode == 1) btnGrid.requestFocus();
        else if (viewMode == 2) btnNumber.requestFocus();
    }

    /**
     * Hours appear only when non-zero: 3725 s gives 01:02:05 and 125 s gives 02:05. Minutes never
     * exceed 59 because whole hours are taken out first.
     */
    private String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        } else {
            return String.format("%02d:%02d", minutes, secs);
        }
    }

    /**
     * Because errorView and errorText are the same widget, this also hides any earlier error
     * message.
     */
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Zero-pads page labels to the digit count of totalItems, capped at 4. With 120 files the
     * width is 3, so the first group reads 001-050.
     */
    private String formatPageRange(int page, int totalItems) {
        // 根据总数确定数字宽度
        int digits = (totalItems <= 9) ? 1 : (totalItems <= 99) ? 2 : (totalItems <= 999) ? 3 : 4;
        String format = "%0" + digits + "d";
        return String.format(format, page);
    }

    private void scaleSortButtonOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            btnSort.setScaleX(1.1f); btnSort.setScaleY(1.1f); btnSort.setElevation(4f);
        } else {
            btnSort.setScaleX(1.0f); btnSort.setScaleY(1.0f); btnSort.setElevation(0f);
        }
    }

    /**
     * Earlier content stays on screen; only the spinner hides and the message appears, with a
     * default text when errorMsg is null.
     */
    private void showError(String errorMsg) {
        progressBar.setVisibility(View.GONE);
        if (errorText != null) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errorMsg != null ? errorMsg : "加载失败");
        }
    }

    /**
     * Null when nothing has been played for this id; playSelectedFile then falls back to the first
     * entry of its list.
     */
    private String getLastPlayedId() {
        return getSharedPreferences(PLAY_HISTORY_PREFS, MODE_PRIVATE)
            .getString(KEY_LAST_PLAYED + multimediaId, null);
    }

    /**
     * Right end of the option row; right is swallowed so focus can't leave the row that way.
     */
    private boolean onSortButtonKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (coverContainer != null) { coverContainer.requestFocus(); return true; }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                onDownKey();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (btnNumberView != null && btnNumberView.getVisibility() == View.VISIBLE) {
                    btnNumberView.requestFocus();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // 移到最右，保持不变
                return true;
            }
        }
        return false;
    }

    private void scaleListButtonOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            btnListView.setScaleX(1.1f); btnListView.setScaleY(1.1f); btnListView.setElevation(4f);
        } else {
            btnListView.setScaleX(1.0f); btnListView.setScaleY(1.0f); btnListView.setElevation(0f);
        }
    }

    /**
     * Opens a centred dialog 600 dp wide, e.g. 1200 px at density 2.0. The title falls back to a
     * fixed label when empty, and the count shows description.length(), which counts UTF-16 chars.
     */
    private void showFullDescription() {
        if (detail == null || detail.getDescription() == null) return;
        
        // 创建全屏Dialog
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_full_description, null);
        dialog.setContentView(dialogView);
        
        // 设置Dialog大小
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (600 * getResources().getDisplayMetrics().density);
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = android.view.Gravity.CENTER;
            window.setAttributes(params);
        }
        
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView descriptionCount = dialogView.findViewById(R.id.description_count);
        TextView descriptionContent = dialogView.findViewById(R.id.description_content);
        TextView btnClose = dialogView.findViewById(R.id.btn_close);
        
        // 设置标题为视频标题
        String videoTitle = detail.getTitle();
        if (videoTitle != null && !videoTitle.isEmpty()) {
            dialogTitle.setText(videoTitle);
        } else {
            dialogTitle.setText("视频简介");
        }
        
        // 设置简介内容
        String description = detail.getDescription();
        descriptionContent.setText(description);
        
        // 设置字数提示
        descriptionCount.setText("(" + description.length() + "字)");
        
        // 关闭按钮点击事件
        btnClose.setOnClickListener(v -> onDescriptionCloseClick(dialog, v));
        
        // 按钮焦点效果
        btnClose.setOnFocusChangeListener((v, hasFocus) -> scaleTextOnFocus(btnClose, v, hasFocus));
        
        // 按返回键关闭
        dialog.setOnKeyListener((d, keyCode, event) -> onDescriptionDialogKey(dialog, d, keyCode, event));
        
        // Focus goes to the close button after show(), so the confirm key closes the dialog right
        // away.
        dialog.show();
        
        // 默认聚焦关闭按钮
        btnClose.requestFocus();
    }

    /**
     * Objects of other types are ignored. On success bindDetail fills the header and may call
     * switchTab(0); hideLoading then clears the spinner even if the file list is still pending.
     */
    private void handleDetailResponse(Object obj) {
        if (obj instanceof MyWatchModels.MyWatchDetailResponse) {
            MyWatchModels.MyWatchDetailResponse resp = (MyWatchModels.MyWatchDetailResponse) obj;
            if (resp.isSuccessful() && resp.getData() != null) {
                detail = resp.getData();
                bindDetail();
                hideLoading();
            } else {
                showError(resp.getError());
            }
        }
    }

    /**
     * Shows the spinner and hides the shared error text, so a retried load doesn't keep showing
     * the last error.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * allFiles is replaced wholesale, and pageList aliases it until showCurrentPage slices out a
     * page. Paging and the duration total are rebuilt before the page load so that title, groups
     * and total match the new list.
     */
    private void handleFilesResponse(Object obj) {
        if (obj instanceof MyWatchModels.MyWatchResponse) {
            MyWatchModels.MyWatchResponse resp = (MyWatchModels.MyWatchResponse) obj;
            if (resp.isSuccessful() && resp.getData() != null) {
                MyWatchModels.FileListData data = (MyWatchModels.FileListData) resp.getData();
                allFiles = data.getList();
                pageList = allFiles;
                updateFilesPaging();
                updateDurationTotal();
                // Applying the current view mode afterwards lets number mode show the whole list
                // without page groups, and the other modes reslice the same pageIndex.
                applyFilesViewMode(viewMode);
                hideLoading();
            } else {
                showError(resp.getError());
            }
        }
    }

    /**
     * Focus feedback for the menu's list button: 1.1 scale with raised elevation, both reset on
     * blur.
     */
    private static void scaleListOptionOnFocus(android.widget.ImageView btnList, View v, boolean hasFocus) {
        if (hasFocus) {
            btnList.setScaleX(1.1f);
            btnList.setScaleY(1.1f);
            btnList.setElevation(4f);
        } else {
            btnList.setScaleX(1.0f);
            btnList.setScaleY(1.0f);
            btnList.setElevation(0f);
        }
    }

    /**
     * Plain dialog with relatedInfoText and one button that closes it. The window background and
     * width are set after show(); the width is 60 percent of the screen, e.g. 1152 px on a 1920 px
     * wide screen.
     */
    private void showRelatedInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("相关人信息");
        builder.setMessage(relatedInfoText);
        builder.setPositiveButton("确定", null);
        Dialog dialog = builder.create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
            // 缩小到屏幕的0.6
            android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = (int) (dm.widthPixels * 0.6);
            dialog.getWindow().setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * After a sort change the related list comes back through here again. relatedFiles and the tab
     * count are therefore rebuilt each time, not appended.
     */
    private void handleRelatedResponse(Object obj) {
        
        if (obj instanceof MyWatchModels.MyWatchResponse) {
            MyWatchModels.MyWatchResponse relatedResp = (MyWatchModels.MyWatchResponse) obj;
            if (relatedResp.isSuccessful() && relatedResp.getData() != null) {
                MyWatchModels.ListData relatedData = (MyWatchModels.ListData) relatedResp.getData();
                List<MyWatchModels.MyWatchItem> allItems = relatedData.getList();
                if (allItems != null) {
                    // 过滤掉当前详情
                    List<MyWatchModels.MyWatchItem> filteredItems = new ArrayList<>();
                    for (MyWatchModels.MyWatchItem item : allItems) {
                        // Drops this page's own entry, comparing ids as ints.
                        if (item.getId() != multimediaId) {
                            filteredItems.add(item);
                        }
                    }
                    
                    // Logs the total and the filtered count so a reply that only contained this
                    // entry shows up as 1 versus 0.
                    Log.d(TAG, "关联详情响应: 总数=" + allItems.size() + ", 过滤后=" + filteredItems.size());
                    relatedAdapter.setItems(filteredItems);
                    // 同步到底部信息栏
                    relatedFiles = convertToRelateFiles(filteredItems);
                    relatedLoaded = true;
                    
                    // 更新tab文字，显示数量
                    String relatedTitle = getString(R.string.my_watch_detail_children) + "(" + filteredItems.size() + ")";
                    // Replaces the count that bindDetail took from children_data, so once loaded
                    // the tab shows the filtered count.
                    tabRelatedDetails.setText(relatedTitle);
                    
                    // 如果相关详情Tab已经被选中，立即刷新显示
                    if (tabRelatedDetails.isSelected()) {
                        try {
                            applyRelatedViewMode(viewMode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    relatedLoading = false;
                    hideLoading();
                } else {
                    // A null list leaves relatedLoaded false, so the next visit to the tab sends
                    // the request again.
                    hideLoading();
                }
            } else {
                showError(relatedResp.getError());
            }
        } else {
            showError("数据格式错误");
        }
    }

    /**
     * First button of the option row. Left goes to the related tab when visible, otherwise to the
     * files tab, and is consumed either way.
     */
    private boolean onListButtonKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (coverContainer != null) { coverContainer.requestFocus(); return true; }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                onDownKey();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // 左移到相关详情tab（如果存在），否则到相关文件tab
                if (tabRelatedDetails != null && tabRelatedDetails.getVisibility() == View.VISIBLE) {
                    tabRelatedDetails.requestFocus();
                } else if (tabFiles != null) {
                    tabFiles.requestFocus();
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (btnGridView != null && btnGridView.getVisibility() == View.VISIBLE) {
                    btnGridView.requestFocus();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Dialog listing seven sort orders. sortOptions, sortFields and sortAscValues are parallel
     * arrays: row i sends sortFields[i] with direction sortAscValues[i]. Note that row 4, newest
     * first, sends created_time with 0, and row 5, oldest first, sends 1.
     */
    private void showSortDialog() {
        final String[] sortOptions = {
            "文件名由A-Z",
            "文件名由Z-A",
            "文件由小到大",
            "文件由大到小",
            "添加时间由新到旧",
            "添加时间由旧到新",
            "自定义的排序方式"
        };
        final String[] sortFields = {"file_name", "file_name", "file_size", "file_size", "created_time", "created_time", "custom_sort"};
        final int[] sortAscValues = {1, 0, 1, 0, 0, 1, 0};
        
        // Copied into a local because the anonymous adapter below can only capture an effectively
        // final value; a choice closes the dialog, so the tick never has to move while it is open.
        int selectedIndex = sortIndex;
        
        // 创建自定义全屏Dialog
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_sort_options, null);
        dialog.setContentView(dialogView);
        
        // 设置Dialog大小
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // Width of 360 dp, e.g. 720 px at density 2.0; height follows the list.
            params.width = (int) (360 * getResources().getDisplayMetrics().density);
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = android.view.Gravity.CENTER;
            window.setAttributes(params);
        }
        
        android.widget.ListView listView = dialogView.findViewById(R.id.sort_list);
        android.widget.BaseAdapter adapter = new android.widget.BaseAdapter() {
            @Override
            public int getCount() {
                return sortOptions.length;
            }

            @Override
            public Object getItem(int position) {
                return sortOptions[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                // Rows are recycled, so the tick and selected state are set in both branches and a
                // reused row never keeps an old tick.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_sort_option, parent, false);
                }
                TextView textView = convertView.findViewById(R.id.sort_text);
                android.widget.ImageView checkMark = convertView.findViewById(R.id.check_mark);

                textView.setText(sortOptions[position]);
                
                // 显示对钩标记
                if (position == selectedIndex) {
                    checkMark.setVisibility(android.view.View.VISIBLE);
                    convertView.setSelected(true);
                } else {
                    checkMark.setVisibility(android.view.View.GONE);
                    convertView.setSelected(false);
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        
        // A click (touch or framework selection) goes through onSortItemSelected, while confirm
        // keys are caught by onSortListKey below; both apply the same choice.
        listView.setOnItemClickListener((parent, view, which, id) -> onSortItemSelected(sortFields, sortAscValues, dialog, parent, view, which, id));
        // 支持键盘选择
        listView.setOnKeyListener((v, keyCode, event) -> onSortListKey(listView, sortFields, sortAscValues, dialog, v, keyCode, event));
        // 默认选中当前项并聚焦
        listView.setSelection(selectedIndex);
        listView.requestFocus();
        // 监听返回键以关闭弹窗
        dialog.setOnKeyListener((d, keyCode, event) -> onSortDialogBack(dialog, d, keyCode, event));
        dialog.show();
    }

    /**
     * Every MyWatchApi response arrives here by msg.what, from both apiHandler and handleMessage2.
     * Messages that land after finish() are dropped, so no handler touches the views of a closing
     * page.
     */
    private void dispatchMessage(Message msg) {
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 150000006:
                handleDetailResponse(msg.obj);
                break;
            case 150000007:
                handleFilesResponse(msg.obj);
                break;
            case 150000008:
                handleRelatedResponse(msg.obj);
                break;
            case 150000009:
                handleWatchTimeResponse(msg.obj);
                break;
        }
    }

    /**
     * Number mode always shows the whole list in one grid with no page groups; list and grid modes
     * page only when there are more than 50 files. The branch also points the files tab's Down
     * target at whatever is shown, then installs the layout manager and adapter for the mode.
     */
    private void applyFilesViewMode(int mode) {
        // 根据视图模式显示或隐藏分页组
        if (mode == 2) {
            // 数字模式：隐藏分页组，展示全部
            if (pageGroupContainer != null) pageGroupContainer.setVisibility(View.GONE);
            // Falls back to the old pageList only when allFiles is null.
            pageList = (allFiles != null) ? allFiles : pageList;
        } else {
            // 普通模式：根据总数显示分页组
            if (allFiles != null && allFiles.size() > PAGE_SIZE) {
                if (pageGroupContainer != null) pageGroupContainer.setVisibility(View.VISIBLE);
                // Slices pageList to pageIndex and feeds the adapter for viewMode; the switch
                // below then installs that adapter.
                showCurrentPage();
            } else {
                if (pageGroupContainer != null) pageGroupContainer.setVisibility(View.GONE);
                pageList = (allFiles != null) ? allFiles : pageList;
            }
        }
        
        // 更新tab nextFocusDown
        if (currentTab == 0) {
            // Down from the files tab targets the first page group when the groups show, otherwise
            // the list itself.
            if (pageGroupContainer != null && pageGroupContainer.getVisibility() == View.VISIBLE) {
                tabFiles.setNextFocusDownId(R.id.page_group_1);
            } else {
                tabFiles.setNextFocusDownId(R.id.files_recycler_view);
            }
        }
        
        // 设置RecyclerView布局管理器和适配器
        switch (mode) {
            case 2: // 数字模式
                // Ten columns for number mode and four for grid mode; isFirstRowPosition reads
                // these span counts to detect the first row.
                GridLayoutManager numberLayoutManager = new GridLayoutManager(this, 10);
                filesRecyclerView.setLayoutManager(numberLayoutManager);
                filesRecyclerView.setAdapter(filesNumberAdapter);
                if (pageList != null && !pageList.isEmpty()) {
                    filesNumberAdapter.setFiles(pageList);
                }
                break;
            case 1: // 九宫格模式
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                filesRecyclerView.setLayoutManager(gridLayoutManager);
                filesRecyclerView.setAdapter(filesGridAdapter);
                if (pageList != null && !pageList.isEmpty()) {
                    filesGridAdapter.setItems(pageList);
                }
                break;
            case 0: // 列表模式
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                filesRecyclerView.setLayoutManager(linearLayoutManager);
                filesRecyclerView.setAdapter(filesListAdapter);
                if (pageList != null && !pageList.isEmpty()) {
                    filesListAdapter.setFiles(pageList);
                }
                break;
        }
    }

    /**
     * The result is only logged; neither outcome changes the screen.
     */
    private void handleWatchTimeResponse(Object obj) {
        if (obj instanceof MyWatchModels.BaseResponse) {
            MyWatchModels.BaseResponse resp = (MyWatchModels.BaseResponse) obj;
            if (resp.isSuccessful()) {
                Log.d(TAG, "更新观看时间成功");
            } else {
                Log.e(TAG, "更新观看时间失败: " + resp.getError());
            }
        }
    }

    /**
     * setViewMode updates the on-page buttons and the visible list; the sheet then closes after
     * this one choice.
     */
    private void onMenuListViewClick(android.widget.ImageView btnList, android.widget.ImageView btnGrid, 
                                      android.widget.ImageView btnNumber, Dialog dialog, View v) {
        setViewMode(0);
        updateMenuSelection(btnList, btnGrid, btnNumber);
        dialog.dismiss();
    }

    /**
     * Same three modes as the files tab, fed from relatedFiles. Exceptions are printed and swallowed,
     * so a response arriving while the tab is open doesn't end the page.
     */
    private void applyRelatedViewMode(int mode) {
        if (relatedDetailsRecyclerView == null) {
            return;
        }
        try {
            switch (mode) {
                case 2: // 数字模式
                    // Each branch returns when its adapter doesn't exist yet, leaving the current
                    // layout manager and adapter unchanged.
                    if (relatedNumberAdapter == null) {
                        return;
                    }
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 10);
                    relatedDetailsRecyclerView.setLayoutManager(gridLayoutManager);
                    relatedDetailsRecyclerView.setAdapter(relatedNumberAdapter);
                    if (relatedFiles != null && !relatedFiles.isEmpty()) {
                        relatedNumberAdapter.setFiles(relatedFiles);
                    }
                    break;
                case 1: // 九宫格模式
                    if (relatedGridAdapter == null) {
                        return;
                    }
                    GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 4);
                    relatedDetailsRecyclerView.setLayoutManager(gridLayoutManager2);
                    relatedDetailsRecyclerView.setAdapter(relatedGridAdapter);
                    if (relatedFiles != null && !relatedFiles.isEmpty()) {
                        relatedGridAdapter.setItems(relatedFiles);
                    }
                    break;
                case 0: // 列表模式
                    if (relatedListAdapter == null) {
                        return;
                    }
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    relatedDetailsRecyclerView.setLayoutManager(linearLayoutManager);
                    relatedDetailsRecyclerView.setAdapter(relatedListAdapter);
                    if (relatedFiles != null && !relatedFiles.isEmpty()) {
                        relatedListAdapter.setFiles(relatedFiles);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: views are found before the bind helpers attach listeners to them, and
     * bindTabListeners comes last because it also wires the cover and view-more link found above.
     * Both tab titles start with a count of 0 until replies set the real counts.
     */
    private void bindViews() {
        coverContainer = findViewById(R.id.cover_container);
        coverImage = findViewById(R.id.cover_image);
        totalDurationText = findViewById(R.id.tv_total_duration);
        navTitle = findViewById(R.id.nav_title);
        descriptionText = findViewById(R.id.description_text);
        typeText = findViewById(R.id.type_text);
        relatedPersonText = findViewById(R.id.related_person_text);
        ratingText = findViewById(R.id.rating_text);
        createTimeContainer = findViewById(R.id.create_time_container);
        createTimeValue = findViewById(R.id.create_time_value);
        typeContainer = findViewById(R.id.type_container);
        typeValue = findViewById(R.id.type_value);
        languageContainer = findViewById(R.id.language_container);
        languageValue = findViewById(R.id.language_value);
        countryContainer = findViewById(R.id.country_container);
        countryValue = findViewById(R.id.country_value);
        releaseDateContainer = findViewById(R.id.release_date_container);
        releaseDateValue = findViewById(R.id.release_date_value);
        ratingContainer = findViewById(R.id.rating_container);
        ratingValue = findViewById(R.id.rating_value);
        relatedPersonContainer = findViewById(R.id.related_person_container);
        relatedPersonValue = findViewById(R.id.related_person_value);
        descriptionContainer = findViewById(R.id.description_container);
        descriptionValue = findViewById(R.id.description_value);
        viewMoreDescription = findViewById(R.id.view_more_description);
        viewMoreRelatedPerson = findViewById(R.id.view_more_related_person);
        filesRecyclerView = findViewById(R.id.files_recycler_view);
        relatedDetailsRecyclerView = findViewById(R.id.related_details_recycler_view);
        bindRecyclerKeyListeners();
        tabFiles = findViewById(R.id.tab_files);
        tabRelatedDetails = findViewById(R.id.tab_related_details);
        progressBar = findViewById(R.id.progress_bar);
        errorText = findViewById(R.id.error_text);

        // 底部信息栏：相关文件
        filesContainer = findViewById(R.id.files_container);
        pageGroupContainer = findViewById(R.id.page_group_container);
        pageGroup1 = findViewById(R.id.page_group_1);
        pageGroup2 = findViewById(R.id.page_group_2);
        pageGroup3 = findViewById(R.id.page_group_3);
        // 分页容器的焦点优先交给子项
        if (pageGroupContainer != null) pageGroupContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        viewOptionsScroll = findViewById(R.id.view_options_scroll);
        btnListView = findViewById(R.id.btn_list_view);
        btnGridView = findViewById(R.id.btn_grid_view);
        btnNumberView = findViewById(R.id.btn_number_view);
        btnSort = findViewById(R.id.btn_sort);

        bindPageGroupListeners();
        bindOptionListeners();
        if (viewOptionsScroll != null) viewOptionsScroll.setVisibility(View.VISIBLE);
        errorView = errorText;
        actionButton = null;

        // 遥控器样式：tab文件标签
        String filesTabTitle = getString(R.string.my_watch_detail_files) + "(0)";
        tabFiles.setText(filesTabTitle);
        String relatedTabTitle = getString(R.string.my_watch_detail_children) + "(0)";
        tabRelatedDetails.setText(relatedTabTitle);

        bindTabListeners();
    }

    /**
     * Focus feedback for the menu's grid button, the same as the list button's.
     */
    private static void scaleGridOptionOnFocus(android.widget.ImageView btnGrid, View v, boolean hasFocus) {
        if (hasFocus) {
            btnGrid.setScaleX(1.1f);
            btnGrid.setScaleY(1.1f);
            btnGrid.setElevation(4f);
        } else {
            btnGrid.setScaleX(1.0f);
            btnGrid.setScaleY(1.0f);
            btnGrid.setElevation(0f);
        }
    }

    /**
     * Saves the focused item's position in the tab being left, restyles both tabs (white bold for
     * the selected one, grey normal for the other), swaps the visible list and rewires focus
     * targets. Focus moves to the newly selected tab only if one of the tabs held it before, so
     * the call from bindDetail doesn't pull focus off the cover.
     */
    private void switchTab(int tabIndex) {
        boolean hasInfoFocus = tabFiles.hasFocus() || tabRelatedDetails.hasFocus();
        if (currentTab == 0 && filesRecyclerView != null) {
            View focused = filesRecyclerView.getFocusedChild();
            if (focused != null) {
                // Stores -1 when the focused child has no adapter position.
                filesFocusIndex = filesRecyclerView.getChildAdapterPosition(focused);
            }
        } else if (currentTab == 1 && relatedDetailsRecyclerView != null) {
            View focused = relatedDetailsRecyclerView.getFocusedChild();
            if (focused != null) {
                relatedFocusIndex = relatedDetailsRecyclerView.getChildAdapterPosition(focused);
            }
        }

        currentTab = tabIndex;
        if (tabIndex == 0) {
            tabFiles.setSelected(true);
            tabFiles.setTextColor(getResources().getColor(R.color.white));
            tabFiles.setTypeface(null, Typeface.BOLD);
            tabRelatedDetails.setSelected(false);
            tabRelatedDetails.setTextColor(0xFFB0B0B0);
            tabRelatedDetails.setTypeface(null, Typeface.NORMAL);
            filesContainer.setVisibility(View.VISIBLE);
            filesRecyclerView.setVisibility(View.VISIBLE);
            relatedDetailsRecyclerView.setVisibility(View.GONE);
            if (viewOptionsScroll != null) viewOptionsScroll.setVisibility(View.VISIBLE);
            // Down from the files tab goes to the first page group when groups are visible,
            // otherwise to the list.
            if (pageGroupContainer.getVisibility() == View.VISIBLE) {
                tabFiles.setNextFocusDownId(R.id.page_group_1);
            } else {
                tabFiles.setNextFocusDownId(R.id.files_recycler_view);
            }
            tabFiles.setNextFocusRightId(R.id.tab_related_details);
            // From the related tab, right leads to the list-mode button.
            tabRelatedDetails.setNextFocusRightId(R.id.btn_list_view);
            if (hasInfoFocus) {
                tabFiles.requestFocus();
            }
        } else {
            tabFiles.setSelected(false);
            tabFiles.setTextColor(0xFFB0B0B0);
            tabFiles.setTypeface(null, Typeface.NORMAL);
            tabRelatedDetails.setSelected(true);
            tabRelatedDetails.setTextColor(getResources().getColor(R.color.white));
            tabRelatedDetails.setTypeface(null, Typeface.BOLD);
            filesContainer.setVisibility(View.GONE);
            filesRecyclerView.setVisibility(View.GONE);
            if (relatedDetailsRecyclerView == null) return;
            relatedDetailsRecyclerView.setVisibility(View.VISIBLE);
            if (viewOptionsScroll != null) viewOptionsScroll.setVisibility(View.VISIBLE);
            tabRelatedDetails.setNextFocusDownId(R.id.related_details_recycler_view);
            // Related details load on the first visit to this tab, since loadDetailAndFiles doesn't
            // request them. Until the response arrives, handleRelatedResponse applies the view
            // mode instead.
            if (!relatedLoaded) {
                relatedLoading = false;
                if (watchApi != null) {
                    Log.d(TAG, "加载关联详情: multimedia_id=" + multimediaId);
                    watchApi.loadRelatedDetails(multimediaId, sortField, sortAscending);
                }
            } else {
                applyRelatedViewMode(viewMode);
                if (hasInfoFocus) {
                    tabRelatedDetails.requestFocus();
                }
            }
        }
    }

    /**
     * A grid row holds spanCount items, so with four columns positions 0-3 are the first row and 4
     * is not; a linear list, including the horizontal related list, counts only position 0.
     * GridLayoutManager is tested first because it extends LinearLayoutManager. A negative
     * position is never treated as the first row.
     */
    private boolean isFirstRowPosition(int position, RecyclerView recyclerView) {
        if (position < 0) return false;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gl = (GridLayoutManager) lm;
            return position < gl.getSpanCount();
        }
        if (lm instanceof LinearLayoutManager) {
            return position == 0;
        }
        return false;
    }

    /**
     * Same as the list choice, for grid mode.
     */
    private void onMenuGridViewClick(android.widget.ImageView btnList, android.widget.ImageView btnGrid,
                                      android.widget.ImageView btnNumber, Dialog dialog, View v) {
        setViewMode(1);
        updateMenuSelection(btnList, btnGrid, btnNumber);
        dialog.dismiss();
    }

    private void onMenuNumberViewClick(android.widget.ImageView btnList, android.widget.ImageView btnGrid,
                                        android.widget.ImageView btnNumber, Dialog dialog, View v) {
        setViewMode(2);
        updateMenuSelection(btnList, btnGrid, btnNumber);
        dialog.dismiss();
    }

    /**
     * Only the visible tab's list is rebuilt here; the related tab applies viewMode again when
     * switchTab shows it.
     */
    private void setViewMode(int mode) {
        viewMode = mode;
        updateViewButtons();
        if (currentTab == 0) {
            applyFilesViewMode(viewMode);
        } else if (currentTab == 1) {
            applyRelatedViewMode(viewMode);
        }
    }

    /**
     * Second attempt after scrollToPosition(0); if item 0 still has no view holder, nothing gets
     * focus.
     */
    private void focusFirstFilesItem() {
        RecyclerView.ViewHolder holder = filesRecyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }

    /**
     * Slices allFiles into pageList for pageIndex: 120 files at pageIndex 2 give from 100 and to
     * min(150, 120) = 120, so 20 items. A page that starts past the end changes nothing. subList
     * returns a view backed by allFiles, which is only ever replaced whole and never edited in
     * place.
     */
    private void showCurrentPage() {
        int from = pageIndex * PAGE_SIZE;
        int to = Math.min(from + PAGE_SIZE, allFiles.size());
        if (from < allFiles.size()) {
            pageList = allFiles.subList(from, to);
            // 根据视图模式更新对应的Adapter
            switch (viewMode) {
                case 0: // 列表模式
                    filesListAdapter.setFiles(pageList);
                    break;
                case 1: // 九宫格模式
                    filesGridAdapter.setItems(pageList);
                    break;
                case 2: // 数字模式
                    filesNumberAdapter.setFiles(pageList);
                    break;
            }
            // 数据更新后刷新布局并滚动到顶部
            filesRecyclerView.post(() -> refreshFilesLayout());
        }
    }

    /**
     * When item 0 has no view because the list is scrolled away, it scrolls to the top and tries
     * again 100 ms later.
     */
    private void focusFirstFilesOrScroll() {
        RecyclerView.ViewHolder firstHolder = filesRecyclerView.findViewHolderForAdapterPosition(0);
        if (firstHolder != null) {
            firstHolder.itemView.requestFocus();
        } else {
            filesRecyclerView.scrollToPosition(0);
            filesRecyclerView.postDelayed(() -> focusFirstFilesItem(), 100);
        }
    }

    /**
     * The menu closes first, then the sort dialog opens in its place.
     */
    private void onSortMenuClick(Dialog dialog, View v) {
        dialog.dismiss();
        showSortDialog();
    }

    /**
     * Fills the header from detail. Each optional row shows only when its value is non-empty and
     * is hidden otherwise, so a row never keeps a value from an earlier bind. The older single
     * fields (descriptionText, typeText, relatedPersonText, ratingText) are always hidden in
     * favour of the container rows.
     */
    private void bindDetail() {
        if (detail == null) {
            return;
        }
        // 设置标题
        navTitle.setText(detail.getTitle());

        // 详情封面：圆角加载
        if (detail.getCover_url() != null && !detail.getCover_url().isEmpty()) {
            // Placeholder and error both use the default thumbnail, so a failed load looks the
            // same as having no cover.
            Glide.with(this)
                .load(detail.getCover_url())
                .placeholder(R.drawable.videoshelf_default_thumbnail_vertical)
                .error(R.drawable.videoshelf_default_thumbnail_vertical)
                .centerCrop()
                .bitmapTransform(new RoundedCornersTransformation(this, 15, 0))
                .into(coverImage);
        } else {
            // Without a URL the default thumbnail is fitted whole instead of cropped.
            coverImage.setImageResource(R.drawable.videoshelf_default_thumbnail_vertical);
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // 资讯简介，内容过长时显示查看更多
        if (detail.getDescription() != null && !detail.getDescription().isEmpty()) {
            String desc = detail.getDescription();
            if (descriptionValue != null) {
                descriptionValue.setText(desc);
                descriptionContainer.setVisibility(View.VISIBLE);
                // Posted because line count and ellipsis are known only after layout.
                descriptionValue.post(() -> checkDescriptionEllipsis());
            }
            // 旧字段隐藏
            descriptionText.setText(detail.getDescription());
            descriptionText.setVisibility(View.GONE);
        } else {
            if (descriptionContainer != null) descriptionContainer.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        }
        
        // 设置类型列表：展示所有 type_name
        if (detail.getType_data() != null && !detail.getType_data().isEmpty()) {
            // Type names joined with " / ", e.g. two types A and B give "A / B".
            StringBuilder typeNames = new StringBuilder();
            for (int i = 0; i < detail.getType_data().size(); i++) {
                if (i > 0) {
                    typeNames.append(" / ");
                }
                typeNames.append(detail.getType_data().get(i).getType_name());
            }
            if (typeValue != null) {
                typeValue.setText(typeNames.toString());
                typeContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (typeContainer != null) typeContainer.setVisibility(View.GONE);
        }
        
        // 设置语言
        if (detail.getLanguage() != null && !detail.getLanguage().isEmpty()) {
            if (languageValue != null) {
                languageValue.setText(detail.getLanguage());
                languageContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (languageContainer != null) languageContainer.setVisibility(View.GONE);
        }
        
        // 设置国家
        if (detail.getCountry() != null && !detail.getCountry().isEmpty()) {
            if (countryValue != null) {
                countryValue.setText(detail.getCountry());
                countryContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (countryContainer != null) countryContainer.setVisibility(View.GONE);
        }
        
        // 设置上映日期
        if (detail.getRelease_date() != null && !detail.getRelease_date().isEmpty()) {
            if (releaseDateValue != null) {
                releaseDateValue.setText(detail.getRelease_date());
                releaseDateContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (releaseDateContainer != null) releaseDateContainer.setVisibility(View.GONE);
        }

        typeText.setVisibility(View.GONE);
        
        // 设置相关人信息
        if (detail.getRelated_data() != null && !detail.getRelated_data().isEmpty()) {
            // Two texts are built: names joined by two spaces for the row, and one "name: value"
            // line per entry for the dialog; an entry without related_name adds just its value.
            StringBuilder relatedNames = new StringBuilder();
            StringBuilder infoText = new StringBuilder();
            for (int i = 0; i < detail.getRelated_data().size(); i++) {
                if (i > 0) {
                    relatedNames.append("  ");
                    infoText.append("\n");
                }
                MyWatchModels.RelatedData r = detail.getRelated_data().get(i);
                relatedNames.append(r.getValue());
                if (r.getRelated_name() != null && !r.getRelated_name().isEmpty()) {
                    infoText.append(r.getRelated_name()).append(": ").append(r.getValue());
                } else {
                    infoText.append(r.getValue());
                }
            }
            if (relatedPersonValue != null) {
                relatedPersonValue.setText(relatedNames.toString());
                relatedPersonContainer.setVisibility(View.VISIBLE);
                relatedInfoText = infoText.toString();
                // Posted for the same reason as the description: lines are counted only after
                // layout.
                relatedPersonValue.post(() -> checkRelatedLines());
            }
            relatedPersonText.setVisibility(View.GONE);
        } else {
            if (relatedPersonContainer != null) relatedPersonContainer.setVisibility(View.GONE);
            relatedPersonText.setVisibility(View.GONE);
            viewMoreRelatedPerson.setVisibility(View.GONE);
        }

        // 设置评分信息：平台：分数  （横向，平台在前）
        if (detail.getRating_data() != null && !detail.getRating_data().isEmpty()) {
            StringBuilder ratingInfo = new StringBuilder();
            for (int i = 0; i < detail.getRating_data().size(); i++) {
                if (i > 0) {
                    // Entries are separated by a full-width space, and each reads platform,
                    // full-width colon, then rating.
                    ratingInfo.append("　"); // 使用全角空格分隔
                }
                MyWatchModels.RatingData r = detail.getRating_data().get(i);
                String platform = r.getPlatform_name();
                String rating = r.getRating();
                ratingInfo.append(platform).append("：").append(rating);
            }
            if (ratingValue != null) {
                ratingValue.setText(ratingInfo.toString());
                ratingContainer.setVisibility(View.VISIBLE);
            }
            ratingText.setVisibility(View.GONE);
        } else {
            if (ratingContainer != null) ratingContainer.setVisibility(View.GONE);
            ratingText.setVisibility(View.GONE);
        }

        // 更新tab显示相关详情数量（使用children_data）
        if (detail.getChildren_data() != null && !detail.getChildren_data().isEmpty()) {
            String relatedTitle = getString(R.string.my_watch_detail_children) + "(" + detail.getChildren_data().size() + ")";
            tabRelatedDetails.setText(relatedTitle);
            tabRelatedDetails.setVisibility(View.VISIBLE);
            switchTab(0);
        } else {
            tabRelatedDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Tries the position saved by switchTab, falling back to item 0 when that view isn't laid out;
     * a saved -1 is treated as 0.
     */
    private void focusRelatedItem() {
        if (relatedDetailsRecyclerView.getLayoutManager() != null) {
            int idx = relatedFocusIndex >= 0 ? relatedFocusIndex : 0;
            View targetView = relatedDetailsRecyclerView.getLayoutManager().findViewByPosition(idx);
            if (targetView != null) {
                targetView.requestFocus();
            } else {
                View firstView = relatedDetailsRecyclerView.getLayoutManager().findViewByPosition(0);
                if (firstView != null) firstView.requestFocus();
            }
        }
    }

    /**
     * Focus feedback for the menu's number button, the same as the other menu buttons.
     */
    private static void scaleNumberOptionOnFocus(android.widget.ImageView btnNumber, View v, boolean hasFocus) {
        if (hasFocus) {
            btnNumber.setScaleX(1.1f);
            btnNumber.setScaleY(1.1f);
            btnNumber.setElevation(4f);
        } else {
            btnNumber.setScaleX(1.0f);
            btnNumber.setScaleY(1.0f);
            btnNumber.setElevation(0f);
        }
    }

    /**
     * Sets the files tab count and, above 50 files, the page-group labels, resetting to page 0 for
     * each new list, e.g. after a sort. With 120 files the groups read 001-050, 051-100 and
     * 101-120. The branch for 50 or fewer feeds the list adapter directly; handleFilesResponse
     * then calls applyFilesViewMode, which installs the adapter for the current mode.
     */
    private void updateFilesPaging() {
        if (allFiles == null || allFiles.isEmpty()) {
            // An empty list hides the files area only while the files tab is showing, and the tab
            // count drops to 0.
            if (currentTab == 0) {
                filesContainer.setVisibility(View.GONE);
            }
            String filesTabTitle = getString(R.string.my_watch_detail_files) + "(0)";
            tabFiles.setText(filesTabTitle);
            return;
        }
        // 更新tab显示相关文件数量
        String filesTabTitle = getString(R.string.my_watch_detail_files) + "(" + allFiles.size() + ")";
        tabFiles.setText(filesTabTitle);

        if (allFiles.size() > PAGE_SIZE) {
            pageGroupContainer.setVisibility(View.VISIBLE);
            int totalFiles = allFiles.size();
            
            // 第1页分组
            pageGroup1.setVisibility(View.VISIBLE);
            String range1Start = formatPageRange(1, totalFiles);
            String range1End = formatPageRange(Math.min(50, totalFiles), totalFiles);
            pageGroup1.setText(range1Start + "-" + range1End);
            
            // 第2页分组
            if (totalFiles > 50) {
                pageGroup2.setVisibility(View.VISIBLE);
                String range2Start = formatPageRange(51, totalFiles);
                String range2End = formatPageRange(Math.min(100, totalFiles), totalFiles);
                pageGroup2.setText(range2Start + "-" + range2End);
            } else {
                pageGroup2.setVisibility(View.GONE);
            }
            
            // 第3页分组
            if (totalFiles > 100) {
                pageGroup3.setVisibility(View.VISIBLE);
                String range3Start = formatPageRange(101, totalFiles);
                String range3End = formatPageRange(Math.min(150, totalFiles), totalFiles);
                pageGroup3.setText(range3Start + "-" + range3End);
            } else {
                pageGroup3.setVisibility(View.GONE);
            }
            
            pageIndex = 0;
            updatePageTabs();
            showCurrentPage();
        } else {
            pageGroupContainer.setVisibility(View.GONE);
            filesListAdapter.setFiles(allFiles); // Update adapter directly
            filesRecyclerView.post(() -> refreshFilesList());
        }
        if (currentTab == 0) {
            filesContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps exactly one of the three on-page buttons selected, matching viewMode.
     */
    private void updateViewButtons() {
        // 更新本地按钮高亮状态
        if (btnListView != null) btnListView.setSelected(viewMode == 0);
        if (btnGridView != null) btnGridView.setSelected(viewMode == 1);
        if (btnNumberView != null) btnNumberView.setSelected(viewMode == 2);
    }

    /**
     * The cover rises to elevation 16 while focused as its focus cue.
     */
    private void onCoverFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            coverContainer.setElevation(16f);
        } else {
            coverContainer.setElevation(0f);
        }
    }

    /**
     * Focus feedback for the menu's sort entry, the same as the mode buttons.
     */
    private static void scaleSortOptionOnFocus(android.widget.ImageView btnSort, View v, boolean hasFocus) {
        if (hasFocus) {
            btnSort.setScaleX(1.1f);
            btnSort.setScaleY(1.1f);
            btnSort.setElevation(4f);
        } else {
            btnSort.setScaleX(1.0f);
            btnSort.setScaleY(1.0f);
            btnSort.setElevation(0f);
        }
    }

    /**
     * Clears all three marks before setting the one that matches viewMode; a mode outside 0-2
     * leaves none marked.
     */
    private void updateMenuSelection(android.widget.ImageView btnList, android.widget.ImageView btnGrid, android.widget.ImageView btnNumber) {
        btnList.setSelected(false);
        btnGrid.setSelected(false);
        btnNumber.setSelected(false);
        switch (viewMode) {
            case 0:
                btnList.setSelected(true);
                break;
            case 1:
                btnGrid.setSelected(true);
                break;
            case 2:
                btnNumber.setSelected(true);
                break;
        }
    }

    /**
     * Back or Menu on ACTION_DOWN closes the sheet, so the key that opened it also closes it.
     */
    private static boolean dismissMenuOnBack(Dialog dialog, DialogInterface d, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The current page's label turns white and the others grey, then the label texts are rebuilt
     * from allFiles.
     */
    private void updatePageTabs() {
        pageGroup1.setTextColor(pageIndex == 0 ? getResources().getColor(R.color.white) : 0xFFB0B0B0);
        pageGroup2.setTextColor(pageIndex == 1 ? getResources().getColor(R.color.white) : 0xFFB0B0B0);
        pageGroup3.setTextColor(pageIndex == 2 ? getResources().getColor(R.color.white) : 0xFFB0B0B0);
        refreshPageLabels();
    }

    /**
     * Up and left are swallowed because the cover is the top-left control. Right and Down return
     * false when their target is hidden, letting default focus search choose.
     */
    private boolean onCoverKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (tabFiles != null && tabFiles.getVisibility() == View.VISIBLE) {
                    tabFiles.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (viewMoreDescription != null && viewMoreDescription.getVisibility() == View.VISIBLE) {
                    viewMoreDescription.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                playSelectedFile();
                return true;
            }
            default:
                return false;
        }
    }

    private void focusViewMore() {
        // 焦点到 viewMoreDescription
        viewMoreDescription.requestFocus();
    }

    /**
     * Rebuilds the same labels as updateFilesPaging, but only for groups that are already visible;
     * an empty list leaves them untouched.
     */
    private void refreshPageLabels() {
        if (allFiles == null || allFiles.isEmpty()) return;
        int totalFiles = allFiles.size();
        
        // 更新第1页标签
        if (pageGroup1.getVisibility() == View.VISIBLE) {
            String range1Start = formatPageRange(1, totalFiles);
            String range1End = formatPageRange(Math.min(50, totalFiles), totalFiles);
            pageGroup1.setText(range1Start + "-" + range1End);
        }
        
        // 更新第2页标签
        if (pageGroup2.getVisibility() == View.VISIBLE && totalFiles > 50) {
            String range2Start = formatPageRange(51, totalFiles);
            String range2End = formatPageRange(Math.min(100, totalFiles), totalFiles);
            pageGroup2.setText(range2Start + "-" + range2End);
        }
        
        // 更新第3页标签
        if (pageGroup3.getVisibility() == View.VISIBLE && totalFiles > 100) {
            String range3Start = formatPageRange(101, totalFiles);
            String range3End = formatPageRange(Math.min(150, totalFiles), totalFiles);
            pageGroup3.setText(range3Start + "-" + range3End);
        }
    }

    /**
     * Called 500 ms after onCreate; a hidden cover gets no focus.
     */
    private void focusCover() {
        if (coverContainer != null && coverContainer.getVisibility() == View.VISIBLE) {
            coverContainer.requestFocus();
        }
    }

    /**
     * Focus returns to the view-more link 100 ms after the dialog is dismissed.
     */
    private void onDescriptionCloseClick(Dialog dialog, View v) {
        dialog.dismiss();
        // 关闭弹框后回到资讯简介更多按钮
        if (viewMoreDescription != null && viewMoreDescription.getVisibility() == View.VISIBLE) {
            viewMoreDescription.postDelayed(() -> focusViewMore(), 100);
        }
    }

    /**
     * Sums play_long seconds over allFiles, not just the current page, skipping null and
     * non-positive values: 1800 and 2700 give 4500 s, shown as 01:15:00. A zero total hides the
     * label.
     */
    private void updateDurationTotal() {
        if (allFiles == null || allFiles.isEmpty()) {
            if (totalDurationText != null) totalDurationText.setVisibility(View.GONE);
            return;
        }
        long totalSeconds = 0;
        for (MyWatchModels.RelateFile f : allFiles) {
            Integer play = f.getPlay_long();
            if (play != null && play > 0) totalSeconds += play;
        }
        if (totalSeconds > 0) {
            String durationStr = formatDuration(totalSeconds);
            if (totalDurationText != null) {
                totalDurationText.setText(durationStr);
                totalDurationText.setVisibility(View.VISIBLE);
            }
        } else {
            if (totalDurationText != null) totalDurationText.setVisibility(View.GONE);
        }
    }

    /**
     * Direct selection of the first page, also reached by focus and confirm.
     */
    private void onPage1Click(View v) { // pageGroup1 - 第1页
        pageIndex = 0;
        updatePageTabs();
        showCurrentPage();
    }

    private static void scaleTextOnFocus(TextView textView, View v, boolean hasFocus) {
        if (hasFocus) {
            textView.setScaleX(1.1f);
            textView.setScaleY(1.1f);
        } else {
            textView.setScaleX(1.0f);
            textView.setScaleY(1.0f);
        }
    }

    /**
     * Focusing a group already loads its page. The currentTab check limits this to the files tab.
     */
    private void onPage1Focus(View v, boolean hasFocus) {
        if (hasFocus) {
            pageGroup1.setScaleX(1.1f);
            pageGroup1.setScaleY(1.1f);
            if (currentTab == 0) {
                pageIndex = 0;
                updatePageTabs();
                showCurrentPage();
            }
        } else {
            pageGroup1.setScaleX(1.0f);
            pageGroup1.setScaleY(1.0f);
        }
    }

    private void focusViewMoreDelayed() {
        viewMoreDescription.requestFocus();
    }

    /**
     * Down calls focusFilesList and is consumed even when the list is empty; left is swallowed
     * because this is the first group.
     */
    private boolean onPage1Key(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (tabFiles != null) {
                    tabFiles.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                focusFilesList();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // 移到最左，保持不变
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (pageGroup2 != null && pageGroup2.getVisibility() == View.VISIBLE) {
                    pageGroup2.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                pageIndex = 0; updatePageTabs(); showCurrentPage();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Closes on Back or Menu, then returns focus to the view-more link 100 ms later, matching the
     * close button.
     */
    private boolean onDescriptionDialogKey(Dialog dialog, DialogInterface d, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            dialog.dismiss();
            if (viewMoreDescription != null && viewMoreDescription.getVisibility() == View.VISIBLE) {
                viewMoreDescription.postDelayed(() -> focusViewMoreDelayed(), 100);
            }
            return true;
        }
        return false;
    }

    private void onPage2Click(View v) { // pageGroup2 - 第2页
        pageIndex = 1;
        updatePageTabs();
        showCurrentPage();
    }

    private void onPage2Focus(View v, boolean hasFocus) {
        if (hasFocus) {
            pageGroup2.setScaleX(1.1f);
            pageGroup2.setScaleY(1.1f);
            if (currentTab == 0) {
                pageIndex = 1;
                updatePageTabs();
                showCurrentPage();
            }
        } else {
            pageGroup2.setScaleX(1.0f);
            pageGroup2.setScaleY(1.0f);
        }
    }

    /**
     * Stores and persists the chosen row even when nothing changed, so the tick follows it; the
     * lists reload only when field or direction differ. Picking the current row again does not
     * reload. Focus moves to the files tab 200 ms after the dialog is dismissed.
     */
    private void onSortItemSelected(String[] sortFields, int[] sortAscValues, Dialog dialog, AdapterView parent, View view, int which, long id) {
        String oldSortField = sortField;
        int oldSortAscending = sortAscending;
        
        sortField = sortFields[which];
        sortAscending = sortAscValues[which];
        sortIndex = which;
        saveSortPrefs();
        dialog.dismiss();
        if (!sortField.equals(oldSortField) || sortAscending != oldSortAscending) {
            reloadSortedLists();
        }
        if (tabFiles != null) {
            tabFiles.postDelayed(() -> focusFilesTabAfterSort(), 200);
        }
    }

    /**
     * Middle group: left and right move to neighbouring groups only when visible; confirm reloads
     * page 2.
     */
    private boolean onPage2Key(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (tabFiles != null) {
                    tabFiles.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                focusFilesList();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (pageGroup1 != null && pageGroup1.getVisibility() == View.VISIBLE) {
                    pageGroup1.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (pageGroup3 != null && pageGroup3.getVisibility() == View.VISIBLE) {
                    pageGroup3.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                pageIndex = 1; updatePageTabs(); showCurrentPage();
                return true;
            }
            default:
                return false;
        }
    }

    private void onPage3Click(View v) { // pageGroup3 - 第3页
        pageIndex = 2;
        updatePageTabs();
        showCurrentPage();
    }

    /**
     * Confirm-key path of the sort list, doing the same as onSortItemSelected for the highlighted
     * row. When no row is highlighted (position -1) it returns false and the ListView handles the
     * key.
     */
    private final boolean onSortListKey(ListView listView, String[] sortFields, int[] sortAscValues, Dialog dialog, View v, final int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            int idx = listView.getSelectedItemPosition();
            if (idx >= 0) {
                String oldSortField = sortField;
                int oldSortAscending = sortAscending;
                
                sortField = sortFields[idx];
                sortAscending = sortAscValues[idx];
                sortIndex = idx;
                saveSortPrefs();
                dialog.dismiss();
                if (!sortField.equals(oldSortField) || sortAscending != oldSortAscending) {
                    reloadSortedLists();
                }
                if (tabFiles != null) {
                    tabFiles.postDelayed(() -> focusFilesTabAfterMenu(), 200);
                }
                return true;
            }
        }
        return false;
    }

    private void onPage3Focus(View v, boolean hasFocus) {
        if (hasFocus) {
            pageGroup3.setScaleX(1.1f);
            pageGroup3.setScaleY(1.1f);
            if (currentTab == 0) {
                pageIndex = 2;
                updatePageTabs();
                showCurrentPage();
            }
        } else {
            pageGroup3.setScaleX(1.0f);
            pageGroup3.setScaleY(1.0f);
        }
    }

    /**
     * Last group: left tries group 2, then group 1; right is swallowed.
     */
    private boolean onPage3Key(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (tabFiles != null) {
                    tabFiles.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                focusFilesList();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (pageGroup2 != null && pageGroup2.getVisibility() == View.VISIBLE) {
                    pageGroup2.requestFocus();
                    return true;
                }
                if (pageGroup1 != null && pageGroup1.getVisibility() == View.VISIBLE) {
                    pageGroup1.requestFocus();
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // 移到最右，保持不变
                return true;
            }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                pageIndex = 2; updatePageTabs(); showCurrentPage();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Acts on ACTION_UP of Back, unlike the other dialogs, which close on ACTION_DOWN; focus goes
     * to the files tab 100 ms later.
     */
    private boolean onSortDialogBack(Dialog dialog, DialogInterface d, int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            if (tabFiles != null) {
                tabFiles.postDelayed(() -> focusFilesTabAfterMenu(), 100);
            }
            return true;
        }
        return false;
    }

    /**
     * The list, grid and number adapters of the files tab all end in playFile.
     */
    private void onFileSelected(MyWatchModels.RelateFile file) {
        playFile(file);
    }

    /**
     * Scrolls back to the top so a new page starts at its first item.
     */
    private void refreshFilesLayout() {
        filesRecyclerView.requestLayout();
        filesRecyclerView.scrollToPosition(0);
    }

    private void onFileOpened(MyWatchModels.RelateFile file) {
        playFile(file);
    }

    private void onViewMoreClick(View v) {
        showFullDescription();
    }

    private void onFileAction(MyWatchModels.RelateFile file, int position) {
        playFile(file);
    }

    private void onViewMoreFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            viewMoreDescription.setScaleX(1.05f);
            viewMoreDescription.setScaleY(1.05f);
            viewMoreDescription.setElevation(4f);
        } else {
            viewMoreDescription.setScaleX(1.0f);
            viewMoreDescription.setScaleY(1.0f);
            viewMoreDescription.setElevation(0f);
        }
    }

    /**
     * For related entries file_id holds the detail id; a non-numeric id shows a toast instead of
     * opening a page.
     */
    private void openFileDetail(MyWatchModels.RelateFile file) {
        try {
            int fileId = Integer.parseInt(file.getFile_id());
            Intent intent = new Intent(this, MyWatchDetailActivity.class);
            intent.putExtra("multimedia_id", fileId);
            intent.putExtra("title", file.getFile_name());
            startActivity(intent);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "无法打开该详情", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the link only when the text has at least five lines and the fifth (index 4) is
     * ellipsized, which needs maxLines and ellipsize set on the view. The listeners set here
     * replace those from bindViewMoreListeners.
     */
    private void checkDescriptionEllipsis() {
        if (descriptionValue.getLayout() == null) return;
        boolean needsViewMore = descriptionValue.getLineCount() >= 5 && descriptionValue.getLayout().getEllipsisCount(4) > 0;
        if (needsViewMore) {
            if (viewMoreDescription != null) {
                viewMoreDescription.setVisibility(View.VISIBLE);
                viewMoreDescription.setOnClickListener(v -> onViewMoreClick(v));
                viewMoreDescription.setOnFocusChangeListener((v, hasFocus) -> onViewMoreFocusChange(v, hasFocus));
            }
        } else {
            if (viewMoreDescription != null) {
                viewMoreDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grid click on a related entry, opening its detail page the same way as the list click.
     */
    private void openRelatedDetail(MyWatchModels.RelateFile file) {
        try {
            int fileId = Integer.parseInt(file.getFile_id());
            Intent intent = new Intent(this, MyWatchDetailActivity.class);
            intent.putExtra("multimedia_id", fileId);
            intent.putExtra("title", file.getFile_name());
            startActivity(intent);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "无法打开该详情", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Number-grid click on a related entry; the position is not needed.
     */
    private void openFileDetailAt(MyWatchModels.RelateFile file, int position) {
        try {
            int fileId = Integer.parseInt(file.getFile_id());
            Intent intent = new Intent(this, MyWatchDetailActivity.class);
            intent.putExtra("multimedia_id", fileId);
            intent.putExtra("title", file.getFile_name());
            startActivity(intent);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "无法打开该详情", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Animated 200 ms version of the focus scale, used for the related-person view-more link.
     */
    private static void animateScaleOnFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            view.animate()
                .scaleX(1.05f)
                .scaleY(1.05f)
                .setDuration(200)
                .start();
        } else {
            view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(200)
                .start();
        }
    }

    /**
     * Click on the horizontal relatedAdapter list. Ids of 0 or below are rejected with a toast
     * instead of opening a page.
     */
    private void onRelatedItemClick(MyWatchModels.MyWatchItem item) {
        Log.d(TAG, "点击关联详情: ID=" + item.getId() + ", 标题=" + item.getTitle());
        // 校验ID
        if (item.getId() <= 0) {
            Log.e(TAG, "无效的详情ID: " + item.getId());
            Toast.makeText(this, "无法打开该详情", Toast.LENGTH_SHORT).show();
            return;
        }
        // 启动新的详情页
        Intent intent = new Intent(this, MyWatchDetailActivity.class);
        intent.putExtra("multimedia_id", item.getId());
        intent.putExtra("title", item.getTitle());
        Log.d(TAG, "启动详情页: multimedia_id=" + item.getId());
        startActivity(intent);
    }

    /**
     * Runs after layout (posted by bindDetail) so the line count is real; more than two lines
     * reveals the link that opens showRelatedInfo.
     */
    private void checkRelatedLines() {
        if (relatedPersonValue.getLineCount() > 2) {
            viewMoreRelatedPerson.setVisibility(View.VISIBLE);
            viewMoreRelatedPerson.setOnClickListener(v -> onRelatedInfoClick(v));
            viewMoreRelatedPerson.setOnFocusChangeListener((v, hasFocus) -> animateScaleOnFocus(v, hasFocus));
        } else {
            viewMoreRelatedPerson.setVisibility(View.GONE);
        }
    }

    private void onRelatedInfoClick(View v) {
        showRelatedInfo();
    }

    /**
     * Leaving the first row of the files list goes to page group 1 when shown, otherwise to the
     * files tab.
     */
    private void focusTabContent() {
        // 从列表首行上移时回到页码组或相关文件tab
        if (pageGroupContainer != null && pageGroupContainer.getVisibility() == View.VISIBLE && pageGroup1 != null && pageGroup1.getVisibility() == View.VISIBLE) {
            pageGroup1.requestFocus();
            filesRecyclerView.clearFocus();
        } else if (tabFiles != null && tabFiles.getVisibility() == View.VISIBLE) {
            tabFiles.requestFocus();
            filesRecyclerView.clearFocus();
        }
    }

    private void refreshFilesList() {
        filesRecyclerView.requestLayout();
    }

    /**
     * Consumes UP only on a first-row item, moving focus to the page groups or tab through a post
     * so it runs after the current key dispatch; other rows use normal focus search.
     */
    private boolean onFilesDpadUp(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            View focused = filesRecyclerView.getFocusedChild();
            if (focused != null) {
                RecyclerView.ViewHolder vh = filesRecyclerView.findContainingViewHolder(focused);
                if (vh != null && isFirstRowPosition(vh.getLayoutPosition(), filesRecyclerView)) {
                    v.post(this::focusTabContent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests the detail and the file list together; both answers arrive through apiHandler. The
     * request object is created once and reused.
     */
    private void loadDetailAndFiles() {
        showLoading();
        if (watchApi == null) {
            watchApi = new MyWatchApi(apiHandler, this);
        }
        watchApi.getWatchDetail(multimediaId);
        watchApi.loadRelateFiles(multimediaId, sortField, sortAscending);
        // 延迟到相关详情tab再加载
    }

    /**
     * Target for UP from the related list's first item; when the tab is hidden nothing moves.
     */
    private void focusRelatedTab() {
        if (tabRelatedDetails != null && tabRelatedDetails.getVisibility() == View.VISIBLE) {
            tabRelatedDetails.requestFocus();
            relatedDetailsRecyclerView.clearFocus();
        }
    }

    /**
     * Requests both lists in the new order, even if the related tab was never opened; that reply
     * then sets relatedLoaded. The files reply resets to page 0 through updateFilesPaging.
     */
    private void reloadSortedLists() {
        showLoading();
        if (watchApi == null) {
            watchApi = new MyWatchApi(apiHandler, this);
        }
        watchApi.loadRelateFiles(multimediaId, sortField, sortAscending);
        watchApi.loadRelatedDetails(multimediaId, sortField, sortAscending);
    }

    /**
     * Same as onFilesDpadUp for the related list, returning to the related tab.
     */
    private boolean onRelatedDpadUp(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            View focused = relatedDetailsRecyclerView.getFocusedChild();
            if (focused != null) {
                RecyclerView.ViewHolder vh = relatedDetailsRecyclerView.findContainingViewHolder(focused);
                if (vh != null && isFirstRowPosition(vh.getLayoutPosition(), relatedDetailsRecyclerView)) {
                    v.post(this::focusRelatedTab);
                    return true;
                }
            }
        }
        return false;
    }

    // ========== 排序相关 ==========
    private void loadSortPrefs() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        sortField = prefs.getString(KEY_SORT_FIELD + multimediaId, "file_name");
        sortAscending = prefs.getInt(KEY_SORT_ASC + multimediaId, 1);
        sortIndex = prefs.getInt(KEY_SORT_INDEX + multimediaId, 0);
    }

    private void onTabFilesClick(View v) {
        switchTab(0);
    }

    /**
     * Shared by the option-row buttons: page group 1 comes first whenever it is shown, regardless
     * of tab, otherwise the active tab's list.
     */
    private void onDownKey() {
        // 顶部信息栏下方优先跳转到页码组，否则列表第一项
        if (pageGroupContainer != null && pageGroupContainer.getVisibility() == View.VISIBLE && pageGroup1 != null && pageGroup1.getVisibility() == View.VISIBLE) {
            pageGroup1.requestFocus();
            return;
        }
        if (currentTab == 0) {
            focusFilesList();
        } else if (currentTab == 1) {
            focusRelatedList();
        }
    }

    private void onTabRelatedClick(View v) {
        switchTab(1);
    }

    /**
     * History is saved first, so it is recorded even without watchApi; the watch-time update and
     * visited mark need watchApi, a positive id and a file_id. The playlist is built now, but the
     * player starts only in the fetchPlayHistoryTime callback, with the resume seconds for this
     * pick code.
     */
    private void playFile(MyWatchModels.RelateFile file) {
        // 记录播放历史
        savePlayHistory(file.getFile_id());
        // 更新观看时间
        if (watchApi != null && multimediaId > 0 && file.getFile_id() != null) {
            watchApi.updateWatchTime(multimediaId, file.getFile_id());
            // 标记文件已访问
            watchApi.markFilesVisited(multimediaId, file.getFile_id());
        }
        ApartOfMovie movieItem = new ApartOfMovie();
        movieItem.setFileId(file.getFile_id());
        movieItem.setFileName(file.getFile_name());
        movieItem.setPickCode(file.getPick_code());
        if (file.getFile_size() != null) {
            try {
                movieItem.setFileSize(Long.parseLong(file.getFile_size()));
            } catch (NumberFormatException e) {
                movieItem.setFileSize(0);
            }
        }
        DiskMediaVideoRequest playList = buildPlayList(file.getPick_code());
        watchApi.fetchPlayHistoryTime(file.getPick_code(), (seconds) -> {
            playVideo(movieItem, playList, seconds);
        });
    }

    /**
     * A missing multimedia_id reads as 0 and closes the page at once. bindViews must run before
     * setupRecyclerViews, which uses the views it finds. loadSortPrefs must run before
     * loadDetailAndFiles, whose requests carry sortField and sortAscending.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_watch_detail);
        // 获取参数
        multimediaId = getIntent().getIntExtra("multimedia_id", 0);
        String title = getIntent().getStringExtra("title");
        if (multimediaId == 0) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bindViews();
        setupRecyclerViews();
        // The intent title shows at once; bindDetail replaces it with the server's title.
        if (title != null) {
            navTitle.setText(title);
        }
        // 加载排序偏好
        loadSortPrefs();
        // 加载详情和相关文件
        loadDetailAndFiles();
        scheduleInitialFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销Handler
        if (apiHandler != null) {
            // This drops every message and runnable still queued on apiHandler. Runnables posted
            // through View.post or postDelayed sit in the view's queue and are not removed here.
            apiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Menu opens the bottom sheet from anywhere on the page; other keys go to the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 菜单键弹出底栏菜单
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMoreMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 列表项持有焦点时，首行上移交给列表的按键处理
        int keyCode = event.getKeyCode();
        if (filesRecyclerView != null && filesRecyclerView.hasFocus() && onFilesDpadUp(filesRecyclerView, keyCode, event)) return true;
        if (relatedDetailsRecyclerView != null && relatedDetailsRecyclerView.hasFocus() && onRelatedDpadUp(relatedDetailsRecyclerView, keyCode, event)) return true;
        return super.dispatchKeyEvent(event);
    }

    private void onViewMoreDetailClick(View v) {
        showFullDescription();
    }

    private void onNumberViewClick(View v) {
        setViewMode(2);
    }

    /**
     * Base-class message entry point, routed to the same dispatcher as apiHandler.
     */
    @Override
    public void handleMessage2(Message msg) {
        dispatchMessage(msg);
    }

    private void onListViewClick(View v) {
        setViewMode(0);
    }

    /**
     * The resume position from fetchPlayHistoryTime is passed to the player with the chosen item
     * and the playlist.
     */
    private void playVideo(ApartOfMovie item, DiskMediaVideoRequest playList, int historyPosition) {
        VideoPlayActivity.startWithRequest(this, item, playList, historyPosition);
    }

    private void onSortButtonClick(View v) {
        showSortDialog();
    }

    private void onGridViewClick(View v) {
        setViewMode(1);
    }

    private void onCoverClick(View v) {
        playSelectedFile();
    }

    /**
     * Runs 200 ms after a sort choice, returning focus to the files tab.
     */
    private void focusFilesTabAfterSort() {
        tabFiles.requestFocus();
    }

    private void focusFilesTabAfterMenu() {
        tabFiles.requestFocus();
    }

    /**
     * True until the activity starts finishing.
     */
    @Override
    public boolean isActive() {
        return !isFinishing();
    }
}
