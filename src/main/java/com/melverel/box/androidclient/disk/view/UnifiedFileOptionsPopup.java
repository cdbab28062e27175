/*
 * Builds a full-screen popup that lets the user pick list or grid view, two on/off switches, one
 * of six sort orders and one file-category filter, and reports each choice to a single listener.
 * The constructor loads the two switch states from a private preference file, then inflates the
 * layout, binds every control and wires click and focus handlers before creating the PopupWindow.
 * Clicks go through small select methods into shared routines that update the field, redraw
 * highlights and call the listener. The public setters change the same fields and highlights
 * without calling the listener. Focus is recorded in memory and in preferences so show can put it
 * back on the same control.
 */
package com.melverel.box.androidclient.disk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import app.log.AppLog;

/**
 * 网盘文件列表 - 统一选项弹窗
 * 功能：
 * 1. 列表/网格模式切换
 * 2. 文件夹置顶 / 隐藏模式开关
 * 3. 排序选项（单选）：按名称升降序、按大小升降序、按时间新旧排序
 * 4. 文件类型筛选（单选）：仅显示单一类型文件
 */
public class UnifiedFileOptionsPopup
{
    /**
     * Every call into this listener is guarded by a null check, so events that happen before
     * setListener are dropped, although the popup's own fields and highlights still change. None
     * of the public setters call it.
     */
    public interface FileOptionsListener
    {
        /**
         * 视图模式改变
         * @param isListMode true=列表模式, false=网格模式
         */
        void onViewModeChanged(boolean isListMode);

        /**
         * 文件夹置顶开关改变
         */
        void onFolderTopChanged(boolean enabled);

        /**
         * 隐藏模式开关改变
         */
        void onHiddenModeChanged(boolean enabled);

        /**
         * 排序选项改变
         * @param sortOption 0=按名称升序, 1=按名称降序, 2=按大小升序, 3=按大小降序, 4=按时间新→旧, 5=按时间旧→新
         */
        void onSortChanged(int sortOption);

        /**
         * 文件类型筛选改变
         * @param fileCategory 文件类型
         */
        void onFilterChanged(com.melverel.box.diskfile.FileCategory fileCategory);
    }

    /**
     * Supplies the inflater, resources, preferences and the decor view that show anchors the popup
     * to.
     */
    private Activity activity;
    /**
     * Created once in initViews and reused across every show and dismiss, so all bound view fields
     * stay tied to the same content view for this object's lifetime.
     */
    private PopupWindow popupWindow;
    private FileOptionsListener listener;

    // 视图控制
    private View contentView;
    private FrameLayout listModeButton;
    private FrameLayout gridModeButton;
    private TextView listModeText;
    private TextView gridModeText;

    // 开关控件
    private SwitchToggleView folderTopSwitch;
    private SwitchToggleView hiddenModeSwitch;

    // 排序选项（按钮，而非 RadioGroup）
    private FrameLayout sortNameAscButton;
    private FrameLayout sortNameDescButton;
    private FrameLayout sortTimeNewToOldButton;
    private FrameLayout sortTimeOldToNewButton;
    private FrameLayout sortSizeSmallToLargeButton;
    private FrameLayout sortSizeLargeToSmallButton;

    // 文件筛选选项（按钮，而非 RadioGroup）
    private FrameLayout filterAllButton;
    private FrameLayout filterAudioButton;
    private FrameLayout filterBookButton;
    private FrameLayout filterDocumentButton;
    private FrameLayout filterImageButton;
    private FrameLayout filterVideoButton;
    private FrameLayout filterSoftwareButton;
    private FrameLayout filterArchiveButton;
    private FrameLayout filterOtherButton;

