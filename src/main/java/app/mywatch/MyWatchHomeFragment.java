/*
 * Drives a home screen of four horizontal video rows: recently watched, user-built collections,
 * recently added and not yet watched. loadAllSections sends four list requests through MyWatchApi,
 * and each reply comes back as a Message to handleSectionMessage, which turns it into a
 * SectionData and binds that row as soon as it arrives. When the counter pendingRequests reaches
 * zero, the fragment hides the progress bar, decides whether to show the empty layout and places
 * the D-pad focus. Key and focus listeners on each title bar and row item move focus between rows
 * and record the last focused row and position. onPause saves that record to UserSettings as a
 * "section:position" or "section:viewall" string, and onResume or the end of loading turns it back
 * into focus.
 */
package app.mywatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.UserSettings;
import app.ui.MessageHost;
import app.mywatch.request.MyWatchApi;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.androidclient.mywatch.activity.MyWatchDetailActivity;
import com.melverel.box.androidclient.mywatch.activity.MyWatchHomeActivity;
import com.melverel.box.androidclient.mywatch.activity.MyWatchListActivity;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;
import com.melverel.box.video.play.VideoPlayActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mywatch.ui.MyWatchVideoListAdapter;

/**
 * 我的观看首页 Fragment
 *
 * 功能：
 * 1. 异步分别加载4个区块数据
 * 2. 数据到达后立即渲染（回调式，不等全部返回）
 * 3. 焦点处理："查看全部"按钮可聚焦并响应点击
 */
public class MyWatchHomeFragment extends Fragment implements MessageHost {

    /**
     * Used by restoreTitleFocus and saveFocus; the other log calls in this class pass their own
     * literal tag.
     */
    private static final String TAG = "MyWatchHomeFragment";

    
    // ========== 视图 ==========
    
    private ScrollView scrollView;
    /**
     * Parent of the four section layouts; isInFirstSection scans its children in order, and
     * updateEmptyState hides it when every loaded section is empty.
     */
    private LinearLayout sectionsContainer;
    
    // 最近观看
    private LinearLayout sectionRecentWatch;
    private LinearLayout titleBarRecentWatch;
    private TextView titleRecentWatch;
    private android.widget.TextView viewAllRecentWatch;
    private RecyclerView rvRecentWatch;
    private TextView emptyRecentWatch;

    private MyWatchVideoListAdapter adapterRecentWatch;
    
    // 自建合集
    private LinearLayout sectionCollections;
    private LinearLayout titleBarCollections;
    private TextView titleCollections;
    private android.widget.TextView viewAllCollections;
    private RecyclerView rvCollections;
    private TextView emptyCollections;
 
    private MyWatchVideoListAdapter adapterCollections;
    
    // 最近添加
    private LinearLayout sectionRecentAdd;
    private LinearLayout titleBarRecentAdd;
    private TextView titleRecentAdd;
    private android.widget.TextView viewAllRecentAdd;
    private RecyclerView rvRecentAdd;
    private TextView emptyRecentAdd;

    private MyWatchVideoListAdapter adapterRecentAdd;
    
    // 还未看过
    private LinearLayout sectionNotWatched;
    private LinearLayout titleBarNotWatched;
    private TextView titleNotWatched;
    private android.widget.TextView viewAllNotWatched;
    private RecyclerView rvNotWatched;
    private TextView emptyNotWatched;

    private MyWatchVideoListAdapter adapterNotWatched;
    
    // 状态视图
    private ProgressBar progressBar;
    private View errorLayout;
    private TextView errorText;
    private Button retryButton;
    private View emptyLayout;
    
    // ========== 数据与状态 ==========
    
    private MyWatchApi dataLoader;

    /**
     * Keyed by section type; loadAllSections clears it, onSectionLoaded fills one entry per reply
     * that carries a list, and updateEmptyState reads it.
     */
    private Map<String, MyWatchModels.SectionData> sectionDataMap = new HashMap<>();
    /**
     * Set to 4 before the requests go out and decremented once per counted reply; the completion
     * work in onSectionLoaded runs when it drops to zero or below.
     */
    private int pendingRequests = 0;
    /**
     * Set to true only when pendingRequests runs out; no code here sets it back to false, so a
     * retry keeps it true while the new load is in flight.
     */
    private boolean dataLoaded = false; // 跟踪数据是否已加载完成

    /**
     * Written by the row's focus listener, each item's focus listener and the title bar focus
     * listener; saveFocus reads it together with lastFocusedPosition.
     */
    private String lastFocusedSection = null; // 最后聚焦的区域: "recent_watch", "collection", "not_watched", "recent_add"
    /**
     * Holds an adapter position of 0 or more when an item had focus, or -1 when a title bar had
     * focus; saveFocus turns -1 into the "viewall" suffix.
     */
    private int lastFocusedPosition = -1; // 最后聚焦的位置索引（-1表示在viewAll按钮上）
    /**
     * Filled in onResume while data is still loading, then read and cleared by onSectionLoaded
     * once the last reply arrives.
     */
    private String pendingFocusKey = null; // 待恢复的焦点键（用于onResume时恢复）
    
