/*
 * Hosts a DiskFileFragment that lists remote files, and adds a path title, a horizontal shortcut
 * row, a hidden-mode indicator and an options popup around it. The fragment reports each directory
 * change back through onResult, which sets the title and decides whether the directory counts as
 * root. The shortcut row is shown only at root, and the list's D-pad up target is pointed at the
 * row or at the search button to match. Sort, filter, view-mode and folder-first choices from the
 * popup are kept in fields, saved to preferences or the server, and applied by reloading the
 * fragment with them. Hidden mode is read and switched through UserBusiness on worker threads, and
 * each resulting view change is posted back to the UI thread.
 */
package com.melverel.box.androidclient.disk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.fragment.DiskFileFragment;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.view.UnifiedFileOptionsPopup;
import com.melverel.box.base.json.JsonResult;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.diskfile.ShortcutItem;
import com.melverel.box.diskfile.ShortcutLoader;

import app.files2.SortOrder;

import java.util.List;

import app.ui.BaseActivity;

import app.dialog.SecurityKeyDialog;

import org.json.JSONObject;

import app.util2.SpanUtil;
import app.util2.ActivityNavigator;
import app.user.UserBusiness;
import app.shortcut.ShortcutAdapter;
import callback.ResultCallback;
import callbacks.ResultListener;
import disk.action.PlayIntentExtras;
import disk.service.FileListService;
import app.log.AppLog;

/**
 * Implements ResultListener so the fragment can push path titles, folder-first state and server
 * sort info into this activity's fields.
 */
public class DiskFileActivity extends BaseActivity implements ResultListener {

    @BindView(R.id.path)
    TextView pathTv;
    
    @BindView(R.id.shortcut_recycler_view)
    RecyclerView shortcutRecyclerView;
    
    /**
     * Visible only while hidden mode is on. When this view is missing, startHiddenModeCheck does
     * not query the server at all.
     */
    @BindView(R.id.hidden_mode_indicator)
    TextView hiddenModeIndicator;
    
    private ShortcutAdapter shortcutAdapter;
    /**
     * showShortcuts reads this when the asynchronous shortcut load finishes, so the row's
     * visibility follows whatever directory onResult reported last.
     */
    private boolean isRootDirectory = true; // Default to true, updated whenever the directory changes

    /**
     * Found in onCreate from the layout's fragment container. Almost every handler reads it, and
     * most of them check it for null first.
     */
    DiskFileFragment fragment;
    private SortOrder helper;
    /**
     * Created on the first showOptionsPopup call and reused after that. Until then it is null, so
     * the hidden-mode and folder-first updates have no popup to sync.
     */
    private UnifiedFileOptionsPopup optionsPopup;
    /**
     * Index into the seven-entry sort tables used by onSortChanged and onSortInfoChanged.
     * onSortInfoChanged stores it even when it falls outside 0..6.
     */
    private int sortOption = 0;
    private String defaultFolderId = "0";
    /**
     * The defaults file_name with order 1 match option 0 in the sort tables. Both values are
     * passed to every reloadWithSort call.
     */
    private String sortField = "file_name";
    private int sortOrder = 1;
    /**
     * Loaded from the unified_file_options preferences in onCreate. It is changed by the popup and
     * by the fragment, and it is sent to the server as fc_mix 0 when true, 1 when false.
     */
    private boolean folderTopEnabled = false;