    // 状态
    private boolean listMode = true;                                      // true=列表, false=网格
    /**
     * The constructor overwrites this initializer with the stored value, which falls back to false
     * when nothing has been saved yet.
     */
    private boolean folderTopEnabled = true;                              // 文件夹置顶，默认开启
    /**
     * Also reloaded in the constructor. After that it changes only through setHiddenModeEnabled,
     * because the switch handler puts the switch back instead of updating this field.
     */
    private boolean hiddenModeEnabled = false;                            // 隐藏模式，默认关闭
    /**
     * updateSortHighlight maps each index to one button. A value outside 0..5, which setSortOption
     * accepts, leaves every sort button unhighlighted.
     */
    private int sortOption = 0;                                           // 0=按名称升序, 1=按名称降序, 2=按大小升序, 3=按大小降序, 4=按时间新→旧, 5=按时间旧→新
    /**
     * ALL highlights the All button, and so does any category that updateFilterHighlight does not
     * list.
     */
    private com.melverel.box.diskfile.FileCategory filterType = com.melverel.box.diskfile.FileCategory.ALL;
    /**
     * Focus record kept in memory. show prefers it over the persisted id as long as this view is
     * still VISIBLE.
     */
    private View lastFocusedView = null;                                  // 记录上一次焦点

    /**
     * A private preference file holding the two switch states and the id of the last focused view.
     * Writes use apply, which queues them asynchronously instead of writing before the call
     * returns.
     */
    private android.content.SharedPreferences prefs;                      // SharedPreferences存储

    /**
     * Preferences must be read before initViews runs, because setupClickListeners copies the two
     * loaded booleans straight into the switches.
     */
    public UnifiedFileOptionsPopup( Activity activity )
    {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences( "unified_file_options", Context.MODE_PRIVATE );

        // 读取开关持久化状态
        folderTopEnabled = prefs.getBoolean( "folder_top_enabled", false );  // 默认关闭
        hiddenModeEnabled = prefs.getBoolean( "hidden_mode_enabled", false ); // 默认关闭

        AppLog.d( "UnifiedFileOptionsPopup", "【构造函数】Loaded switch states from prefs: folderTop=" + folderTopEnabled + ", hiddenMode=" + hiddenModeEnabled );
        initViews();
    }

    /**
     * Inflates with a null parent, so the size does not come from a parent container. It comes
     * from the display metrics further down.
     */
    private void initViews()
    {
        // 加载布局
        LayoutInflater inflater = LayoutInflater.from( activity );
        contentView = inflater.inflate( R.layout.popup_unified_file_options_container, null );

        // 初始化视图控制
        listModeButton = contentView.findViewById( R.id.btn_view_mode_list );
        gridModeButton = contentView.findViewById( R.id.btn_view_mode_grid );
        listModeText = contentView.findViewById( R.id.tv_view_mode_list );
        gridModeText = contentView.findViewById( R.id.tv_view_mode_grid );

        // 初始化开关
        folderTopSwitch = contentView.findViewById( R.id.switch_folder_top );
        hiddenModeSwitch = contentView.findViewById( R.id.switch_hidden_mode );

        // 初始化排序选项按钮
        sortNameAscButton = contentView.findViewById( R.id.btn_sort_name_asc );
        sortNameDescButton = contentView.findViewById( R.id.btn_sort_name_desc );
        sortTimeNewToOldButton = contentView.findViewById( R.id.btn_sort_time_new_to_old );
        sortTimeOldToNewButton = contentView.findViewById( R.id.btn_sort_time_old_to_new );
        sortSizeSmallToLargeButton = contentView.findViewById( R.id.btn_sort_size_small_to_large );
        sortSizeLargeToSmallButton = contentView.findViewById( R.id.btn_sort_size_large_to_small );

        // 初始化筛选选项按钮
        filterAllButton = contentView.findViewById( R.id.btn_filter_all );
        filterAudioButton = contentView.findViewById( R.id.btn_filter_audio );
        filterBookButton = contentView.findViewById( R.id.btn_filter_book );
        filterDocumentButton = contentView.findViewById( R.id.btn_filter_document );
        filterImageButton = contentView.findViewById( R.id.btn_filter_image );
        filterVideoButton = contentView.findViewById( R.id.btn_filter_video );
        filterSoftwareButton = contentView.findViewById( R.id.btn_filter_software );
        filterArchiveButton = contentView.findViewById( R.id.btn_filter_archive );
        filterOtherButton = contentView.findViewById( R.id.btn_filter_other );

        // 设置点击和焦点监听器
        setupClickListeners();

        // 创建全屏 PopupWindow
        int popupWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int popupHeight = activity.getResources().getDisplayMetrics().heightPixels;
        popupWindow = new PopupWindow( contentView, popupWidth, popupHeight, true );
        popupWindow.setOutsideTouchable( true );
        popupWindow.setTouchable( true );
        popupWindow.setFocusable( true );
        // 设置对话框动画样式
        popupWindow.setAnimationStyle( android.R.style.Animation_Dialog );
        // 使用透明背景
        popupWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
    }