    // ========== MessageHost 实现 ==========
    
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler and handleMessage2 both route to handleSectionMessage, so a reply is treated
            // the same either way.
            MyWatchHomeFragment.this.handleSectionMessage(msg);
            return true;
        }
    });
    
    @Override
    public boolean isActive() {
        // Active only while the fragment is added and has an activity, so hosts that check this
        // skip deliveries after the fragment is detached.
        return isAdded() && getActivity() != null;
    }

    @Override
    public void handleMessage2(Message msg) {
        // Same path as messageHandler, for callers that hand the Message over directly.
        handleSectionMessage(msg);
    }
    
    // ========== 生命周期 ==========
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_watch_home_new, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Order matters: the fields must be bound before the adapters attach to them, and
        // loadAllSections runs last so replies always find adapters and listeners in place.
        bindViews(view);
        setupAdapters();
        setupFocusListeners();
        loadAllSections(); // 首次加载数据
    }
    
    /**
     * 尝试将焦点设置到内容区
     * @return true表示有内容可聚焦，false表示无内容
     */
    public boolean isInFirstSection(View view) {
        // the first section shown is the first visible child of the sections container
        View firstSection = null;
        // Finds the first child of the container that is VISIBLE, skipping sections hidden as
        // GONE; if the container is null or nothing is visible, the method ends with false.
        for (int i = 0; sectionsContainer != null && i < sectionsContainer.getChildCount(); i++) {
            if (sectionsContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                firstSection = sectionsContainer.getChildAt(i);
                break;
            }
        }
        // Walks up from the view's parent. Reaching the first visible section gives true; reaching
        // the container first means the view sits in a later section and gives false.
        for (ViewParent parent = view == null ? null : view.getParent(); firstSection != null && parent != null; parent = parent.getParent()) {
            if (parent == firstSection) {
                return true;
            }
            if (parent == sectionsContainer) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when at least one visible section has attached item views or a visible title
     * bar, checked in row order and stopping at the first hit. The focus target itself is then
     * chosen by focusFallback.
     */
    public boolean tryFocusContent() {
        Log.d("MyWatchHomeFragmentNew", "tryFocusOnContent called, isDataLoaded=" + dataLoaded);
        
        // 滚动到顶部，确保能聚焦到第一个区域
        if (scrollView != null) {
            // Scrolls back to the top so the first visible row is on screen before focus is
            // requested.
            scrollView.scrollTo(0, 0);
        }
        
        boolean hasContent = false;
        
        // 只要可见区域有内容，或者标题是可见的，就认为有内容可聚焦
        
        if (sectionRecentWatch.getVisibility() == View.VISIBLE) {
            if (rvRecentWatch.getChildCount() > 0 || titleBarRecentWatch.getVisibility() == View.VISIBLE) hasContent = true;
        }
        
        if (!hasContent && sectionCollections.getVisibility() == View.VISIBLE) {
            if (rvCollections.getChildCount() > 0 || titleBarCollections.getVisibility() == View.VISIBLE) hasContent = true;
        }
        
        if (!hasContent && sectionRecentAdd.getVisibility() == View.VISIBLE) {
            if (rvRecentAdd.getChildCount() > 0 || titleBarRecentAdd.getVisibility() == View.VISIBLE) hasContent = true;
        }
        
        if (!hasContent && sectionNotWatched.getVisibility() == View.VISIBLE) {
            if (rvNotWatched.getChildCount() > 0 || titleBarNotWatched.getVisibility() == View.VISIBLE) hasContent = true;
        }
        
        // focusFallback picks its own target in the same row order, so the section that set
        // hasContent here is not passed on.
        if (hasContent) {
            // 有内容，设置焦点到具体位置
            focusFallback();
            return true;
        } else {
            // 无内容，返回false
            Log.d("MyWatchHomeFragmentNew", "No content available for focus");
            return false;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the data is usually still loading, so the saved key is parked in
        // pendingFocusKey and applied by onSectionLoaded when all replies are in.
        if (dataLoaded) {
            // 数据已加载，直接恢复焦点
            restoreSavedFocus();
        } else {
            // 数据未加载，保存焦点键等待数据加载完成后恢复
            pendingFocusKey = UserSettings.getInstance().getMyWatchLastFocus();
        }
    }
    
    @Override
    public void onPause() {
        // Persists the last focused row and position before the screen leaves, so the next
        // onResume or data load can restore it.
        super.onPause();
        // 保存当前焦点
        saveFocus();
    }

    
    // ========== 视图绑定 ==========
    
    private void bindViews(View view) {
        // Each cast assumes the layout declares that id with the matching widget type; a mismatch
        // fails with ClassCastException at this point.
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        sectionsContainer = (LinearLayout) view.findViewById(R.id.sections_container);
        
        // 最近观看
        sectionRecentWatch = (LinearLayout) view.findViewById(R.id.section_recent_watch);
        titleBarRecentWatch = (LinearLayout) view.findViewById(R.id.title_bar_recent);
        titleRecentWatch = (TextView) view.findViewById(R.id.tv_title_recent);
        viewAllRecentWatch = (TextView) view.findViewById(R.id.tv_view_all_recent);
        rvRecentWatch = (RecyclerView) view.findViewById(R.id.rv_recent_watch);
        emptyRecentWatch = (TextView) view.findViewById(R.id.tv_empty_recent);
        
        // 自建合集
        sectionCollections = (LinearLayout) view.findViewById(R.id.section_collections);
        titleBarCollections = (LinearLayout) view.findViewById(R.id.title_bar_collections);
        titleCollections = (TextView) view.findViewById(R.id.tv_title_collections);
        viewAllCollections = (TextView) view.findViewById(R.id.tv_view_all_collections);
        rvCollections = (RecyclerView) view.findViewById(R.id.rv_collections);
        emptyCollections = (TextView) view.findViewById(R.id.tv_empty_collections);
        
        // 最近添加
        sectionRecentAdd = (LinearLayout) view.findViewById(R.id.section_recent_add);
        titleBarRecentAdd = (LinearLayout) view.findViewById(R.id.title_bar_recent_add);
        titleRecentAdd = (TextView) view.findViewById(R.id.tv_title_recent_add);
        viewAllRecentAdd = (TextView) view.findViewById(R.id.tv_view_all_recent_add);
        rvRecentAdd = (RecyclerView) view.findViewById(R.id.rv_recent_add);
        emptyRecentAdd = (TextView) view.findViewById(R.id.tv_empty_recent_add);
        
        // 还未看过
        sectionNotWatched = (LinearLayout) view.findViewById(R.id.section_not_watched);
        titleBarNotWatched = (LinearLayout) view.findViewById(R.id.title_bar_not_watched);
        titleNotWatched = (TextView) view.findViewById(R.id.tv_title_not_watched);
        viewAllNotWatched = (TextView) view.findViewById(R.id.tv_view_all_not_watched);
        rvNotWatched = (RecyclerView) view.findViewById(R.id.rv_not_watched);
        emptyNotWatched = (TextView) view.findViewById(R.id.tv_empty_not_watched);
        
        // 状态
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        errorLayout = view.findViewById(R.id.error_layout);
        errorText = (TextView) view.findViewById(R.id.error_text);
        retryButton = (Button) view.findViewById(R.id.retry_button);
        emptyLayout = view.findViewById(R.id.empty_layout);

        // The title bar listeners are set up here because setupTitleBarListeners links each bar to
        // its neighbours, and all of them must already be bound.
        retryButton.setOnClickListener(this::onRetryClick);
        setupTitleBarListeners();
    }
    
    
    // ========== 适配器与焦点 ==========
    
    private void setupAdapters() {
        // 最近观看
        setupRecycler(rvRecentWatch, "recent_watch");
        // The recent-watch adapter is the only one given a section type. Each row gets its own
        // click handler: recent-watch items start playback, while items in the other three rows
        // open the detail screen.
        adapterRecentWatch = new MyWatchVideoListAdapter(getContext());
        adapterRecentWatch.setSectionType("recent_watch");  // 设置区块类型，用于焦点处理
        rvRecentWatch.setAdapter(adapterRecentWatch);
        adapterRecentWatch.setListener(this::onRecentWatchItemClick);
        
        // 自建合集
        setupRecycler(rvCollections, "collection");
        adapterCollections = new MyWatchVideoListAdapter(getContext());
        rvCollections.setAdapter(adapterCollections);
        adapterCollections.setListener(this::onCollectionItemClick);
        
        // 最近添加
        setupRecycler(rvRecentAdd, "recent_add");
        adapterRecentAdd = new MyWatchVideoListAdapter(getContext());
        rvRecentAdd.setAdapter(adapterRecentAdd);
        adapterRecentAdd.setListener(this::onRecentAddItemClick);
        
        // 还未看过
        setupRecycler(rvNotWatched, "not_watched");
        adapterNotWatched = new MyWatchVideoListAdapter(getContext());
        rvNotWatched.setAdapter(adapterNotWatched);
        adapterNotWatched.setListener(this::onNotWatchedItemClick);
    }
    
    /**
     * 配置RecyclerView焦点属性并添加标题样式处理
     */
    private void setupRecycler(RecyclerView rv, String sectionType) {
        // Every row scrolls horizontally. With FOCUS_AFTER_DESCENDANTS the RecyclerView takes
        // focus only when no item takes it, and onSectionFocusChanged then hands that focus on to
        // the first attached item.
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(10);
        rv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The section type captured here tags every focus and key event from this row, so the same
        // key logic serves all four rows.
        rv.setFocusable(true);
        
        // 设置 RecyclerView 的焦点监听，当焦点在内部切换时（即使 child 失焦），也记录当前区域
        rv.setOnFocusChangeListener((v, hasFocus) -> onSectionFocusChanged(sectionType, rv, v, hasFocus));
        
        // 添加子项挂载监听处理标题样式（聚焦时显示完整标题）
        rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            // Listeners are installed each time an item view is attached, because recycled views
            // are reused across positions and the position must be read fresh at event time.
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // item获得焦点时设置标题为选中状态以激活马凯跑马灯
                view.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        // 记录当前聚焦的区域和位置
                        lastFocusedSection = sectionType;
                        // Records the adapter position, not the child index. For example, after
                        // scrolling, the third visible child can be position 7, and 7 is what
                        // saveFocus stores.
                        lastFocusedPosition = rv.getChildAdapterPosition(v);
                    }
                    // Looks up the title inside the item layout; items without that id keep their
                    // default text style.
                    TextView tvTitle = (TextView) v.findViewById(R.id.tv_video_title);
                    if (tvTitle != null) {
                        if (hasFocus) {
                            // 聚焦时：单行显示 + 马凯跑马灯动画
                            tvTitle.setSingleLine(true);
                            tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            // A repeat limit of -1 makes the marquee loop forever, and
                            // setSelected(true) is what starts it scrolling on a single-line
                            // TextView.
                            tvTitle.setMarqueeRepeatLimit(-1);
                            tvTitle.setSelected(true);
                        } else {
                            // 失焦时：双行显示 + 省略号
                            tvTitle.setSelected(false);
                            // Turns the marquee off and returns to at most two lines ending in an
                            // ellipsis.
                            tvTitle.setSingleLine(false);
                            tvTitle.setMaxLines(2);
                            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                });
                
                // 添加按键监听，实现"第一个按左-当前不动，最后一个按右-当前不动，按上-到标题，按下-到下方标题或不切换"
                view.setOnKeyListener((v, keyCode, event) -> {
                    // Only key-down events are handled, so key-up events always fall through to
                    // the default handling.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                    
                    int position = rv.getChildAdapterPosition(v);
                    // With no adapter, count is 0, so the right-key check compares against -1 and
                    // never blocks.
                    int count = rv.getAdapter() != null ? rv.getAdapter().getItemCount() : 0;
                    
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Consuming the key at the row edges keeps focus in place. For
                            // example, with 5 items, LEFT on position 0 and RIGHT on position 4
                            // are both swallowed.
                            if (position == 0) {
                                return true; // 阻止默认行为，焦点不动
                            }
                            break;
                            
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (position == count - 1) {
                                return true; // 阻止默认行为，焦点不动
                            }
                            break;
                            
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // 按上键：焦点移到当前区块标题
                            View titleBar = getTitleBarForSection(sectionType);
                            // Moves focus up to this row's own title bar, but only if that bar is
                            // visible; otherwise the event falls through to default handling.
                            if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                                titleBar.requestFocus();
                                return true;
                            }
                            break;

                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // 按下键：焦点移到下一个区块标题（只向下跳转，不向上）
                            // 如果下方没有区块可以聚焦，则不拦截事件（让默认行为处理）
                            View nextFocus = getNextFocusTarget(sectionType);
                            // getNextFocusTarget returns only the title bar of a visible section
                            // below, so DOWN never moves upward; from the last row it returns null
                            // and the system decides.
                            if (nextFocus != null && nextFocus.getVisibility() == View.VISIBLE) {
                                nextFocus.requestFocus();
                                return true;
                            }
                            // 下方没有可聚焦区块，不拦截事件，让系统默认处理
                            break;
                    }
                    // Returned for every other key and for the edge cases not consumed above,
                    // leaving them to default focus search.
                    return false;
                });
            }
            
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Only the key listener is removed on detach; both listeners are set again on the
                // next attach.
                view.setOnKeyListener(null);
            }
        });
    }

    
    private void setupTitleBarListeners() {
        titleBarRecentWatch.setOnClickListener(this::onRecentWatchClick);
        // Each bar is linked to its neighbour above and below in fixed row order: recent watch has
        // no bar above it and not-watched has none below. Visibility is checked when a key is
        // pressed, not here.
        setupTitleBar(titleBarRecentWatch, null, titleBarCollections, rvRecentWatch);
        titleBarCollections.setOnClickListener(this::onCollectionClick);
        setupTitleBar(titleBarCollections, titleBarRecentWatch, titleBarRecentAdd, rvCollections);
        titleBarRecentAdd.setOnClickListener(this::onRecentAddClick);
        setupTitleBar(titleBarRecentAdd, titleBarCollections, titleBarNotWatched, rvRecentAdd);
        titleBarNotWatched.setOnClickListener(this::onNotWatchedClick);
        setupTitleBar(titleBarNotWatched, titleBarRecentAdd, null, rvNotWatched);
    }
    
    // ========== 数据加载 ==========
    
    /**
     * 开始加载所有区块数据
     */
    private void loadAllSections() {
        // Resets the view to the loading state and creates the API object once, passing
        // messageHandler and this fragment so replies come back to handleSectionMessage.
        showLoading();
        
        if (dataLoader == null) {
            dataLoader = new MyWatchApi(messageHandler, this);
        }
        
        sectionDataMap.clear();
        // Must be set before the requests go out, because each reply decrements it, and the total
        // must match the four calls below.
        pendingRequests = 4;
        
        // 发起4个异步请求
        dataLoader.loadList("recent_watch", 0, 10);
        dataLoader.loadList("collection", 0, 10);
        dataLoader.loadList("recent_add", 0, 10);
        dataLoader.loadList("not_watched", 0, 10);
    }
    
    /**
     * 渲染指定区块数据
     */
    private void bindSection(MyWatchModels.SectionData section) {
        // Unknown type strings fall through the switch without changing any view.
        String type = section.getType();
        List<MyWatchModels.MyWatchItem> items = section.getItems();
        // Both a null list and an empty list count as no items.
        boolean hasItems = items != null && !items.isEmpty();
        
        switch (type) {
            case "recent_watch":
                // A section with no items is hidden as GONE, so focus search and the visibility
                // checks in this class skip it. Its adapter keeps whatever items it had before.
                sectionRecentWatch.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                if (hasItems) {
                    adapterRecentWatch.setItems(items);
                    emptyRecentWatch.setVisibility(View.GONE);
                } else {
                    emptyRecentWatch.setVisibility(View.VISIBLE);
                }
                break;
                
            case "collection":
                sectionCollections.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                if (hasItems) {
                    adapterCollections.setItems(items);
                    emptyCollections.setVisibility(View.GONE);
                } else {
                    emptyCollections.setVisibility(View.VISIBLE);
                }
                break;
                
            case "recent_add":
                sectionRecentAdd.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                if (hasItems) {
                    adapterRecentAdd.setItems(items);
                    emptyRecentAdd.setVisibility(View.GONE);
                } else {
                    emptyRecentAdd.setVisibility(View.VISIBLE);
                }
                break;
                
            case "not_watched":
                sectionNotWatched.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                if (hasItems) {
                    adapterNotWatched.setItems(items);
                    emptyNotWatched.setVisibility(View.GONE);
                } else {
                    emptyNotWatched.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    
    /**
     * 处理网络回调消息
     */
    @SuppressWarnings("unchecked")
    private void handleSectionMessage(Message msg) {
        // Drops replies that arrive after the fragment has been removed, before any view field is
        // touched.
        if (!isAdded()) return;
        String sectionType;
        // Maps each reply code to its section key; any other code is ignored and is not counted
        // against pendingRequests.
        switch (msg.what) {
            case 150000001:
                sectionType = "recent_watch";
                break;
            case 150000002:
                sectionType = "collection";
                break;
            case 150000003:
                sectionType = "recent_add";
                break;
            case 150000004:
                sectionType = "not_watched";
                break;
            default:
                return;
        }
        
        // Only a MyWatchResponse payload reaches onSectionLoaded and is counted; the cast assumes
        // its data is ListData.
        if (msg.obj instanceof MyWatchModels.MyWatchResponse) {
            onSectionLoaded(sectionType, (MyWatchModels.MyWatchResponse<MyWatchModels.ListData>) msg.obj);
        }
    }
    
    /**
     * 单个区块加载完成回调
     */
    private void onSectionLoaded(String sectionType, MyWatchModels.MyWatchResponse<MyWatchModels.ListData> response) {
        // Decremented before the payload is checked, so a reply with no data still counts toward
        // completion.
        pendingRequests--;

        // A reply with no data or a null list leaves that row's views and map entry as they were.
        if (response != null && response.getData() != null) {
            MyWatchModels.ListData listData = response.getData();
            if (listData != null && listData.getList() != null) {
                List<MyWatchModels.MyWatchItem> items = listData.getList();
                
                // 创建区块数据
                MyWatchModels.SectionData sectionData = new MyWatchModels.SectionData();
                sectionData.setType(sectionType);
                sectionData.setItems(items);
                sectionData.setTotalCount(listData.getCount());
                
                // 设置标题
                switch (sectionType) {
                    case "recent_watch":
                        sectionData.setTitle("最近观看");
                        break;
                    case "collection":
                        sectionData.setTitle("自建合集");
                        break;
                    case "recent_add":
                        sectionData.setTitle("最近添加");
                        break;
                    case "not_watched":
                        sectionData.setTitle("还未看过");
                        break;
                }
                
                // A later reply for the same section replaces the earlier entry in the map.
                sectionDataMap.put(sectionType, sectionData);
                bindSection(sectionData);
            }
        }
        
        // 全部完成：隐藏进度条后再更新空状态
        if (pendingRequests <= 0) {
            // 标记数据已加载完成
            dataLoaded = true;
            // By this point all four rows have been bound, so updateEmptyState and the focus code
            // see final visibilities.
            hideProgress();
            updateEmptyState();

            // 数据加载完成，处理待恢复的焦点
            if (pendingFocusKey != null) {
                // restoreSavedFocus reads pendingFocusKey, so it has to run before the field is
                // cleared.
                restoreSavedFocus();
                pendingFocusKey = null;
            } else {
                // 如果没有待恢复的焦点，设置默认焦点
                focusFallback();
            }
        }
    }
    
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
    
    private void updateEmptyState() {
        // 检查是否所有区块都为空
        boolean allEmpty = true;
        // Stops at the first section holding at least one item. If no reply carried a list, the
        // map is empty and allEmpty stays true.
        for (MyWatchModels.SectionData section : sectionDataMap.values()) {
            if (section.getItems() != null && !section.getItems().isEmpty()) {
                allEmpty = false;
                break;
            }
        }
        
        // For example, if all four replies return empty lists, the empty layout is shown, the rows
        // are hidden and focus goes back to the tab.
        if (allEmpty) {
            // 所有区块都为空：显示空状态，并返回焦点到tab
            emptyLayout.setVisibility(View.VISIBLE);
            sectionsContainer.setVisibility(View.GONE);

            // 返回焦点到tab
            Log.d("MyWatchHomeFragmentNew", "All sections empty, returning focus to tab");
            // The cast and tab focus apply only when the host is MyWatchHomeActivity. Posting
            // waits until the visibility changes above have been laid out.
            if (getActivity() instanceof MyWatchHomeActivity) {
                // 延迟执行以确保UI更新完成
                emptyLayout.post(() -> returnFocusToTab());
            }
        } else {
            // 有内容：隐藏空状态，显示列表
            emptyLayout.setVisibility(View.GONE);
            sectionsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only from the posted action, which is queued only after the activity type was
     * checked; getActivity() is read again when it runs.
     */
    private void returnFocusToTab() {
        ((MyWatchHomeActivity) getActivity()).focusCurrentTab();
    }
    
    /**
     * Clears the error and empty layouts so a retry starts from a clean loading state.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }
    
    // ========== 点击事件 ==========

    private void onRetryClick(View view) {
        // Retrying reruns the full four-request load, which also clears the section map and resets
        // the counter.
        loadAllSections();
    }
    
    private void onRecentWatchClick(View view) {
        openList("recent_watch", "最近观看");
    }

    private void onCollectionClick(View view) {
        openList("collection", "自建合集");
    }

    private void onRecentAddClick(View view) {
        openList("recent_add", "最近添加");
    }

    private void onNotWatchedClick(View view) {
        openList("not_watched", "还未看过");
    }

    /**
     * Not-watched, collection and recent-add items open the detail screen, while recent-watch
     * items go through playItem instead.
     */
    private void onNotWatchedItemClick(MyWatchModels.MyWatchItem item) {
        openDetail(item);
    }


    private void onRecentWatchItemClick(MyWatchModels.MyWatchItem item) {
        playItem(item);
    }
    
    private void onCollectionItemClick(MyWatchModels.MyWatchItem item) {
        openDetail(item);
    }
    
    private void onRecentAddItemClick(MyWatchModels.MyWatchItem item) {
        openDetail(item);
    }

    /**
     * 打开详情页
     */
    private void openDetail(MyWatchModels.MyWatchItem item) {
        // Passes the item's id under "multimedia_id" together with its title.
        Intent intent = new Intent(getActivity(), MyWatchDetailActivity.class);
        intent.putExtra("multimedia_id", item.getId());
        intent.putExtra("title", item.getTitle());
        startActivity(intent);
    }

    /**
     * 打开区块的完整列表
     */
    private void openList(String listType, String listTitle) {
        // The list type is the same section key used for requests and focus keys, for example
        // "recent_add".
        Intent intent = new Intent(getActivity(), MyWatchListActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("list_title", listTitle);
        startActivity(intent);
    }

    /**
     * 直接播放条目
     */
    private void playItem(MyWatchModels.MyWatchItem item) {
        // Builds the playback model from the item's file id, name and pick code before asking for
        // the saved playback position.
        if (item == null) {
            return;
        }
        ApartOfMovie movie = new ApartOfMovie();
        movie.setFileId(item.getFile_id());
        movie.setFileName(item.getFile_name());
        movie.setPickCode(item.getPick_code());
        // A null size leaves the field unset; a size that is not numeric, such as "12KB", becomes
        // 0.
        if (item.getFile_size() != null) {
            try {
                movie.setFileSize(Long.parseLong(item.getFile_size()));
            } catch (NumberFormatException e) {
                movie.setFileSize(0L);
            }
        }
        // Lazily creates the API object here too, since an item can be played before
        // loadAllSections has created it.
        if (dataLoader == null) {
            dataLoader = new MyWatchApi(messageHandler, this);
        }
        // 优先使用 multimedia_id，其次使用 id
        int multimediaId = item.getMultimedia_id() != null && item.getMultimedia_id().intValue() > 0
                ? item.getMultimedia_id().intValue() : item.getId() > 0 ? item.getId() : 0;
        // Playback starts in the callback, with the position that fetchPlayHistoryTime returns;
        // the multimedia id is chosen first. For example, multimedia_id 42 gives 42; a null
        // multimedia_id with id 7 gives 7; if both are 0 or less, the result is 0.
        dataLoader.fetchPlayHistoryTime(item.getPick_code(), position -> startPlayback(multimediaId, movie, position));
    }

    private void startPlayback(int multimediaId, ApartOfMovie movie, int position) {
        // With a positive id, the sort order saved by the detail screen for that id is used. For
        // example, id 42 reads "sort_field_42" (default "file_name") and "sort_asc_42" (default
        // 1).
        if (multimediaId > 0) {
            // 使用详情页保存的排序方式
            SharedPreferences prefs = getActivity().getSharedPreferences("MyWatchDetailSortPrefs", Context.MODE_PRIVATE);
            String sortField = prefs.getString("sort_field_" + multimediaId, "file_name");
            int sortAsc = prefs.getInt("sort_asc_" + multimediaId, 1);
            VideoPlayActivity.startWithSeek(getActivity(), movie, multimediaId, position, sortField, sortAsc);
        } else {
            // Without a usable id, playback starts with only the movie and position.
            VideoPlayActivity.startWithRequest(getActivity(), movie, null, position);
        }
    }
    

    // 标题栏焦点与按键监听
    private void setupTitleBar(View titleBar, View titleBarAbove, View titleBarBelow, RecyclerView rv) {
        // Both listeners capture the bar's neighbours and its own row, fixed when
        // setupTitleBarListeners runs.
        titleBar.setOnFocusChangeListener((v, hasFocus) -> onTitleBarFocusChange(titleBar, v, hasFocus));
        
        titleBar.setOnKeyListener((v, keyCode, event) -> onTitleBarKey(titleBar, titleBarAbove, rv, titleBarBelow, v, keyCode, event));
    }
    
    private void onTitleBarFocusChange(View titleBar, View v, boolean hasFocus) {
        // The title bar is matched by identity against the four bound fields; any other view
        // leaves lastFocusedSection unchanged.
        if (hasFocus) {
            // 记录当前聚焦的区域
            if (titleBar == titleBarRecentWatch) {
                lastFocusedSection = "recent_watch";
            } else if (titleBar == titleBarCollections) {
                lastFocusedSection = "collection";
            } else if (titleBar == titleBarRecentAdd) {
                lastFocusedSection = "recent_add";
            } else if (titleBar == titleBarNotWatched) {
                lastFocusedSection = "not_watched";
            }
            // Marks the title bar as focused, so saveFocus stores a "viewall" key.
            lastFocusedPosition = -1; // -1表示在查看全部按钮上
        }
    }
    
    private boolean onTitleBarKey(View titleBar, View titleBarAbove, RecyclerView rv, View titleBarBelow, View v, int keyCode, KeyEvent event) {
        // Key-up events are ignored and passed on, as in the item key listener.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // 按上键：焦点移到上方区块列表的第一个可见item
                View targetRv = getRecyclerForSection(getSectionKeyForView(titleBar));
                // UP from a title bar first targets the nearest visible row above. For example,
                // from the not-watched bar with recent-add hidden and collections visible, the
                // first attached collection item is focused.
                if (targetRv != null && ((ViewGroup) targetRv).getChildCount() > 0) {
                    // Index 0 is the first attached child, which after scrolling may not be
                    // adapter position 0.
                    View lastChild = ((ViewGroup) targetRv).getChildAt(0);
                    if (lastChild != null) {
                        lastChild.requestFocus();
                        return true;
                    }
                    // If the row has children but child 0 is null, the method returns false
                    // without trying the bar above.
                    break;
                }
                // 如果上方无可用内容，检查是否有上方的标题栏
                if (titleBarAbove != null && titleBarAbove.getVisibility() == View.VISIBLE) {
                    // Reached when there is no visible row above, which is always the case for the
                    // recent-watch bar, since getRecyclerForSection returns null for it.
                    titleBarAbove.requestFocus();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 按下键：焦点移到本区块列表的第一个可见item
                if (rv != null && rv.getChildCount() > 0) {
                    // DOWN from a title bar enters this section's own row at its first attached
                    // child.
                    View firstChild = rv.getChildAt(0);
                    if (firstChild != null) {
                        firstChild.requestFocus();
                        return true;
                    }
                }
                // 如果下方无可用内容，检查是否有下方的标题栏
                if (titleBarBelow != null && titleBarBelow.getVisibility() == View.VISIBLE) {
                    // With an empty or missing row, focus skips to the next bar below if it is
                    // visible.
                    titleBarBelow.requestFocus();
                    return true;
                }
                break;

            // Left and right are always consumed, so a title bar never passes focus sideways.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 左右键：不响应
                return true;
        }
        return false;
    }
    
    // 获取标题栏上方最近的可见区块的RecyclerView
    private RecyclerView getRecyclerForSection(String sectionKey) {
        // Scans upward in row order and returns the first visible section's RecyclerView.
        // "recent_watch" and unknown keys get null, and so does a section with nothing visible
        // above it.
        switch (sectionKey) {
            case "collection":
                if (sectionRecentWatch.getVisibility() == View.VISIBLE) return rvRecentWatch;
                break;
            case "not_watched":
                if (sectionRecentAdd.getVisibility() == View.VISIBLE) return rvRecentAdd;
                if (sectionCollections.getVisibility() == View.VISIBLE) return rvCollections;
                if (sectionRecentWatch.getVisibility() == View.VISIBLE) return rvRecentWatch;
                break;
            case "recent_add":
                if (sectionCollections.getVisibility() == View.VISIBLE) return rvCollections;
                if (sectionRecentWatch.getVisibility() == View.VISIBLE) return rvRecentWatch;
                break;
        }
        return null;
    }
    
    // 获取标题栏对应的区块key
    private String getSectionKeyForView(View titleBar) {
        // Called only with the four title bars from setupTitleBar, so it never returns null on
        // that path.
        if (titleBar == titleBarRecentWatch) return "recent_watch";
        if (titleBar == titleBarCollections) return "collection";
        if (titleBar == titleBarRecentAdd) return "recent_add";
        if (titleBar == titleBarNotWatched) return "not_watched";
        return null;
    }

    // 获取区块对应的标题栏
    private View getTitleBarForSection(String sectionType) {
        // Maps a section key to its title bar without checking visibility; callers check
        // visibility themselves.
        switch (sectionType) {
            case "recent_watch": return titleBarRecentWatch;
            case "collection": return titleBarCollections;
            case "recent_add": return titleBarRecentAdd;
            case "not_watched": return titleBarNotWatched;
            default: return null;
        }
    }

    /**
     * 获取下方可用的标题栏（用于按下键跳转）
     * 只向下方查找其他区块，不返回上方区块
     */
    private View getNextFocusTarget(String currentSection) {
        // 只向下方查找区块，不向上跳转
        switch (currentSection) {
            // Returns the nearest visible section's title bar below the given row. For example,
            // from recent_watch with collections hidden and recent_add visible, it returns the
            // recent-add bar.
            case "recent_watch":
                // 从最近观看往下：自建合集 -> 最近添加 -> 还未看过
                if (sectionCollections.getVisibility() == View.VISIBLE) return titleBarCollections;
                if (sectionRecentAdd.getVisibility() == View.VISIBLE) return titleBarRecentAdd;
                if (sectionNotWatched.getVisibility() == View.VISIBLE) return titleBarNotWatched;
                break;
            case "collection":
                // 从自建合集往下：最近添加 -> 还未看过
                if (sectionRecentAdd.getVisibility() == View.VISIBLE) return titleBarRecentAdd;
                if (sectionNotWatched.getVisibility() == View.VISIBLE) return titleBarNotWatched;
                break;
            case "recent_add":
                // 从最近添加往下：还未看过
                if (sectionNotWatched.getVisibility() == View.VISIBLE) return titleBarNotWatched;
                break;
            case "not_watched":
                // 最后一个区块（无下方区块）
                return null;
        }
        return null;
    }

    // ========== 焦点管理 ==========

    /**
     * 恢复保存的焦点
     */
    private void restoreSavedFocus() {
        // 优先使用待恢复的焦点键（onResume 时保存的）
        String focusKey = pendingFocusKey;
        // A key parked during onResume takes priority over the stored value; both come from
        // UserSettings.
        if (focusKey == null) {
            focusKey = UserSettings.getInstance().getMyWatchLastFocus();
        }

        // A null or empty key means nothing was saved, so the default focus order is used.
        if (TextUtils.isEmpty(focusKey)) {
            focusFallback();
            return;
        }

        // A key that does not split into exactly two parts, such as "collection:3:1", returns
        // without moving focus.
        String[] parts = focusKey.split(":");
        if (parts.length != 2) {
            return;
        }

        String sectionType = parts[0];
        String positionStr = parts[1];

        // 如果焦点在"查看全部"按钮上
        if ("viewall".equals(positionStr)) {
            // For example, "recent_add:viewall" focuses the recent-add title bar, provided that
            // section is visible.
            focusSectionTitle(sectionType);
            return;
        }

        // 尝试恢复到具体位置
        try {
            // For example, "collection:3" scrolls the collections row to position 3;
            // "collection:x" fails to parse and falls back to the default focus.
            int position = Integer.parseInt(positionStr);
            scrollToSectionItem(sectionType, position);
        } catch (NumberFormatException e) {
            focusFallback();
        }
    }

    /**
     * 滚动到指定区块的指定item
     */
    private void scrollToSectionItem(String sectionType, int position) {
        // Only a visible section is used as a target; a hidden or unknown section falls back to
        // the default focus.
        RecyclerView targetRv = null;
        switch (sectionType) {
            case "recent_watch":
                if (sectionRecentWatch.getVisibility() == View.VISIBLE) targetRv = rvRecentWatch;
                break;
            case "collection":
                if (sectionCollections.getVisibility() == View.VISIBLE) targetRv = rvCollections;
                break;
            case "recent_add":
                if (sectionRecentAdd.getVisibility() == View.VISIBLE) targetRv = rvRecentAdd;
                break;
            case "not_watched":
                if (sectionNotWatched.getVisibility() == View.VISIBLE) targetRv = rvNotWatched;
                break;
        }

        if (targetRv != null) {
            // Posted so the scroll runs after the pending layout pass for the newly bound items.
            final RecyclerView finalRv = targetRv;
            final int finalPos = position;
            // 使用 post 确保布局完成
            finalRv.post(() -> {
                scrollAndFocus(finalRv, finalPos);
            });
        } else {
            // 区块不存在，使用fallback
            focusFallback();
        }
    }

    /**
     * 滚动并聚焦 item，延迟聚焦以等待布局完成
     */
    private static void scrollAndFocus(RecyclerView rv, int position) {
        // Scrolling first brings the position into view; the delayed focus gives the layout
        // manager time to create that view.
        rv.scrollToPosition(position);
        // 延迟 100ms 再聚焦，给布局足够时间
        rv.postDelayed(() -> {
            focusPosition(rv, position);
        }, 100);
    }

    /**
     * 聚焦到指定 item，找不到时聚焦第一个可见 item
     */
    private static void focusPosition(RecyclerView rv, int position) {
        // findViewByPosition returns null when the position is not laid out, for example when it
        // is beyond the current item count. In that case focus goes to child 0 if the row has any
        // children.
        View target = null;
        if (rv.getLayoutManager() != null) {
            target = rv.getLayoutManager().findViewByPosition(position);
        }
        if (target != null) {
            target.requestFocus();
        } else if (rv.getChildCount() > 0) {
            // 回退到第一个可见 item
            View firstChild = rv.getChildAt(0);
            if (firstChild != null) {
                firstChild.requestFocus();
            }
        }
    }

    /**
     * 聚焦到区块的查看全部按钮
     */
    private void focusSectionTitle(String sectionType) {
        // Only a visible section's title bar is used; otherwise focus falls back to the default
        // order.
        View titleBar = null;
        switch (sectionType) {
            case "recent_watch":
                if (sectionRecentWatch.getVisibility() == View.VISIBLE) titleBar = titleBarRecentWatch;
                break;
            case "collection":
                if (sectionCollections.getVisibility() == View.VISIBLE) titleBar = titleBarCollections;
                break;
            case "recent_add":
                if (sectionRecentAdd.getVisibility() == View.VISIBLE) titleBar = titleBarRecentAdd;
                break;
            case "not_watched":
                if (sectionNotWatched.getVisibility() == View.VISIBLE) titleBar = titleBarNotWatched;
                break;
        }
        
        if (titleBar != null) {
            // 使用 post 确保布局完成后再聚焦
            final View finalTitleBar = titleBar;
            final String finalSectionType = sectionType;
            finalTitleBar.post(() -> {
                restoreTitleFocus(finalTitleBar, finalSectionType);
            });
        } else {
            focusFallback();
        }
    }

    /**
     * 恢复标题栏焦点
     */
    private static void restoreTitleFocus(View titleBar, String sectionType) {
        // Static and given the bar directly, so it uses no fragment state when the posted action
        // runs.
        titleBar.requestFocus();
        Log.d(TAG, "Restored focus to titleBar: " + sectionType);
    }

    /**
     * 默认焦点
     */
    private void focusFallback() {
        // 顺序：最近观看 > 自建合集 > 最近添加 > 还未看过 > 返回Tab
        if (sectionRecentWatch.getVisibility() == View.VISIBLE) {
            // In the recent-watch row, focus goes to the first attached item and falls back to the
            // title bar only when the row has no children.
            if (rvRecentWatch.getChildCount() > 0) {
                View firstChild = rvRecentWatch.getChildAt(0);
                if (firstChild != null) {
                    firstChild.requestFocus();
                    return;
                }
            }
            titleBarRecentWatch.requestFocus();
            return;
        }
        // For the other rows, focus goes to the title bar, not to an item.
        if (sectionCollections.getVisibility() == View.VISIBLE) { 
            titleBarCollections.requestFocus(); 
            return; 
        }
        if (sectionRecentAdd.getVisibility() == View.VISIBLE) { 
            titleBarRecentAdd.requestFocus(); 
            return; 
        }
        if (sectionNotWatched.getVisibility() == View.VISIBLE) { 
            titleBarNotWatched.requestFocus(); 
            return; 
        }
        // 如果都没有内容，返回Tab
        Log.d("MyWatchHomeFragmentNew", "No sections available, returning focus to tab");
        // With all rows hidden, focus returns to the tab only when the host is
        // MyWatchHomeActivity; otherwise focus is left where it is.
        if (getActivity() instanceof MyWatchHomeActivity) {
            ((MyWatchHomeActivity) getActivity()).focusCurrentTab();
        }
    }

    /**
     * 保存焦点
     */
    private void saveFocus() {
        // Nothing is saved until some row or title bar has had focus. For example, section
        // "collection" at position 2 saves "collection:2", and position -1 saves
        // "collection:viewall"; positions below -1 are not saved.
        if (lastFocusedSection != null) {
            String focusKey;
            if (lastFocusedPosition == -1) {
                focusKey = lastFocusedSection + ":viewall";
            } else if (lastFocusedPosition >= 0) {
                focusKey = lastFocusedSection + ":" + lastFocusedPosition;
            } else {
                return;
            }
            UserSettings.getInstance().setMyWatchLastFocus(focusKey);
            Log.d(TAG, "Saving focus: " + focusKey);
        }
    }

    /**
     * Walks every ancestor up the parent chain, so nesting at any depth counts.
     */
    private boolean isDescendantOf(View view, ViewGroup parent) {
        if (view == null || parent == null) return false;
        ViewParent p = view.getParent();
        while (p != null) {
            if (p == parent) return true;
            p = p.getParent();
        }
        return false;
    }

    /**
     * 检查焦点是否属于当前区域
     */
    public boolean containsFocus(View focusedChild) {
        // Checks only the first visible section in row order. For example, while recent watch is
        // visible, focus inside the collections row gives false.
        if (focusedChild == null) return false;
        if (sectionRecentWatch.getVisibility() == View.VISIBLE) return isDescendantOf(focusedChild, sectionRecentWatch);
        if (sectionCollections.getVisibility() == View.VISIBLE) return isDescendantOf(focusedChild, sectionCollections);
        if (sectionRecentAdd.getVisibility() == View.VISIBLE) return isDescendantOf(focusedChild, sectionRecentAdd);
        if (sectionNotWatched.getVisibility() == View.VISIBLE) return isDescendantOf(focusedChild, sectionNotWatched);
        return false;
    }


    /**
     * 设置焦点监听器
     */
    private void setupFocusListeners() {
        // item 位置的记录在 setupRecycler 中通过 item 的焦点监听实现
        bindSectionFocus(rvRecentWatch, titleBarRecentWatch);
        bindSectionFocus(rvCollections, titleBarCollections);
        bindSectionFocus(rvRecentAdd, titleBarRecentAdd);
        bindSectionFocus(rvNotWatched, titleBarNotWatched);


        // 根视图获得焦点时恢复记录的焦点位置
        View contentFrame = getView();
        // When getView() returns null, no focus redirect is installed.
        if (contentFrame != null) {
            // The root view is made focusable so it can receive focus as a whole, and the listener
            // below redirects that focus into a row.
            contentFrame.setFocusable(true);
            contentFrame.setFocusableInTouchMode(true);
            contentFrame.setOnFocusChangeListener((v, hasFocus) -> {
                onViewFocusChange(contentFrame, v, hasFocus);
            });
        }
    }

    // 空实现，不做任何处理
    private void bindSectionFocus(RecyclerView rv, LinearLayout titleBar) {}
    
    /**
     * View 焦点变化回调
     */
    private void onViewFocusChange(View contentFrame, View v, boolean hasFocus) {
        // The 100 ms delay lets the root finish taking focus and any pending layout run before
        // focus moves into a row.
        if (hasFocus) {
            // 延迟 100ms 后恢复焦点
            contentFrame.postDelayed(() -> {
                restorePendingFocus();
            }, 100);
        }
    }

    // 焦点恢复逻辑：数据已加载则恢复保存的焦点，否则使用默认焦点
    private void restorePendingFocus() {
        // Before loading finishes, the saved key is not used, because the target rows may still be
        // hidden.
        if (dataLoaded) {
            restoreSavedFocus();
        } else {
            focusFallback();
        }
    }

    // 处理焦点变化（记录当前区域）
    private void onSectionFocusChanged(String sectionType, RecyclerView rv, View v, boolean hasFocus) {
        // Records the row whenever the RecyclerView itself gains focus, not only one of its items;
        // lastFocusedPosition is left as it was.
        if (hasFocus) {
            lastFocusedSection = sectionType;
            // 若当前没有子 View 持有焦点，聚焦第一个子 View，防止焦点丢失
            if (rv.getFocusedChild() == null && rv.getChildCount() > 0) {
                 // Passes the RecyclerView's own focus on to child 0, so the row does not end up
                 // focused with no item highlighted.
                 View first = rv.getChildAt(0);
                 if (first != null) first.requestFocus();
            }
        }
    }
}