    /**
     * 尝试从服务器获取加密文件隐藏状态并更新UI
     */
    private void queryHiddenModeState() {
        // Makes a blocking network call, so it is only started from the worker thread in
        // startHiddenModeCheck.
        try {
            JSONObject response = new UserBusiness().getUserSettings("show");
            // Nothing changes unless the response has state true and a data object. If either is
            // missing, the indicator keeps its state from the layout.
            if (response != null && response.optBoolean("state", false)) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    int show = data.optInt("show", 0);
                    // Only show == 1 turns the mode on. A missing show field reads as 0, so it
                    // counts as off.
                    final boolean isHiddenEnabled = (show == 1);
                    final int finalShow = show;
                    
                    // The result is applied on the UI thread, because views may only be touched
                    // from the thread that created them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyHiddenModeIndicator(isHiddenEnabled, finalShow);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure is only logged. The indicator, the preference and the popup stay as they
            // were.
            AppLog.error("DiskFileActivity", "initHiddenModeIndicator error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 根据加密文件显示状态更新指示器
     */
    private void applyHiddenModeIndicator(boolean isHiddenEnabled, int show) {
        // Besides the indicator, this stores the state under hidden_mode_enabled in the same
        // preference file that holds folder_top_enabled.
        hiddenModeIndicator.setVisibility(isHiddenEnabled ? View.VISIBLE : View.GONE);
        
        // 同时更新 SharedPreference 和内部状态
        getSharedPreferences("unified_file_options", MODE_PRIVATE)
                .edit()
                .putBoolean("hidden_mode_enabled", isHiddenEnabled)
                .apply();

        // The popup exists only after the menu has been opened once. Before that, only the view
        // and the preference are updated.
        if (optionsPopup != null) {
            optionsPopup.setHiddenModeEnabled(isHiddenEnabled);
        }
        
        AppLog.debug("DiskFileActivity", 
                "initHiddenModeIndicator: show=" + show + ", isHiddenModeEnabled=" + isHiddenEnabled);
    }

    /**
     * Entry point for other screens. Any playback extras are copied onto the intent before it is
     * launched.
     */
    public static void start(Context context, PlayIntentExtras extras) {
        Intent intent = new Intent(context, DiskFileActivity.class);
        if (extras != null) {
            extras.applyTo(intent);
        }
        // Starting an activity from a non-Activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android rejects the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Initialize ShortcutRecyclerView with adapter and event handling
     */
    private void initShortcuts() {
        // Runs after setContentView and view binding. If the view is missing, shortcutAdapter
        // stays null, and showShortcuts later returns early without showing anything.
        if (shortcutRecyclerView == null) {
            AppLog.error("DiskFileActivity", "shortcutRecyclerView is null!");
            return;
        }
        
        // The row scrolls horizontally, in normal left-to-right order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shortcutRecyclerView.setLayoutManager(layoutManager);

        // Initialize shortcut adapter
        shortcutAdapter = new ShortcutAdapter(this);
        // Every item click goes to onShortcutClick, which opens the shortcut as a directory in the
        // fragment.
        shortcutAdapter.setListener(new ShortcutAdapter.Listener() {
            @Override
            public void onItemClick(ShortcutItem item) {
                onShortcutClick(item);
            }
        });

        shortcutRecyclerView.setAdapter(shortcutAdapter);
        
        // Configure RecyclerView for TV navigation
        shortcutRecyclerView.setFocusable(true);
        // FOCUS_AFTER_DESCENDANTS lets D-pad focus land on a shortcut item first. The RecyclerView
        // itself takes focus only when no item can.
        shortcutRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        shortcutRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppLog.debug("DiskFileActivity", "ShortcutRecyclerView onFocusChange: hasFocus=" + hasFocus);
            }
        });
        
        AppLog.debug("DiskFileActivity", "ShortcutRecyclerView initialized, focusable=" + shortcutRecyclerView.isFocusable());
    }

    /**
     * Load shortcuts
     */
    private void loadShortcuts() {
        AppLog.debug("DiskFileActivity", "loadShortcuts: Starting to load shortcuts, isRootDirectory=" + isRootDirectory);
        AppLog.debug("DiskFileActivity", "loadShortcuts: shortcutRecyclerView=" + shortcutRecyclerView + ", shortcutAdapter=" + shortcutAdapter);
        // The callback can arrive before or after the first onResult. Either way, showShortcuts
        // decides visibility from the isRootDirectory value current at that moment.
        ShortcutLoader.loadDefault(new ShortcutLoader.Callback() {
            @Override
            public void onLoaded(List<ShortcutItem> shortcuts) {
                AppLog.debug("DiskFileActivity", "onShortcutListLoaded: Received " + (shortcuts != null ? shortcuts.size() : 0) + " shortcuts");
                
                // A null or empty list hides the row and leaves the adapter's items untouched.
                if (shortcuts != null && !shortcuts.isEmpty()) {
                    AppLog.debug("DiskFileActivity", "Shortcuts received, updating adapter");
                    for (ShortcutItem shortcut : shortcuts) {
                        AppLog.debug("DiskFileActivity", "Shortcut: " + shortcut.getName() + " (ID: " + shortcut.getId() + ")");
                    }
                    // Will set visibility based on isRootDirectory when shown
                    showShortcuts(shortcuts);
                } else {
                    AppLog.debug("DiskFileActivity", "No shortcuts available or empty list");
                    // No shortcuts to show
                    if (shortcutRecyclerView != null) {
                        shortcutRecyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // On a load error the row is hidden but the adapter keeps whatever items it had,
                // so a later onResult at root can still show them.
                AppLog.error("DiskFileActivity", "Failed to load shortcuts: " + error);
                // Hide shortcut area on error
                if (shortcutRecyclerView != null) {
                    shortcutRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Show shortcut list
     */
    private void showShortcuts(List<ShortcutItem> shortcuts) {
        // shortcuts is non-null here, because loadShortcuts only calls this after checking that
        // the list is non-null and non-empty.
        AppLog.debug("DiskFileActivity", "showShortcuts: Showing " + shortcuts.size() + " shortcuts, isRootDirectory=" + isRootDirectory);
        
        if (shortcutAdapter == null) {
            AppLog.error("DiskFileActivity", "shortcutAdapter is null!");
            return;
        }
        
        if (shortcutRecyclerView == null) {
            AppLog.error("DiskFileActivity", "shortcutRecyclerView is null!");
            return;
        }
        
        // Items are stored even outside root. onResult later tests getItemCount to show the row
        // when the user returns to root.
        shortcutAdapter.setItems(shortcuts);
        
        // Show or hide based on root directory
        AppLog.debug("DiskFileActivity", "Setting visibility: isRootDirectory=" + isRootDirectory + ", shortcuts.size()=" + shortcuts.size());
        // The row is visible only at root. The file list's up-focus target follows the row: the
        // row when it is visible, the search button otherwise, so D-pad up never aims at a hidden
        // view.
        if (shortcutRecyclerView != null && !shortcuts.isEmpty()) {
            if (isRootDirectory) {
                shortcutRecyclerView.setVisibility(View.VISIBLE);
                AppLog.debug("DiskFileActivity", "Shortcut RecyclerView set to VISIBLE - in root directory");
                // Set focus relationship: when shortcuts are shown, focus from ListView should go to shortcuts
                if (fragment != null && fragment.getFileListView() != null) {
                    fragment.getFileListView().setNextFocusUpId(R.id.shortcut_recycler_view);
                    AppLog.debug("DiskFileActivity", "Set ListView nextFocusUpId to shortcut_recycler_view");
                }
            } else {
                shortcutRecyclerView.setVisibility(View.GONE);
                AppLog.debug("DiskFileActivity", "Shortcut RecyclerView set to GONE - not in root directory");
                // Reset focus relationship: when shortcuts are hidden, focus from ListView should go to top buttons
                if (fragment != null && fragment.getFileListView() != null) {
                    fragment.getFileListView().setNextFocusUpId(R.id.top_opt_search);
                    AppLog.debug("DiskFileActivity", "Set ListView nextFocusUpId to top_opt_search");
                }
            }
        } else {
            shortcutRecyclerView.setVisibility(View.GONE);
            AppLog.debug("DiskFileActivity", "Shortcut RecyclerView set to GONE - no shortcuts or view is null");
            // Reset focus relationship
            if (fragment != null && fragment.getFileListView() != null) {
                fragment.getFileListView().setNextFocusUpId(R.id.top_opt_search);
                AppLog.debug("DiskFileActivity", "Set ListView nextFocusUpId to top_opt_search (no shortcuts)");
            }
        }
    }

    /**
     * 点击快捷入口后跳到目录
     */
    private void onShortcutClick(ShortcutItem shortcut) {
        AppLog.debug("DiskFileActivity", "onShortcutClick: " + shortcut.getName() + " (ID: " + shortcut.getId() + ")");
        // Without a fragment there is nothing to navigate, so the click is only logged.
        if (fragment != null) {
            String categoryId = shortcut.getId();
            // The shortcut id serves as both the file id and the category id of a synthetic folder
            // entry of type 0. enterDir then handles it like a folder the user clicked.
            if (!TextUtils.isEmpty(categoryId)) {
                try {
                    // 创建 RemoteFile 对象来模拟文件夹点击
                    RemoteFile fakeFile = new RemoteFile();
                    fakeFile.setFileId(categoryId);
                    fakeFile.setCategoryId(categoryId);
                    fakeFile.setFileName(shortcut.getName());
                    fakeFile.setType(0); // 0表示文件夹
                    
                    AppLog.debug("DiskFileActivity", "Calling enterDir with fileId=" + fakeFile.getFileId() + 
                            ", categoryId=" + fakeFile.getCategoryId() + 
                            ", fileName=" + fakeFile.getFileName() + 
                            ", type=" + fakeFile.getType());
                    
                    // 打开文件夹
                    fragment.enterDir(fakeFile, categoryId, null, null);
                    AppLog.debug("DiskFileActivity", "Successfully called enterDir for folder: " + shortcut.getName());
                } catch (Exception e) {
                    AppLog.error("DiskFileActivity", "Error entering folder: " + e.getMessage(), e);
                    // Any exception thrown by enterDir is caught here, so a bad shortcut shows a
                    // short toast instead of closing the screen.
                    Toast.makeText(this, "进入文件夹失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "无效的快捷入口", Toast.LENGTH_SHORT).show();
            }
        } else {
            AppLog.error("DiskFileActivity", "Fragment or item is null - fragment=" + fragment + ", item=" + shortcut);
        }
    }

    /**
     * Hide sort button permanently - now in unified options popup
     */
    private void hideSortButton() {
        // Called on every directory change, so the sort button stays gone in every directory.
        View sortButton = findViewById(R.id.top_opt_sort);
        if (sortButton != null) {
            sortButton.setVisibility(View.GONE);
            AppLog.debug("DiskFileActivity", "Sort button permanently hidden - now in unified options popup");
        }
    }
    // --- BaseActivity Overrides ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restartIfRecreated returns false, onCreate stops before the layout is set, and none
        // of the setup below runs.
        if (!restartIfRecreated(savedInstanceState)) {
            return;
        }
        setContentView(R.layout.file_main2);
        
        // Initialize fragment first
        fragment = (DiskFileFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Registers this activity for path, sort and folder-first callbacks before any shortcut or
        // hidden-mode work starts.
        fragment.setResultListener(this);
        
        // Set default values
        isRootDirectory = true; // Set initial value
        AppLog.debug("DiskFileActivity", "onCreate: Setting initial isRootDirectory = true");
        
        // 初始化 isFolderTopEnabled 从 SharedPreferences
        SharedPreferences prefs = getSharedPreferences("unified_file_options", MODE_PRIVATE);
        // Defaults to false when the preference has never been written.
        folderTopEnabled = prefs.getBoolean("folder_top_enabled", false);
        AppLog.debug("DiskFileActivity", "onCreate: initialized isFolderTopEnabled from SharedPreferences = " + folderTopEnabled);
        
        helper = new SortOrder(this);
        
        // Initialize shortcut functionality
        initShortcuts();
        // Runs after initShortcuts, so the adapter already exists when the loader's callback
        // reaches showShortcuts.
        loadShortcuts();
        
        // Refresh the display icon once the content view has been laid out
        View contentView = findViewById(android.R.id.content);
        contentView.post(this::updateDisplayListIcon);
        
        // Clicking the hidden mode indicator turns hidden mode off
        if (hiddenModeIndicator != null) {
            // Tapping the indicator takes the same path as turning hidden mode off from the popup.
            hiddenModeIndicator.setOnClickListener(this::onHiddenIndicatorClick);
        }
        
        // Check hidden file mode from server
        startHiddenModeCheck();
    }
    
    /**
     * Handle clicking on hidden mode indicator - exit hidden mode
     */
    private void onHiddenIndicatorClick(View v) {
        disableHiddenMode();
    }

    /**
     * Disable hidden mode (close unified file mode)
     */
    private void disableHiddenMode() {
        // The switch is a network call, so it runs on a new thread. The outcome is handled on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Turning the mode off sends no password.
                JsonResult result = new UserBusiness().switchHiddenMode(false, null);
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the indicator and the popup are updated, and the list reloads
                        // with the current sort so it shows the new mode's contents.
                        if (result != null && result.isSuccessful()) {
                            Toast.makeText(DiskFileActivity.this, "已隐藏加密文件", Toast.LENGTH_SHORT).show();
                            
                            if (hiddenModeIndicator != null) {
                                hiddenModeIndicator.setVisibility(View.GONE);
                            }
                            
                            if (optionsPopup != null) {
                                optionsPopup.setHiddenModeEnabled(false);
                            }
                            
                            if (fragment != null) {
                                fragment.reloadWithSort(sortField, sortOrder, folderTopEnabled);
                            }
                        } else {
                            // A null result, for example when no response came back, falls back to
                            // a fixed failure message.
                            String msg = result != null ? result.getError() : "关闭失败";
                            Toast.makeText(DiskFileActivity.this, msg, Toast.LENGTH_SHORT).show();
                            AppLog.error("DiskFileActivity", "关闭隐藏模式失败: " + msg);
                        }
                    }
                });
            }
        }).start();
    }
    
    /**
     * Start hidden mode check - get current hidden file display state
     */
    private void startHiddenModeCheck() {
        // Without an indicator there is nothing to update, so the query is skipped.
        if (hiddenModeIndicator == null) return;
        
        new Thread(() -> queryHiddenModeState()).start();
    }
    
    /**
     * Update the display list icon based on current view mode
     */
    private void updateDisplayListIcon() {
        // Shows the grid selector when the fragment is in grid mode and the list selector
        // otherwise. It is called from onCreate after layout, from onResume and from setViewMode.
        ImageView iconView = (ImageView) findViewById(R.id.top_opt_displaylist);
        if (iconView != null && fragment != null) {
            if (fragment.isGridMode()) {
                iconView.setImageResource(R.drawable.selector_detail_grid);
            } else {
                iconView.setImageResource(R.drawable.selector_detail_list);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh the icon when returning to the activity
        updateDisplayListIcon();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back key first. Only when it returns false does the default back
        // handling run.
        if (!fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_opt_search:
                onSearchClick();
                break;
            case R.id.top_opt_menu:
                onMenuClick();
                break;
            case R.id.top_opt_displaylist:
                onDisplayListClick();
                break;
        }
    }

    @OnClick(R.id.top_opt_search)
    public void onSearchClick() {
        // When the fragment has a current directory id, the search screen receives it. Otherwise
        // the search screen opens without one.
        if (fragment != null && !TextUtils.isEmpty(fragment.getCurrentCid())) {
            ActivityNavigator.startActivityWithCid(this, DiskFileSearchActivity.class, fragment.getCurrentCid());
        } else {
            ActivityNavigator.startActivity(this, DiskFileSearchActivity.class);
        }
    }

    @OnClick(R.id.top_opt_menu)
    public void onMenuClick() {
        showOptionsPopup();
    }

    @OnClick(R.id.top_opt_displaylist)
    public void onDisplayListClick() {
        if (fragment != null) {
            // Flips the fragment between grid and list mode, then reads the mode back so the icon
            // matches the state the fragment actually ended up in.
            fragment.setGridMode(!fragment.isGridMode(), true);
            // Update the icon to reflect the new state
            ImageView iconView = (ImageView) findViewById(R.id.top_opt_displaylist);
            if (iconView != null) {
                if (fragment.isGridMode()) {
                    iconView.setImageResource(R.drawable.selector_detail_grid);
                } else {
                    iconView.setImageResource(R.drawable.selector_detail_list);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 遥控器菜单键
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            showOptionsPopup();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switch to list mode, or to grid mode when listMode is false
     */
    private void setViewMode(boolean listMode) {
        if (fragment != null) {
            // listMode true means grid mode off. Choosing the mode that is already shown keeps it
            // and only refreshes the icon.
            fragment.setGridMode(!listMode, true);
            // Update the icon to reflect the new state
            updateDisplayListIcon();
        }
    }

    /**
     * Show unified options popup window with all file options
     */
    protected void showOptionsPopup() {
        // The listener is attached once, when the popup is first created. Each callback reads the
        // activity's fields at the time it fires, not at creation.
        if (optionsPopup == null) {
            optionsPopup = new UnifiedFileOptionsPopup(this);
            optionsPopup.setListener(new UnifiedFileOptionsPopup.FileOptionsListener() {
                @Override
                public void onFilterChanged(FileCategory category) {
                    AppLog.debug("DiskFileActivity", "Filter type changed: " + category);
                    
                    if (fragment != null) {
                        // The filter goes straight to the fragment, and the popup closes after
                        // every filter choice.
                        fragment.setFilterCategory(category);
                    }
                    
                    optionsPopup.dismiss();
                }
                
                @Override
                public void onHiddenModeChanged(boolean enabled) {
                    // Turning the mode on needs a security key through the dialog first. Turning
                    // it off happens at once.
                    if (enabled) {
                        // Show password dialog for hidden mode
                        showPasswordDialog();
                    } else {
                        // Disable hidden mode
                        disableHiddenMode();
                    }
                }
                
                @Override
                public void onSortChanged(int sortOption) {
                    AppLog.debug("DiskFileActivity", "Sort option changed: " + sortOption);
                    // Stored before the range check, so an out-of-range option is still kept in
                    // sortOption.
                    DiskFileActivity.this.sortOption = sortOption;
                    
                    // Determine if we're viewing starred files, recycle bin, or normal files
                    boolean isStarredDir = fragment != null && fragment.isStarredDir();
                    boolean isRecycleBin = fragment != null && fragment.isRecycleBin();
                    
                    // 获取当前sort option并映射到正确的API字段和排序方向
                    String[] sortFields;
                    if (isStarredDir) {
                        // Entries come in pairs: 0 and 1 name, 2 and 3 size, 4 and 5 time, and 6
                        // custom order.
                        sortFields = new String[]{ "file_name", "file_name", "file_size", "file_size", "star_time", "star_time", "custom_order" };
                    } else if (isRecycleBin) {
                        sortFields = new String[]{ "file_name", "file_name", "file_size", "file_size", "dtime", "dtime", "custom_order" };
                    } else {
                        sortFields = new String[]{ "file_name", "file_name", "file_size", "file_size", "user_ptime", "user_ptime", "custom_order" };
                    }
                    
                    // Parallel to sortFields. For example, option 4 in the starred list gives
                    // star_time with order 0, option 5 gives star_time with order 1, and option 6
                    // gives custom_order with order 0.
                    int[] sortOrders = new int[]{ 1, 0, 1, 0, 0, 1, 0 };
                    
                    // An option outside 0..6 leaves the field and order unchanged and skips both
                    // the save and the reload, but the popup still closes and the toast still
                    // shows.
                    if (sortOption >= 0 && sortOption < sortFields.length) {
                        sortField = sortFields[sortOption];
                        sortOrder = sortOrders[sortOption];
                        
                        // Save sort preference based on context
                        if (isStarredDir) {
                            // Starred and recycle-bin sorts are stored only on the device, under
                            // their own keys. showOptionsPopup reads these keys back.
                            getSharedPreferences("DiskFileSortPrefs", MODE_PRIVATE)
                                    .edit()
                                    .putInt("sort_option_starred", sortOption)
                                    .putString("sort_field_starred", sortField).putInt("sort_asc_starred", sortOrder)
                                    .apply();
                        } else if (isRecycleBin) {
                            getSharedPreferences("DiskFileSortPrefs", MODE_PRIVATE)
                                    .edit()
                                    .putInt("sort_option_recycle_bin", sortOption)
                                    .putString("sort_field_recycle_bin", sortField).putInt("sort_asc_recycle_bin", sortOrder)
                                    .apply();
                        } else if (fragment != null && fragment.getCurrentCid() != null) {
                            // an ordinary folder keeps its sort on the server (fc_mix 0 is folders first)
                            FileListService.saveSortAsync(fragment.getCurrentCid(), sortField, sortOrder,
                                    folderTopEnabled ? 0 : 1, null, new ResultCallback());
                        }
                        
                        // Reloads with the new field and order, and keeps the current folder-first
                        // setting.
                        if (fragment != null) {
                            // Pass folder top setting along with sorting parameters
                            fragment.reloadWithSort(sortField, sortOrder, folderTopEnabled);
                        }
                    }
                    
                    optionsPopup.dismiss();
                    // This toast appears on every sort choice, including out-of-range options and
                    // starred or recycle-bin choices that were only saved locally.
                    Toast.makeText(DiskFileActivity.this, R.string.file_sort_sync_success, Toast.LENGTH_SHORT).show();
                }
                
                @Override
                public void onViewModeChanged(boolean isListMode) {
                    // Sets the chosen mode; choosing the mode already shown keeps it.
                    setViewMode(isListMode);
                    AppLog.debug("DiskFileActivity", "View mode changed: " + (isListMode ? "List" : "Grid"));
                }
                
                @Override
                public void onFolderTopChanged(boolean enabled) {
                    // The new value is kept in the field and saved in the preference, so the next
                    // onCreate reads it back.
                    AppLog.debug("DiskFileActivity", "Folder top changed: " + enabled);
                    
                    // 更新Activity级别的状态
                    folderTopEnabled = enabled;
                    
                    // 保存到 SharedPreferences
                    getSharedPreferences("unified_file_options", MODE_PRIVATE)
                            .edit()
                            .putBoolean("folder_top_enabled", enabled)
                            .apply();
                    AppLog.debug("DiskFileActivity", "onFolderTopChanged: saved to SharedPreferences, enabled=" + enabled);
                    
                    // Reloads with the sort already in effect, so only the folder-first behavior
                    // changes.
                    if (fragment != null) {
                        // 使用完整的排序参数重新加载文件列表
                        fragment.reloadWithSort(sortField, sortOrder, folderTopEnabled);
                    }
                    
                    optionsPopup.dismiss();
                    String message = enabled ? getString(R.string.file_sort_folder_top_turn_on) : getString(R.string.file_sort_folder_top_turn_off);
                    Toast.makeText(DiskFileActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        // While the popup is already showing, another menu press does nothing.
        if (!optionsPopup.isPopupShowing()) {
            // The popup receives the list mode as the inverse of the fragment's grid mode.
            optionsPopup.setListMode(!fragment.isGridMode());
            
            // 根据当前目录获取正确的排序选项
            boolean isStarredDir = fragment != null && fragment.isStarredDir();
            boolean isRecycleBin = fragment != null && fragment.isRecycleBin();
            
            // Starred and recycle-bin views restore their own saved option with its field and
            // order, defaulting to 4 (time field, order 0), so a reload keeps the list's sort.
            // Other folders keep the in-memory value last set by onSortChanged or
            // onSortInfoChanged.
            SharedPreferences sorts = getSharedPreferences("DiskFileSortPrefs", MODE_PRIVATE);
            // For example, a first visit to the recycle bin with nothing saved yields option 4,
            // field dtime and order 0.
            if (isStarredDir) {
                sortOption = sorts.getInt("sort_option_starred", 4);
                sortField = sorts.getString("sort_field_starred", "star_time");
                sortOrder = sorts.getInt("sort_asc_starred", 0);
            } else if (isRecycleBin) {
                sortOption = sorts.getInt("sort_option_recycle_bin", 4);
                sortField = sorts.getString("sort_field_recycle_bin", "dtime");
                sortOrder = sorts.getInt("sort_asc_recycle_bin", 0);
            }
            
            // The popup highlights whichever option the fields now hold, for the current kind of
            // directory.
            optionsPopup.setSortOption(sortOption);
            optionsPopup.show();
        }
    }
    
            /**
             * Show password dialog for enabling hidden mode
             */
            private void showPasswordDialog() {
                // The key entered in the dialog goes to enableHiddenMode. Cancelling sends no
                // request.
                SecurityKeyDialog dialog = new SecurityKeyDialog(this);
                dialog.setListener(new SecurityKeyDialog.KeyInputListener() {
                    @Override
                    public void onKeySubmitted(String password) {
                        // The dialog is closed before the request starts, and the outcome is
                        // reported only through a toast.
                        dialog.dismiss();
                        enableHiddenMode(password);
                    }
                    
                    @Override
                    public void onCancel() {
                        // User cancelled - do nothing
                    }
                });
                dialog.show();
            }
    
    /**
     * Enable hidden mode with password
     */
    private void enableHiddenMode(String password) {
        // Same worker-thread and UI-thread split as disableHiddenMode, but this request carries
        // the entered key.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonResult result = new UserBusiness().switchHiddenMode(true, password);
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the indicator is shown, the popup is synced and closed, and
                        // the list reloads with the current sort.
                        if (result != null && result.isSuccessful()) {
                            Toast.makeText(DiskFileActivity.this, "已显示加密文件", Toast.LENGTH_SHORT).show();
                            
                            if (hiddenModeIndicator != null) {
                                hiddenModeIndicator.setVisibility(View.VISIBLE);
                            }
                            
                            if (optionsPopup != null) {
                                optionsPopup.setHiddenModeEnabled(true);
                                optionsPopup.dismiss();
                            }
                            
                            if (fragment != null) {
                                fragment.reloadWithSort(sortField, sortOrder, folderTopEnabled);
                            }
                        } else {
                            // The server error has its tags stripped before display. For example,
                            // <b>Bad key</b> becomes Bad key. A message that is empty after
                            // stripping falls back to the fixed failure text.
                            String error = result != null ? result.getError() : "";
                            String msg = "安全密钥验证失败";
                            if (!TextUtils.isEmpty(error)) {
                                // Strip HTML tags from the server message
                                String stripped = error.replaceAll("<[^>]*>", "").trim();
                                if (!TextUtils.isEmpty(stripped)) {
                                    msg = stripped;
                                }
                            }
                            Toast.makeText(DiskFileActivity.this, msg, Toast.LENGTH_SHORT).show();
                            AppLog.error("DiskFileActivity", "显示加密文件失败: " + error);
                        }
                    }
                });
            }
        }).start();
    }
    
    // --- ResultListener ---

    @Override
    public void onResult(String text, String keyword) {
        // With no keyword, the title is shown as plain text. Otherwise the keyword is appended to
        // the text, and SpanUtil.highlightFirst styles that keyword in the given color.
        if (TextUtils.isEmpty(keyword)) {
            pathTv.setText(text);
        } else {
            String name = text + keyword;
            pathTv.setText(SpanUtil.highlightFirst(name, keyword, 0xffffd138));
        }
        
        // Check if we're in root directory - need to handle all possible root directory titles
        String originalTitle = text;
        
        // 更宽松的根目录检测 - 包括更多可能的根目录路径形式
        isRootDirectory = "根目录".equals(originalTitle) || 
                         "全部文件".equals(originalTitle) || 
                         "文件".equals(originalTitle) ||
                         TextUtils.isEmpty(originalTitle);
        
        // Root detection compares only text, never the keyword. The directory counts as root when
        // the title is empty or equals one of the three fixed root titles.
        AppLog.debug("DiskFileActivity", "onDirChanged: originalTitle=" + originalTitle + ", isRootDirectory=" + isRootDirectory);
        
        // Hide sort button permanently - now in unified options popup
        hideSortButton();
        
        // Show or hide shortcuts based on directory
        if (shortcutRecyclerView != null) {
            // 只有在根目录且有快捷入口项目时才显示
            if (isRootDirectory && shortcutAdapter != null && shortcutAdapter.getItemCount() > 0) {
                // The row appears only at root once the adapter holds items. Before the shortcuts
                // finish loading, it stays hidden until showShortcuts runs.
                shortcutRecyclerView.setVisibility(View.VISIBLE);
                AppLog.debug("DiskFileActivity", "Showing shortcuts - root directory with " + shortcutAdapter.getItemCount() + " items");
                // Set focus relationship: when shortcuts are shown, focus from ListView should go to shortcuts
                if (fragment != null && fragment.getFileListView() != null) {
                    fragment.getFileListView().setNextFocusUpId(R.id.shortcut_recycler_view);
                    AppLog.debug("DiskFileActivity", "Set ListView nextFocusUpId to shortcut_recycler_view in onDirChanged");
                }
            } else {
                shortcutRecyclerView.setVisibility(View.GONE);
                AppLog.debug("DiskFileActivity", "Hiding shortcuts - isRootDirectory=" + isRootDirectory + ", itemCount=" + (shortcutAdapter != null ? shortcutAdapter.getItemCount() : 0));
                // Reset focus relationship: when shortcuts are hidden, focus from ListView should go to top buttons
                if (fragment != null && fragment.getFileListView() != null) {
                    fragment.getFileListView().setNextFocusUpId(R.id.top_opt_search);
                    AppLog.debug("DiskFileActivity", "Set ListView nextFocusUpId to top_opt_search in onDirChanged");
                }
            }
        }
    }
    
    /**
     * Handle TV remote control key events
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // DPAD_UP is only logged here and never consumed. Every key event then goes to
        // fragment.handleDpadKey first, and default dispatch runs only when the fragment returns
        // false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Get current focused view
                    View currentFocus = getCurrentFocus();
                    AppLog.debug("DiskFileActivity", "dispatchKeyEvent: DPAD_UP pressed, currentFocus=" + currentFocus);
                    if (currentFocus != null) {
                        AppLog.debug("DiskFileActivity", "Current focus ID: " + currentFocus.getId() + ", Class: " + currentFocus.getClass().getSimpleName());
                        AppLog.debug("DiskFileActivity", "ShortcutRecyclerView visibility: " + shortcutRecyclerView.getVisibility() + 
                                ", focusable: " + shortcutRecyclerView.isFocusable() + 
                                ", childCount: " + shortcutRecyclerView.getChildCount());
                    }
                    // Let the system handle focus navigation naturally
                    break;
            }
        }
        
        // Try to handle key event through fragment first
        if (fragment != null && fragment.handleDpadKey(event)) {
            return true;
        }
        
        // Fall back to default handling
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFolderTopInfoChanged(boolean isFolderTop) {
        // Tracks the folder-first state the fragment reports. It does not write the preference or
        // reload, because the list already reflects this state.
        AppLog.debug("DiskFileActivity", "onFolderTopInfoChanged: isFolderTop=" + isFolderTop);
        // Update folder top state when it changes from the file list
        this.folderTopEnabled = isFolderTop;
        
        // Also update the unified options popup if it exists
        if (optionsPopup != null) {
            optionsPopup.setFolderTopEnabled(isFolderTop);
        }
    }

    @Override
    public void onSortInfoChanged(String sort, boolean asc) {
        // Converts the server's sort key and direction into a popup option index.
        int option = SortOrder.indexOfSortKey(sort, asc);
        sortOption = option;
        // Field and order change only for an index in 0..6. For any other index, for example one
        // returned for an unrecognized key, they keep their earlier values.
        if (option >= 0 && option < 7) {
            // The time field depends on whether starred files or the recycle bin are shown
            String timeField;
            if (fragment != null && fragment.isStarredDir()) {
                timeField = "star_time";
            } else if (fragment != null && fragment.isRecycleBin()) {
                timeField = "dtime";
            } else {
                timeField = "user_ptime";
            }
            // Uses the same tables as onSortChanged. For example, option 4 in the recycle bin
            // gives dtime with order 0, and option 2 anywhere gives file_size with order 1.
            sortField = new String[]{ "file_name", "file_name", "file_size", "file_size", timeField, timeField, "custom_order" }[option];
            sortOrder = new int[]{ 1, 0, 1, 0, 0, 1, 0 }[option];
        }
    }

}