    /**
     * One focus listener is shared by all 19 interactive views: 2 mode buttons, 2 switches, 6 sort
     * buttons and 9 filter buttons. Any of them can become the restored focus target.
     */
    private void setupClickListeners()
    {
        // 统一的焦点监听器（保存焦点）
        View.OnFocusChangeListener focusListener = ( v, hasFocus ) -> saveFocus( v, hasFocus );

        // 视图模式按钮点击和焦点监听
        listModeButton.setOnClickListener( v -> onListModeClick( v ) );
        gridModeButton.setOnClickListener( v -> onGridModeClick( v ) );
        listModeButton.setOnFocusChangeListener( focusListener );
        gridModeButton.setOnFocusChangeListener( focusListener );

        // 文件夹置顶开关
        AppLog.d( "UnifiedFileOptionsPopup", "【setupClickListeners】Setting switch initial state: isFolderTopEnabled=" + folderTopEnabled );
        // The stored state goes into the switch before its checked listener is attached, so this
        // setChecked cannot reach handleFolderTopChanged.
        folderTopSwitch.setChecked( folderTopEnabled );
        folderTopSwitch.setOnCheckedChangeListener( isChecked -> handleFolderTopChanged(isChecked) );
        folderTopSwitch.setOnFocusChangeListener( focusListener );

        // 隐藏模式开关
        hiddenModeSwitch.setChecked( hiddenModeEnabled );
        // Attached only after the initial setChecked, for the same reason as the folder-top
        // switch.
        hiddenModeSwitch.setOnCheckedChangeListener( isChecked -> handleHiddenModeChanged(isChecked) );
        hiddenModeSwitch.setOnFocusChangeListener( focusListener );

        // 排序选项点击和焦点监听
        sortNameAscButton.setOnClickListener( v -> selectSortNameAsc(v) );
        // Sort and filter clicks leave the popup open. Only the two view-mode clicks close it.
        sortNameDescButton.setOnClickListener( v -> selectSortNameDesc(v) );
        sortSizeSmallToLargeButton.setOnClickListener( v -> selectSortSizeSmallToLarge(v) );
        sortSizeLargeToSmallButton.setOnClickListener( v -> selectSortSizeLargeToSmall(v) );
        sortTimeNewToOldButton.setOnClickListener( v -> selectSortTimeNewToOld(v) );
        sortTimeOldToNewButton.setOnClickListener( v -> selectSortTimeOldToNew(v) );
        sortNameAscButton.setOnFocusChangeListener( focusListener );
        sortNameDescButton.setOnFocusChangeListener( focusListener );
        sortSizeSmallToLargeButton.setOnFocusChangeListener( focusListener );
        sortSizeLargeToSmallButton.setOnFocusChangeListener( focusListener );
        sortTimeNewToOldButton.setOnFocusChangeListener( focusListener );
        sortTimeOldToNewButton.setOnFocusChangeListener( focusListener );

        // 文件类型筛选点击和焦点监听
        filterAllButton.setOnClickListener( v -> selectAllFilter(v) );
        // Some buttons map to enum constants with different names: Audio sends MUSIC, Image sends
        // PICTURE, Software sends APPLICATION and Archive sends ZIPFILE.
        filterAudioButton.setOnClickListener( v -> selectMusicFilter(v) );
        filterBookButton.setOnClickListener( v -> selectBookFilter(v) );
        filterDocumentButton.setOnClickListener( v -> selectDocumentFilter(v) );
        filterImageButton.setOnClickListener( v -> selectPictureFilter(v) );
        filterVideoButton.setOnClickListener( v -> selectVideoFilter(v) );
        filterSoftwareButton.setOnClickListener( v -> selectApplicationFilter(v) );
        filterArchiveButton.setOnClickListener( v -> selectArchiveFilter(v) );
        filterOtherButton.setOnClickListener( v -> selectOtherFilter(v) );
        filterAllButton.setOnFocusChangeListener( focusListener );
        filterAudioButton.setOnFocusChangeListener( focusListener );
        filterBookButton.setOnFocusChangeListener( focusListener );
        filterDocumentButton.setOnFocusChangeListener( focusListener );
        filterImageButton.setOnFocusChangeListener( focusListener );
        filterVideoButton.setOnFocusChangeListener( focusListener );
        filterSoftwareButton.setOnFocusChangeListener( focusListener );
        filterArchiveButton.setOnFocusChangeListener( focusListener );
        filterOtherButton.setOnFocusChangeListener( focusListener );
    }

