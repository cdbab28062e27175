/*
 * Shows four watch-history sections in a vertical RecyclerView, each holding a horizontal item
 * row, and steers D-pad focus across them. loadData asks MyWatchApi for all four lists. Replies
 * arrive as Messages, through handler or handleMessage2, and both routes lead to
 * handleMessageResult. Replies are collected in sectionDataMap until the fourth one, when
 * refreshSections orders them and hands them to MyWatchSectionAdapter. Focus is stored in
 * UserSettings on pause as a "type:position" or "type:viewall" key and replayed after loading or
 * on resume. Item clicks start playback or open the detail and list screens.
 */
package app.mywatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.androidclient.mywatch.activity.MyWatchDetailActivity;
import com.melverel.box.androidclient.mywatch.activity.MyWatchHomeActivity;
import com.melverel.box.androidclient.mywatch.activity.MyWatchListActivity;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels.ListData;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels.MyWatchResponse;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels.SectionData;
import com.melverel.box.video.play.VideoPlayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.MessageHost;

import mywatch.ui.MyWatchSectionAdapter;

import app.mywatch.request.MyWatchApi;

import app.settings.UserSettings;

@Deprecated
public class MyWatchHomeFragment2 extends Fragment
        implements MessageHost {

    /**
     * showLoading, showContent and showEmpty each make one of progressBar, emptyLayout or
     * sectionsRecyclerView visible and hide the others; errorLayout is hidden in all three.
     */
    private ProgressBar progressBar;
    private View errorLayout;
    private TextView errorText;
    private Button retryButton;
    private View emptyLayout;

    private MyWatchSectionAdapter sectionAdapter;
    /**
     * Created lazily by loadData, reportItemViewed or openWatchItem, whichever runs first, and
     * bound to handler and this fragment so that its replies come back here.
     */
    private app.mywatch.request.MyWatchApi presenter;

    /**
     * Package-private so that SectionFocusTask can look up section view holders by adapter
     * position.
     */
    RecyclerView sectionsRecyclerView;


    // 数据存储（用于分批加载）
    private Map<String, MyWatchModels.SectionData> sectionDataMap = new HashMap<>();
    /**
     * Counts replies received since the last loadData, including null or empty ones; reaching 4
     * triggers refreshSections.
     */
    private int loadedCount = 0;

    // 焦点相关
    private boolean dataLoaded = false;
    /**
     * Focus key read in onResume while data is still loading; restoreSavedFocus prefers it over
     * the stored key, and refreshSections clears it after use.
     */
    private String pendingFocus = null;

    /**
     * Bound to the Looper of the thread that constructs the fragment; every message goes to
     * handleMessageResult and is reported as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleMessageResult(msg);
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_watch_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: setupRecycler uses the views found by bindViews, and loadData immediately
        // calls showLoading on them.
        bindViews(view);
        setupRecycler();
        setupFocusListener();
        loadData();
    }


    /**
     * MessageHost entry point, routed to the same handling as messages delivered through handler.
     */
    @Override
    public void handleMessage2(Message msg) {
        handleMessageResult(msg);
    }

    /**
     * True only while the fragment is added and attached to an Activity.
     */
    @Override
    public boolean isActive() {
        return isAdded() && getActivity() != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Drops queued API replies so that none is handled after the views are gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the key that onResume, restoreFocus and refreshSections later read back.
        saveFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the sections are already shown, the saved key is replayed at once; otherwise it is
        // kept in pendingFocus for refreshSections to apply when the lists arrive.
        if (dataLoaded) {
            restoreSavedFocus();
        } else {
            pendingFocus = UserSettings.getInstance().getMyWatchLastFocus();
        }
    }

    // ========== 视图初始化 ==========

    private void bindViews(View view) {
        sectionsRecyclerView = view.findViewById(R.id.sections_recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        errorLayout = view.findViewById(R.id.error_layout);
        errorText = view.findViewById(R.id.error_text);
        retryButton = view.findViewById(R.id.retry_button);
        emptyLayout = view.findViewById(R.id.empty_layout);

        // Retry reruns the whole four-list load from scratch.
        retryButton.setOnClickListener(this::onRetryClick);
    }

    private void setupRecycler() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        sectionsRecyclerView.setLayoutManager(layoutManager);

        sectionAdapter = new MyWatchSectionAdapter(getContext());
        sectionsRecyclerView.setAdapter(sectionAdapter);

        // 设置item点击监听
        sectionAdapter.setItemListener((item, type) -> onItemClick(item, type));

        // 设置查看全部监听
        sectionAdapter.setSectionListener((type, title) -> openSectionList(type, title));

        // RecyclerView优化配置
        sectionsRecyclerView.setHasFixedSize(false);
        // Keeps up to four detached section views cached, matching the four section types built in
        // refreshSections.
        sectionsRecyclerView.setItemViewCacheSize(4);
        // 按键事件拦截
        setupKeyListener();
    }

    private void setupFocusListener() {
        // 监听fragment的焦点状态
        View root = this.getView();
        // getView() can be null, and then no focus listener is installed.
        if (root != null) {
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            // When the root view itself gains focus, focus is pushed into the sections through
            // onSectionFocusChanged.
            root.setOnFocusChangeListener((view, hasFocus) -> onSectionFocusChanged(view, hasFocus));
        }
    }

    private void onSectionFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && sectionsRecyclerView != null) {
            // The focus move is posted 100 ms later instead of being made inside the focus-change
            // callback; restoreFocus then picks the saved item or the first recent-watch item.
            sectionsRecyclerView.postDelayed(() -> restoreFocus(), 100);
        }
    }

    // ========== 事件处理 ==========

    private void onRetryClick(View v) {
        loadData();
    }

    private void onItemClick(MyWatchModels.MyWatchItem item, String type) {
        // Recent-watch items start playback directly; items from every other section open the
        // detail screen with their id and title.
        if ("recent_watch".equals(type)) {
            openWatchItem(item);
        } else {
            Intent intent = new Intent(getActivity(), MyWatchDetailActivity.class);
            intent.putExtra("multimedia_id", item.getId());
            intent.putExtra("title", item.getTitle());
            startActivity(intent);
        }
    }

    // 查看全部：跳转到列表页
    private void openSectionList(String listType, String title) {
        Intent intent = new Intent(getActivity(), MyWatchListActivity.class);
        // The list type is the same section type string that prefixes the saved focus keys.
        intent.putExtra("list_type", listType);
        intent.putExtra("list_title", title);
        startActivity(intent);
    }

    // ========== 焦点处理 ==========

    /**
     * 焦点管理 - 只聚焦到四个平片的第一个视频
     */
    private void setupKeyListener() {
        if (sectionsRecyclerView == null) return;
        // Only key-down events that have a focused descendant are handled; returning false lets
        // the default focus search run.
        sectionsRecyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                View focusedView = v.findFocus();
                if (focusedView == null) return false;
                // 上下键跳转
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up/down moves by a whole section. For example, DOWN with focus in section 1
                    // targets section 2, while DOWN in section 3 of 4 gives 4, which fails the
                    // bound check and falls through to default handling.
                    int currentSection = getSectionIndex(focusedView);
                    if (currentSection == -1) return false;
                    int targetSection = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ? currentSection + 1 : currentSection - 1;
                    if (targetSection >= 0 && targetSection < sectionAdapter.getItemCount()) {
                        // The actual move happens later in SectionFocusTask, so the key is
                        // consumed now even if the target section is not laid out yet.
                        focusItem(targetSection);
                        return true;
                    }
                    return false;
                }
                // 左右键行首/行尾
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Left/right is consumed only at the ends of a section's item row, where it
                    // switches tabs.
                    return handleSectionKey(focusedView, keyCode);
                }
                return false;
            }
        });
        // 子项优先获取焦点，列表本身不获取焦点
        sectionsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // With FOCUS_AFTER_DESCENDANTS and focusable set to false, focus goes to section children
        // rather than to the vertical list itself.
        sectionsRecyclerView.setFocusable(false);
    }
    /**
     * 聚焦到 Section 的头部（空提示/标题栏）
     */
    final void focusSectionHeader(View sectionView, int sectionIndex) {
        // 1. 优先聚焦空提示文字（如有且可见）
        TextView emptyHint = sectionView.findViewById(R.id.tv_empty_hint);
        // Fallback when a section has no item to focus: the empty hint first, then the title bar,
        // each tried only if visible. If neither accepts focus, focus stays where it was. The
        // method is package-private so that ItemFocusTask and SectionFocusTask can call it.
        if (emptyHint != null && emptyHint.getVisibility() == View.VISIBLE) {
            if (emptyHint.requestFocus()) {
                Log.d("MyWatchHomeFragment", "Focused on empty hint in section " + sectionIndex);
                return;
            }
        }
        // 2. 再聚焦标题栏按钮
        View titleBar = sectionView.findViewById(R.id.title_bar);
        if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
            if (titleBar.requestFocus()) {
                Log.d("MyWatchHomeFragment", "Focused on title bar in section " + sectionIndex);
            }
        }
    }

    private void focusItem(int sectionIndex) {
        // Posted 100 ms later; if the target section has no view holder by then, SectionFocusTask
        // does nothing.
        sectionsRecyclerView.postDelayed(new SectionFocusTask(this, sectionIndex), 100);
    }

    /**
     * 行首/行尾按左右键时交给Activity翻页
     */
    private boolean handleSectionKey(View focusedView, int keyCode) {
        if (focusedView == null) return false;
        // 找到所在的item RecyclerView
        ViewParent parent = focusedView.getParent();
        // Walks up from the focused view to the nearest enclosing list with id rv_section_items.
        // Other RecyclerViews are passed over, and focus outside any item row, such as on a title
        // bar, is left to default handling.
        while (parent != null) {
            if (parent instanceof RecyclerView) {
                RecyclerView itemRecyclerView = (RecyclerView) parent;
                // 检查是否为section内的item列表
                if (itemRecyclerView.getId() == R.id.rv_section_items) {
                    return handleHorizontalEdge(itemRecyclerView, focusedView, keyCode);
                }
            }
            parent = parent.getParent();
        }
        return false;
    }

    private boolean openNextPage() {
        // Tab switching works only when the host is MyWatchHomeActivity; in any other Activity the
        // key is not consumed.
        if (getActivity() instanceof MyWatchHomeActivity) {
            ((MyWatchHomeActivity) getActivity()).selectNextTab();
            return true;
        }
        return false;
    }

    private boolean openPreviousPage() {
        // Same host check as openNextPage, but selects the previous tab.
        if (getActivity() instanceof MyWatchHomeActivity) {
            ((MyWatchHomeActivity) getActivity()).selectPreviousTab();
            return true;
        }
        return false;
    }
    /**
     * 从输入焦点view向上查找到其所属的section view，再获取其位置
     */
    private int getSectionIndex(View view) {
        if (view == null || sectionsRecyclerView == null) return -1;
        // 查找sectionsRecyclerView的直接子view
        View sectionView = null;
        ViewParent parent = view.getParent();
        while (parent != null) {
            // The section view is the ancestor whose parent is sectionsRecyclerView. Because the
            // walk starts at the view's parent, a section view passed in directly is not matched
            // and yields -1.
            if (parent.getParent() == sectionsRecyclerView) {
                sectionView = (View) parent;
                break;
            }
            parent = parent.getParent();
        }
        if (sectionView != null) {
            // This can still be NO_POSITION (-1) for a section view that RecyclerView is removing.
            return sectionsRecyclerView.getChildAdapterPosition(sectionView);
        }
        return -1;
    }

    /**
     * 尝试让第一个section的第一个item聚焦
     */
    private void focusFirstRecentWatch() {
        // 确保 RecyclerView 和 Adapter 已初始化
        if (sectionsRecyclerView == null || sectionAdapter == null) {
            return;
        }

        // 确保第一项是 "recent_watch"
        int targetSectionIndex = 0;

        // 滚动到顶部并聚焦
        sectionsRecyclerView.scrollToPosition(targetSectionIndex);

        // 延迟执行聚焦操作，等待滚动完成
        sectionsRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the top twice, once immediately and again 200 ms later, then waits
                // another 100 ms before asking the adapter to focus, so focus is requested about
                // 300 ms after the call.
                Log.d("MyWatchHomeFragment", "focusFirstRecentWatch: Requesting focus on recent watch section");

                // 滚动到顶部
                sectionsRecyclerView.scrollToPosition(targetSectionIndex);

                // 再次延迟，确保在滚动后聚焦
                sectionsRecyclerView.postDelayed(new Runnable() {
                    // Targets item 0 of the section whose type is recent_watch.
                    @Override
                    public void run() {
                        // 让 SectionAdapter 处理实际的 item 聚焦
                        sectionAdapter.focusSectionItem("recent_watch", 0);
                    }
                }, 100);
            }
        }, 200);
    }

    public void focusOnContent() {
        // Public entry for the host to move focus into the page. It ignores any saved key and
        // targets the first recent-watch item, without checking dataLoaded.
        Log.d("MyWatchHomeFragment", "focusOnContent called, isDataLoaded=" + dataLoaded);
        if (sectionsRecyclerView != null) {
            sectionsRecyclerView.scrollToPosition(0);
        }
        Log.d("MyWatchHomeFragment", "focusOnContent: Always focusing on first recent watch item");
        focusFirstRecentWatch();
    }

    /**
     * 焦点恢复 - 恢复到保存的项
     */
    private void restoreFocus() {
        // A saved key is replayed only once data is loaded; in every other case focus goes to the
        // first recent-watch item. restoreSavedFocus still checks pendingFocus before the stored
        // key.
        if (dataLoaded) {
            String saved = UserSettings.getInstance().getMyWatchLastFocus();
            if (TextUtils.isEmpty(saved)) {
                Log.d("MyWatchHomeFragment", "No saved focus, focusing on recent watch");
                focusFirstRecentWatch();
            } else {
                Log.d("MyWatchHomeFragment", "Restoring saved focus: " + saved);
                restoreSavedFocus();
            }
        } else {
            Log.d("MyWatchHomeFragment", "Data not loaded, focusing on recent watch");
            focusFirstRecentWatch();
        }
    }

    /**
     * 焦点保存 - 保存当前焦点
     */
    private void saveFocus() {
        if (sectionsRecyclerView == null || sectionAdapter == null) {
            return;
        }

        // 遍历查找当前获得焦点的item
        for (int i = 0; i < sectionsRecyclerView.getChildCount(); i++) {
            // Scans only the attached section views. The first one whose title bar or row item
            // holds focus wins, and if none holds focus the previously stored key is left
            // unchanged.
            View sectionView = sectionsRecyclerView.getChildAt(i);
            int sectionIndex = sectionsRecyclerView.getChildAdapterPosition(sectionView);

            if (sectionIndex >= 0) {
                SectionData sectionData = sectionAdapter.getSection(sectionIndex);
                if (sectionData != null) {
                    // 先检查标题栏(title_bar)是否有焦点
                    View titleBar = sectionView.findViewById(R.id.title_bar);
                    if (titleBar != null && titleBar.hasFocus()) {
                        // 保存"查看全部"按钮的焦点
                        String focusKey = sectionData.getType() + ":viewall";
                        // For example, focus on the collection title bar stores
                        // "collection:viewall".
                        UserSettings.getInstance().setMyWatchLastFocus(focusKey);
                        Log.d("MyWatchHomeFragment", "Saved focus on viewall button: " + focusKey);
                        return;
                    }

                    // 检查rv_section_items中的子项是否有焦点
                    RecyclerView sectionItems = sectionView.findViewById(R.id.rv_section_items);
                    if (sectionItems != null) {
                        for (int j = 0; j < sectionItems.getChildCount(); j++) {
                            View itemView = sectionItems.getChildAt(j);
                            if (itemView != null && itemView.hasFocus()) {
                                int itemPosition = sectionItems.getChildAdapterPosition(itemView);
                                if (itemPosition >= 0) {
                                    // Stores the adapter position within the row, so the third
                                    // item of recent_add gives "recent_add:2", the format
                                    // restoreSavedFocus parses back.
                                    String focusKey = sectionData.getType() + ":" + itemPosition;
                                    UserSettings.getInstance().setMyWatchLastFocus(focusKey);
                                    Log.d("MyWatchHomeFragment", "Saved focus: " + focusKey);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    // ========== 数据获取与处理 ==========

    private void loadData() {
        showLoading();

        if (presenter == null) {
            presenter = new app.mywatch.request.MyWatchApi(
                    handler,
                    this
            );
        }

        // Resetting both values before the request lets refreshSections fire again after four new
        // replies; without the reset, a retry would refresh after its first reply because
        // loadedCount would already be 4 or more.
        sectionDataMap.clear();
        loadedCount = 0;
        presenter.loadHomeLists();
    }

    private void handleMessageResult(Message msg) {
        // Replies that arrive while isAdded() is false are dropped.
        if (!isAdded()) return;

        String type;
        // Each of the four list reply codes names one section type; any other code returns without
        // touching loadedCount.
        switch (msg.what) {
            case 150000001:
                type = "recent_watch";
                break;
            case 150000002:
                type = "collection";
                break;
            case 150000003:
                type = "recent_add";
                break;
            case 150000004:
                type = "not_watched";
                break;
            default:
                return;
        }

        // A reply whose obj is not a MyWatchResponse is dropped without being counted toward
        // loadedCount.
        if (msg.obj instanceof MyWatchResponse) {
            @SuppressWarnings("unchecked")
            MyWatchResponse<ListData> response = (MyWatchResponse<ListData>) msg.obj;
            handleSectionResponse(type, response);
        }
    }

    private void handleSectionResponse(String type, MyWatchResponse<ListData> response) {
        // Counted before the null checks, so a null reply or one without data still counts toward
        // the four needed. Its section is left out of sectionDataMap, and refreshSections fills
        // that slot with an empty placeholder.
        loadedCount++;

        if (response != null && response.getData() != null) {
            SectionData sectionData = new SectionData();
            sectionData.setType(type);

            // 设置标题
            switch (type) {
                case "recent_watch":
                    sectionData.setTitle(getString(R.string.recent_watch));
                    break;
                case "collection":
                    sectionData.setTitle(getString(R.string.self_collection));
                    break;
                case "recent_add":
                    sectionData.setTitle(getString(R.string.recent_add));
                    break;
                case "not_watched":
                    sectionData.setTitle(getString(R.string.not_watched));
                    break;
            }

            // 设置数据
            ListData listData = response.getData();
            if (listData != null && listData.getList() != null) {
                sectionData.setItems(listData.getList());
                sectionData.setTotalCount(listData.getCount());
                Log.d("MyWatchHomeFragment",
                        "Type: " + type + ", Items: " + listData.getList().size() + ", Total: " + listData.getCount());
            } else {
                // A reply that has data but no list still yields a section, with no items and a
                // total of 0.
                sectionData.setItems(new ArrayList<>());
                sectionData.setTotalCount(0);
            }

            // A second reply for the same type replaces the first one but still increments
            // loadedCount.
            sectionDataMap.put(type, sectionData);
        }

        // 最后一个接口返回后，更新UI
        if (loadedCount >= 4) {
            // The >= comparison means every reply after the fourth refreshes the page again.
            refreshSections();
        }
    }

    private void refreshSections() {
        if (getActivity() == null || !isAdded()) return;

        // Posted to the UI thread because it changes view visibility and the adapter contents.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<SectionData> orderedSections = new ArrayList<>();
                // Sections are shown in this fixed order whatever the reply order. A type with no
                // stored section gets a placeholder using the same title strings as
                // handleSectionResponse.
                String[] types = {"recent_watch", "collection", "recent_add", "not_watched"};
                String[] titleList = {
                        getString(R.string.recent_watch),
                        getString(R.string.self_collection),
                        getString(R.string.recent_add),
                        getString(R.string.not_watched)
                };

                int totalItems = 0;

                for (int i = 0; i < types.length; i++) {
                    String type = types[i];
                    SectionData data = sectionDataMap.get(type);

                    if (data == null) {
                        data = new SectionData();
                        data.setType(type);
                        data.setTitle(titleList[i]);
                        data.setItems(new ArrayList<>());
                        data.setTotalCount(0);
                    }

                    if (data.getItems() != null) {
                        totalItems += data.getItems().size();
                    }

                    orderedSections.add(data);
                }

                // The empty layout appears only when all four sections together hold zero items;
                // counts of 0+0+3+0 still show content with three empty sections.
                if (totalItems == 0) {
                    showEmpty();
                    // dataLoaded is set in both branches, so onResume stops deferring focus either
                    // way.
                    dataLoaded = true;
                } else {
                    showContent();
                    // 设置数据到Adapter
                    sectionAdapter.setSections(orderedSections);
                    dataLoaded = true;

                    // 恢复焦点
                    if (pendingFocus != null) {
                        // 如果有挂起的焦点信息，恢复到之前的位置
                        restoreSavedFocus();
                        // Cleared after restoreSavedFocus has read it; that method has already
                        // captured type and position in its posted runnable, so clearing here does
                        // not affect the restore.
                        pendingFocus = null;
                    } else {
                        // 没有保存的焦点信息时聚焦到第一个视频，否则恢复
                        if (TextUtils.isEmpty(UserSettings.getInstance().getMyWatchLastFocus())) {
                            focusFirstRecentWatch();
                        } else {
                            restoreSavedFocus();
                        }
                    }
                }
            }
        });
    }

    private void restoreSavedFocus() {
        // pendingFocus takes priority over the stored key when both exist.
        String focusInfo = pendingFocus;
        if (focusInfo == null) {
            focusInfo = UserSettings.getInstance().getMyWatchLastFocus();
        }

        if (TextUtils.isEmpty(focusInfo)) {
            focusFirstRecentWatch();
            return;
        }

        // 解析保存的焦点信息
        String[] parts = focusInfo.split(":");
        // For example, "collection:3" gives type collection and index 3, and "recent_add:viewall"
        // gives position -1. A key with no colon, or with more than one, falls back to the first
        // recent-watch item.
        if (parts.length != 2) {
            focusFirstRecentWatch();
            return;
        }

        String type = parts[0];
        boolean isViewAll = "viewall".equals(parts[1]);
        int index = 0;
        if (!isViewAll) {
            try {
                // A non-numeric suffix such as "x" also falls back to the first recent-watch item.
                index = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                focusFirstRecentWatch();
                return;
            }
        }
        // viewall keys reach the adapter as position -1; item keys pass their parsed index
        // unchanged.
        int position = isViewAll ? -1 : index;

        // Posted 100 ms later so that sections set just before by refreshSections get a layout
        // pass first.
        sectionsRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("MyWatchHomeFragment", "Restoring focus: type=" + type +
                        ", position=" + position + ", isViewAll=" + isViewAll);

                // 调用 SectionAdapter 的方法来聚焦
                sectionAdapter.focusSectionItem(type, position);
            }
        }, 100);
    }

    private void reportItemViewed(MyWatchModels.MyWatchItem item) {
        if (item == null) return;
        // Only items with a positive id and a non-null file id are reported; all others are
        // skipped silently.
        if (item.getId() > 0 && item.getFile_id() != null) {
            if (presenter == null) {
                presenter = new MyWatchApi(handler, this);
            }
            presenter.markFilesVisited(item.getId(), item.getFile_id());
        }
    }

    private void openWatchItem(MyWatchModels.MyWatchItem item) {
        if (item == null) {
            return;
        }

        // 构建ApartOfMovie对象
        ApartOfMovie apartOfMovie = new ApartOfMovie();
        apartOfMovie.setFileId(item.getFile_id());
        apartOfMovie.setFileName(item.getFile_name());
        apartOfMovie.setPickCode(item.getPick_code());

        // An unparsable size becomes 0; a null size leaves setFileSize uncalled.
        if (item.getFile_size() != null) {
            try {
                apartOfMovie.setFileSize(Long.parseLong(item.getFile_size()));
            } catch (NumberFormatException e) {
                apartOfMovie.setFileSize(0L);
            }
        }

        // The visit is reported before the play-history lookup is requested.
        reportItemViewed(item);

        if (presenter == null) {
            presenter = new MyWatchApi(handler, this);
        }

        // Prefers multimedia_id, then id, else 0. For example, a null multimedia_id with id 42
        // gives 42, and both missing or non-positive gives 0, which playMovie sends to
        // startWithRequest.
        final int multimediaId = (item.getMultimedia_id() != null && item.getMultimedia_id() > 0) ?
                item.getMultimedia_id() :
                (item.getId() > 0 ? item.getId() : 0);

        // Playback starts only from this callback, using the resume offset in seconds that
        // MyWatchApi supplies for the pick code.
        presenter.fetchPlayHistoryTime(
                item.getPick_code(),
                playSeconds -> playMovie(multimediaId, apartOfMovie, playSeconds)
        );
    }

    private void playMovie(int multimediaId, ApartOfMovie apartOfMovie, int playSeconds) {
        // With a positive multimedia id, the sort field and direction stored for that id in
        // MyWatchDetailSortPrefs are passed along, defaulting to file_name and 1.
        if (multimediaId > 0) {
            android.content.SharedPreferences prefs = getActivity().getSharedPreferences("MyWatchDetailSortPrefs", android.content.Context.MODE_PRIVATE);
            String sortBy = prefs.getString("sort_field_" + multimediaId, "file_name");
            int sortOrder = prefs.getInt("sort_asc_" + multimediaId, 1);
            VideoPlayActivity.startWithSeek(getActivity(), apartOfMovie, multimediaId, playSeconds, sortBy, sortOrder);
        } else {
            VideoPlayActivity.startWithRequest(getActivity(), apartOfMovie, null, playSeconds);
        }
    }

    // ========== UI状态管理 ==========

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        sectionsRecyclerView.setVisibility(View.GONE);
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        sectionsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        sectionsRecyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private boolean handleHorizontalEdge(RecyclerView list, View focusedView, int keyCode) {
        if (list.getLayoutManager() == null) return false;
        // Position of the focused view within its row; NO_POSITION, as for an item being removed,
        // leaves the key to default handling.
        int position = list.getChildAdapterPosition(focusedView);
        if (position == RecyclerView.NO_POSITION) return false;
        // A row with no adapter gives itemCount 0, so RIGHT could match only position -1, which
        // was already rejected.
        int itemCount = list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
        // For a row of 5 items, LEFT on position 0 goes to the previous tab and RIGHT on position
        // 4 to the next; every other position uses default focus movement.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
            return openPreviousPage();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position == itemCount - 1) {
            return openNextPage();
        }
        return false;
    }

    /**
     * 判断指定view（通常为焦点view）是否属于第一个section
     */
    public boolean isInFirstSection(View view) {
        if (view == null || sectionsRecyclerView == null || sectionsRecyclerView.getChildCount() == 0) return false;
        // 第一个section即sectionsRecyclerView的第一个子view
        View firstItem = sectionsRecyclerView.getChildAt(0);
        // Compares against child 0 of the vertical list, which is the first section on screen and
        // not necessarily adapter position 0 after scrolling.
        if (firstItem == null) return false;
        ViewParent parent = view.getParent();
        // Walks up until it meets that child or the list itself; since the view's own identity is
        // never checked, passing the section view itself returns false.
        while (parent != null) {
            if (parent == firstItem) {
                return true;
            }
            if (parent == sectionsRecyclerView) {
                return false;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