    /**
     * 保存焦点（同时保存到 SharedPreferences）
     */
    private void saveFocus( View v, boolean hasFocus )
    {
        // Only gaining focus is recorded. Losing focus is ignored, so the record stays after focus
        // leaves. The stored id is whatever getId returns, and if that is -1 (View.NO_ID), show
        // reads it as no saved focus.
        if ( hasFocus )
        {
            lastFocusedView = v;
            int viewId = v.getId();

            // 保存焦点到 SharedPreferences（可恢复）
            prefs.edit()
                .putInt( "last_focused_view_id", viewId )
                .apply();

            AppLog.d( "UnifiedFileOptionsPopup", "Focus saved: " + v.getClass().getSimpleName() + " (id=" + viewId + ")" );
        }
    }

    // ========== 视图模式按钮点击事件 ==========

    private void onListModeClick( View v )
    {
        // A mode click applies the mode and closes the popup in one step.
        applyListMode();
    }

    private void onGridModeClick( View v )
    {
        applyGridMode();
    }

    // ========== 开关回调（2个）==========

    /**
     * 文件夹置顶开关改变
     */
    private void handleFolderTopChanged( boolean isChecked )
    {
        // The equality guard below means a callback that carries the value already held does not
        // rewrite preferences or notify the listener. One example is the switch echoing a state
        // that setFolderTopEnabled already stored.
        AppLog.d( "UnifiedFileOptionsPopup", "onFolderTopChanged called: isChecked=" + isChecked + ", current isFolderTopEnabled=" + folderTopEnabled + ", will notify=" + (folderTopEnabled != isChecked) );

        // 只有当状态真的改变时才处理
        if ( folderTopEnabled != isChecked )
        {
            // The new state is persisted here as well as in setFolderTopEnabled, so a toggle
            // survives a restart even if the listener never calls back.
            folderTopEnabled = isChecked;
            // 保存到 SharedPreferences
            prefs.edit().putBoolean( "folder_top_enabled", isChecked ).apply();
            AppLog.d( "UnifiedFileOptionsPopup", "Folder top " + (isChecked ? "enabled" : "disabled") + ", notifying listener" );
            if ( listener != null )
            {
                listener.onFolderTopChanged( isChecked );
            }
            else
            {
                // With no listener the new state is still kept and saved. Only the notification is
                // lost.
                AppLog.w( "UnifiedFileOptionsPopup", "Listener is null, cannot notify" );
            }
        }
        else
        {
            AppLog.w( "UnifiedFileOptionsPopup", "State unchanged (already " + isChecked + "), skipping notification" );
        }
    }

    /**
     * 隐藏模式开关改变
     */
    private void handleHiddenModeChanged( boolean isChecked )
    {
        // The switch does not keep its new position. It is flipped back to the stored state, and
        // the requested value goes only to the listener, which must call setHiddenModeEnabled to
        // accept it. Example: stored false, the user taps, isChecked is true, so the switch shows
        // unchecked again and the listener receives true.
        if ( hiddenModeEnabled != isChecked )
        {
            AppLog.d( "UnifiedFileOptionsPopup", "Hidden mode switch toggled to: " + isChecked );
            // 开关恢复为当前状态，只通知监听器（状态由 setHiddenModeEnabled 更新）
            hiddenModeSwitch.setOnCheckedChangeListener( null );
            // The listener is detached during this revert so setChecked does not re-enter this
            // handler. It is reattached on the next line.
            hiddenModeSwitch.setChecked( hiddenModeEnabled );
            hiddenModeSwitch.setOnCheckedChangeListener( checked -> handleHiddenModeChanged(checked) );
            // If no listener is set, the tap is simply undone and has no effect.
            if ( listener != null )
            {
                listener.onHiddenModeChanged( isChecked );
            }
        }
    }

    // ========== 排序选项选择（单选按钮模拟）==========

    private void selectSortNameAsc( View v )
    {
        // These indices match the cases in updateSortHighlight and the values documented for
        // onSortChanged.
        selectSortOption( 0 );
    }

    private void selectSortNameDesc( View v )
    {
        selectSortOption( 1 );
    }

    private void selectSortSizeSmallToLarge( View v )
    {
        selectSortOption( 2 );
    }

    private void selectSortSizeLargeToSmall( View v )
    {
        selectSortOption( 3 );
    }

    private void selectSortTimeNewToOld( View v )
    {
        selectSortOption( 4 );
    }

    private void selectSortTimeOldToNew( View v )
    {
        selectSortOption( 5 );
    }

    // ========== 文件类型筛选选择（单选按钮模拟）==========

    private void selectAllFilter( View v )
    {
        // ALL is the default filter held in filterType.
        selectFilter( com.melverel.box.diskfile.FileCategory.ALL );
    }

    // ========== 辅助方法 ==========

    /**
     * 应用网格模式
     */
    private void applyGridMode()
    {
        // The highlight is updated before the listener is called, and dismiss then records
        // whichever control currently has focus so the next show can return to it.
        listMode = false;
        updateViewModeHighlight();
        if ( listener != null )
        {
            listener.onViewModeChanged( false );
        }
        AppLog.d( "UnifiedFileOptionsPopup", "Grid view mode selected" );
        dismiss();
    }

    /**
     * 应用列表模式
     */
    private void applyListMode()
    {
        // Mirror of applyGridMode with the flag set to true. The listener is notified even when
        // list mode was already active.
        listMode = true;
        updateViewModeHighlight();
        if ( listener != null )
        {
            listener.onViewModeChanged( true );
        }
        AppLog.d( "UnifiedFileOptionsPopup", "List view mode selected" );
        dismiss();
    }

    /**
     * 更新视图模式按钮的高亮状态
     */
    private void updateViewModeHighlight()
    {
        // Only the backgrounds mark the selected mode. Both labels get the same colour in either
        // branch.
        if ( listMode )
        {
            listModeButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
            gridModeButton.setBackgroundResource( R.drawable.bg_file_menuitem );
            listModeText.setTextColor( activity.getResources().getColor( R.color.white ) );
            gridModeText.setTextColor( activity.getResources().getColor( R.color.white ) );
        }
        else
        {
            listModeButton.setBackgroundResource( R.drawable.bg_file_menuitem );
            gridModeButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
            listModeText.setTextColor( activity.getResources().getColor( R.color.white ) );
            gridModeText.setTextColor( activity.getResources().getColor( R.color.white ) );
        }
    }

    /**
     * 选择排序选项（按钮模拟单选）
     */
    private void selectSortOption( int option )
    {
        // Unlike setSortOption, this calls the listener, and it does so even when the chosen
        // option equals the current one.
        sortOption = option;
        updateSortHighlight();
        if ( listener != null )
        {
            listener.onSortChanged( option );
        }
        AppLog.d( "UnifiedFileOptionsPopup", "Sort option selected: " + option );
    }

    /**
     * 更新排序选项的高亮状态
     */
    private void updateSortHighlight()
    {
        // 先清除所有高亮
        sortNameAscButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        // All six buttons are reset first, so at most one is highlighted after the switch below.
        sortNameDescButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        sortSizeSmallToLargeButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        sortSizeLargeToSmallButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        sortTimeNewToOldButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        sortTimeOldToNewButton.setBackgroundResource( R.drawable.bg_file_menuitem );

        // 根据 sortOption 设置对应的高亮
        switch ( sortOption )
        {
            // There is no default case, so an index outside 0..5 leaves every sort button in the
            // plain background.
            case 0: // 按名称升序
                sortNameAscButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case 1: // 按名称降序
                sortNameDescButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case 2: // 按大小升序
                sortSizeSmallToLargeButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case 3: // 按大小降序
                sortSizeLargeToSmallButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case 4: // 按时间新→旧
                sortTimeNewToOldButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case 5: // 按时间旧→新
                sortTimeOldToNewButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
        }
    }

    /**
     * 选择文件类型筛选（按钮模拟单选）
     */
    private void selectFilter( com.melverel.box.diskfile.FileCategory category )
    {
        // The listener is called even when the same category is tapped again.
        filterType = category;
        updateFilterHighlight();
        if ( listener != null )
        {
            listener.onFilterChanged( category );
        }
        AppLog.d( "UnifiedFileOptionsPopup", "Filter type selected: " + category );
    }

    /**
     * 更新筛选选项的高亮状态
     */
    private void updateFilterHighlight()
    {
        // 先清除所有高亮
        filterAllButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        // All nine buttons are reset first, and the default case below catches any other category,
        // so exactly one filter button ends up highlighted.
        filterAudioButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        filterBookButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        filterDocumentButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        filterImageButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        filterVideoButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        filterSoftwareButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        filterArchiveButton.setBackgroundResource( R.drawable.bg_file_menuitem );
        filterOtherButton.setBackgroundResource( R.drawable.bg_file_menuitem );

        // 根据 filterType 设置对应的高亮
        switch ( filterType )
        {
            case ALL:
                filterAllButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case MUSIC:
                filterAudioButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case DOCUMENT:
                filterDocumentButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case BOOK:
                filterBookButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case PICTURE:
                filterImageButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case VIDEO:
                filterVideoButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case APPLICATION:
                filterSoftwareButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case ZIPFILE:
                filterArchiveButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            case OTHER:
                filterOtherButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
            // Any FileCategory constant not listed above falls back to highlighting All.
            default:
                filterAllButton.setBackgroundResource( R.drawable.bg_file_menuitem_selected );
                break;
        }
    }

    /**
     * The Audio button's handler, sending MUSIC.
     */
    private void selectMusicFilter( View v )
    {
        selectFilter( com.melverel.box.diskfile.FileCategory.MUSIC );
    }

    private void selectBookFilter( View v )
    {
        selectFilter( com.melverel.box.diskfile.FileCategory.BOOK );
    }

    private void selectDocumentFilter( View v )
    {
        selectFilter( com.melverel.box.diskfile.FileCategory.DOCUMENT );
    }

    private void selectPictureFilter( View v )
    {
        selectFilter( com.melverel.box.diskfile.FileCategory.PICTURE );
    }

    private void selectVideoFilter( View v )
    {
        selectFilter( com.melverel.box.diskfile.FileCategory.VIDEO );
    }

    private void selectApplicationFilter( View v )
    {
        selectFilter( com.melverel.box.diskfile.FileCategory.APPLICATION );
    }

    private void selectArchiveFilter( View v )
    {
        selectFilter( com.melverel.box.diskfile.FileCategory.ZIPFILE );
    }

    private void selectOtherFilter( View v )
    {
        selectFilter( com.melverel.box.diskfile.FileCategory.OTHER );
    }

    // ========== 公共接口 ==========

    /**
     * 设置排序选项（仅更新 UI，不触发 Listener）
     */
    public void setSortOption( int option )
    {
        // Meant for syncing from the owner's state. It makes no callback, so calling it from
        // inside onSortChanged cannot loop back.
        sortOption = option;
        updateSortHighlight();
        // UI 更新但不触发 Listener
    }

    /**
     * 设置文件夹置顶开关（UI更新 + 保存 SharedPreferences）
     */
    public void setFolderTopEnabled( boolean enabled )
    {
        // This always writes preferences, even when the value is unchanged, unlike
        // setHiddenModeEnabled.
        boolean oldState = folderTopEnabled;
        folderTopEnabled = enabled;

        // 保存到 SharedPreferences
        prefs.edit()
            .putBoolean( "folder_top_enabled", enabled )
            .apply();

        AppLog.d( "UnifiedFileOptionsPopup", "【setFolderTopEnabled】from " + oldState + " to " + enabled + ", saved to prefs" );

        // initViews assigns this field, so it is null only if the inflated layout has no view with
        // that id.
        if ( folderTopSwitch != null )
        {
            // 只有当当前开关状态与想要设置的不同时才更新
            if ( folderTopSwitch.isChecked() != enabled )
            {
                // Compared with the switch's own checked state, not the field, because the field
                // was already updated above.
                AppLog.d( "UnifiedFileOptionsPopup", "setFolderTopEnabled: updating switch UI from " + folderTopSwitch.isChecked() + " to " + enabled );
                // 临时移除 Listener，避免触发回调
                folderTopSwitch.setOnCheckedChangeListener( null );
                // The listener is detached around this call, so handleFolderTopChanged is not
                // invoked. It would skip anyway, since the field already equals enabled.
                folderTopSwitch.setChecked( enabled );
                // 恢复 Listener
                folderTopSwitch.setOnCheckedChangeListener( isChecked -> handleFolderTopChanged(isChecked) );
            }
            else
            {
                AppLog.d( "UnifiedFileOptionsPopup", "setFolderTopEnabled: switch UI already in correct state: " + enabled );
            }
        }
        else
        {
            AppLog.d( "UnifiedFileOptionsPopup", "setFolderTopEnabled: switch is null (popup may be dismissed)" );
        }
    }

    /**
     * 设置隐藏模式开关（UI更新 + 保存 SharedPreferences）
     */
    public void setHiddenModeEnabled( boolean enabled )
    {
        // Does nothing when the value is unchanged: no preference write and no switch update.
        if ( hiddenModeEnabled != enabled )
        {
            hiddenModeEnabled = enabled;

            // 保存到 SharedPreferences
            prefs.edit()
                .putBoolean( "hidden_mode_enabled", enabled )
                .apply();

            AppLog.d( "UnifiedFileOptionsPopup", "setHiddenModeEnabled: " + enabled );

            // UI 更新（无 Listener 触发）
            if ( hiddenModeSwitch != null )
            {
                // The same detach, set and reattach pattern as in the handler, so accepting a
                // value from the listener never produces another onHiddenModeChanged.
                hiddenModeSwitch.setOnCheckedChangeListener( null );
                hiddenModeSwitch.setChecked( enabled );
                hiddenModeSwitch.setOnCheckedChangeListener( isChecked -> handleHiddenModeChanged(isChecked) );
            }
        }
    }

    /**
     * 设置监听器
     */
    public void setListener( FileOptionsListener listener )
    {
        // The handlers read this field at event time, so replacing it or setting it to null takes
        // effect for the next event.
        this.listener = listener;
    }

    /**
     * 设置视图模式（外部调用，UI 更新不触发监听器）
     * @param isListMode true=列表模式, false=网格模式
     */
    public void setListMode( boolean isListMode )
    {
        // Does not dismiss the popup or notify the listener. Only the two mode backgrounds change.
        this.listMode = isListMode;
        updateViewModeHighlight();
    }

    /**
     * 显示弹窗
     */
    public void show()
    {
        // The isShowing guard makes repeated calls while visible do nothing. The window is centred
        // on the decor view with zero offset, and because it is screen-sized it covers the
        // activity.
        if ( popupWindow != null && !popupWindow.isShowing() )
        {
            // 从 Activity 的 decorView 获取窗口 token
            popupWindow.showAtLocation(
                activity.getWindow().getDecorView(),
                Gravity.CENTER,  // 居中
                0,
                0
            );

            // 恢复焦点（根据保存的 viewId 查找对应 View）
            View focusView = null;
            // Focus is restored in this order: the in-memory view, then the persisted id looked up
            // inside this popup's content, then the list button. Example: on a fresh instance
            // after a restart lastFocusedView is null, and if preferences hold the name-descending
            // button's id, that button gets focus.
            if ( lastFocusedView != null && lastFocusedView.getVisibility() == View.VISIBLE )
            {
                // 优先使用内存中的 lastFocusedView
                focusView = lastFocusedView;
                AppLog.d( "UnifiedFileOptionsPopup", "Using in-memory last focused view" );
            }
            else
            {
                // 从 SharedPreferences 读取上次保存的 view ID 并查找对应 View
                int savedViewId = prefs.getInt( "last_focused_view_id", -1 );
                if ( savedViewId != -1 )
                {
                    focusView = contentView.findViewById( savedViewId );
                    if ( focusView != null && focusView.getVisibility() == View.VISIBLE )
                    {
                        // Caches the found view so later shows use it directly without another
                        // lookup.
                        lastFocusedView = focusView;
                        AppLog.d( "UnifiedFileOptionsPopup", "Restored focus from SharedPreferences, viewId=" + savedViewId );
                    }
                    else
                    {
                        focusView = null;
                    }
                }
            }

            // 如果没有保存的焦点，默认使用列表模式按钮
            if ( focusView == null )
            {
                // The fallback target when there is no usable saved view, including a saved id
                // that is not found or not VISIBLE.
                focusView = listModeButton;
                AppLog.d( "UnifiedFileOptionsPopup", "No saved focus, default to first button" );
            }

            // 请求焦点
            focusView.requestFocus();
            // By this point focusView is never null, because the fallback above always sets it.
            AppLog.d( "UnifiedFileOptionsPopup", "Popup window shown, focus set to: " + focusView.getClass().getSimpleName() );
        }
    }

    /**
     * 隐藏弹窗并保存焦点
     */
    public void dismiss()
    {
        // The focused view is captured and persisted before the window closes. If findFocus
        // returns null, the earlier record is left as it was.
        if ( popupWindow != null && popupWindow.isShowing() )
        {
            // 保存当前焦点（从 PopupWindow 的内容视图获取）
            View currentFocus = popupWindow.getContentView().findFocus();
            if ( currentFocus != null )
            {
                saveFocus( currentFocus, true );
            }
            // Closing the window does not touch the mode, sort, filter or switch fields, so the
            // next show displays the same state.
            popupWindow.dismiss();
            AppLog.d( "UnifiedFileOptionsPopup", "Popup dismissed" );
        }
    }

    /**
     * 检查弹窗是否显示中
     */
    public boolean isPopupShowing()
    {
        // True only while the window is actually on screen.
        return popupWindow != null && popupWindow.isShowing();
    }
}
