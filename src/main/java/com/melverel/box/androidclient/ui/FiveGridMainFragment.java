/*
 * Shows up to four home menu items: files, music, photos and recent. Server TV settings decide
 * which ones appear. Views are bound in onCreateView and kept hidden until updateMenuItems first
 * decides visibility, links the visible items into a left/right focus ring, and restores focus.
 * Each resume reloads the settings, and their reply is applied through applyTvSettings, which
 * refreshes the menu only when the channels changed and then stores the new settings globally. The
 * focused item is saved on pause so the next focus restore can return to it.
 */
package com.melverel.box.androidclient.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.music.activity.MusicMainActivity2;
import com.melverel.box.androidclient.photogallery.PhotoGalleryMainActivity;
import com.melverel.box.androidclient.recent.activity.RecentMainActivity;
import com.melverel.box.base.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import app.settings.UserSettings;
import app.ui.BaseFragment;
import app.user.UserPresenter;
import app.util2.ActivityNavigator;
import app.util2.ToastUtil;

/**
 * 首页Fragment
 */
public class FiveGridMainFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.five_grid_file)
    View fileItem;
    @BindView(R.id.five_grid_music)
    View musicItem;
    @BindView(R.id.five_grid_photo)
    View photoItem;
    private ViewGroup rootView;
    @BindView(R.id.five_grid_recent)
    View recentItem;
    /**
     * Makes the initial menu build happen once; later non-initial updates are not affected.
     */
    private boolean focusInitialized = false; // 是否已初始化过，避免重复处理

    public FiveGridMainFragment() {
        super(R.layout.layout_of_five_grid_main);
    }

    /** 绑定所有的操作事件监听 */
    private void bindClickListeners() {
        fileItem.setOnClickListener(this);
        musicItem.setOnClickListener(this);
        photoItem.setOnClickListener(this);
        recentItem.setOnClickListener(this);
    }

    /** 根据上次记录的ID来恢复焦点 */
    private void requestDefaultFocus() {
        // 记录上次位置
        int focusId = UserSettings.getInstance().getMainLastFocusedId();
        if (focusId > 0) {
            View focusView = rootView.findViewById(focusId);
            if (focusView != null && focusView.getVisibility() == View.VISIBLE) {
                focusView.requestFocus();
                return;
            }
        }
        // Falls back to the first visible item in the order file, music, photo, recent; when none
        // is visible, focus is left unchanged.
        if (fileItem.getVisibility() == View.VISIBLE) {
            fileItem.requestFocus();
        } else if (musicItem.getVisibility() == View.VISIBLE) {
            musicItem.requestFocus();
        } else if (photoItem.getVisibility() == View.VISIBLE) {
            photoItem.requestFocus();
        } else if (recentItem.getVisibility() == View.VISIBLE) {
            recentItem.requestFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        bindClickListeners();
        
        // The first menu build only happens under FiveGridMainActivity, using whatever settings
        // are already cached.
        if(getActivity() instanceof FiveGridMainActivity) {
            updateMenuItems(TvSettingsModel.getInstance(), true);
        }
    }

    /**
     * 应用新的设置，频道有变化时刷新菜单项
     *
     * @param newSettings 新的设置
     * @param initial 是否是初始化
     */
    public void applyTvSettings(TvSettingsModel newSettings, boolean initial) {
        if (newSettings == null) {
            return;
        }
        // When there is no cached instance, the settings are treated as changed. The new settings
        // replace the global instance even when the menu is left as it was.
        final TvSettingsModel settingsModel = TvSettingsModel.getInstance();
        // 粗略判断是否有变化
        boolean channelChanged = settingsModel != null ? settingsModel.isFiveChannelChange(newSettings) : true;
        if (channelChanged) {
            updateMenuItems(newSettings, initial);
        }
        TvSettingsModel.putInstance(newSettings);
    }

    /**
     * 更新频道数据
     * 仅更新prav_tv_channels部分，其它数据不变
     */
    public void updateChannels(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            // Works on a clone so the global settings stay untouched if parsing fails. Only the
            // prav_tv_channels_1 part is overwritten. Any exception is discarded, which leaves
            // both the menu and the settings unchanged.
            TvSettingsModel currSettings = TvSettingsModel.getInstance().clone();
            JsonHelper.fillFromJson(jsonData, currSettings.prav_tv_channels_1);
            // 应用修改
            applyTvSettings(currSettings, false);
        } catch (Exception ex) {}
    }

    /**
     * 根据服务端返回的数据来控制后续可显示的菜单项
     * 
     * @param settingsModel 服务端配置信息
     * @param initial 是否是初始化
     */
    public void updateMenuItems(TvSettingsModel settingsModel, boolean initial) {
        // 当前Fragment已添加之后，再进行相关处理
        if (!isAdded()) {
            return;
        }
        
        if (settingsModel == null) {
            return;
        }

        // Initial calls run at most once; any non-initial call rebuilds every time.
        if (initial) {
            if (focusInitialized) {
                return;
            } else {
                focusInitialized = true;
            }
        }
        // Collects the visible items in screen order to build the focus ring.
        List<View> appendViews = new ArrayList<>();
        // file
        if (settingsModel.isFile()) {
            fileItem.setVisibility(View.VISIBLE);
            appendViews.add(fileItem);
        } else {
            fileItem.setVisibility(View.GONE);
        }
        // Music
        if (settingsModel.isMusicData() && settingsModel.isMusic()) {
            musicItem.setVisibility(View.VISIBLE);
            appendViews.add(musicItem);
        } else {
            musicItem.setVisibility(View.GONE);
        }
        // photo
        if (settingsModel.isPhoto()) {
            photoItem.setVisibility(View.VISIBLE);
            appendViews.add(photoItem);
        } else {
            photoItem.setVisibility(View.GONE);
        }
        // recent:最近模块
        if (settingsModel.isRecentData() && settingsModel.isRecent()) {
            recentItem.setVisibility(View.VISIBLE);
            appendViews.add(recentItem);
        } else {
            recentItem.setVisibility(View.GONE);
        }
        // 更新左右焦点，首尾相连
        if (appendViews.size() > 1) {
            // Wraps the list by starting from the last item and appending the first. For file,
            // photo and recent this gives the sequence file, photo, recent, file. File then gets
            // right to photo and left to recent, and recent gets right back to file. With one
            // visible item no neighbours are set.
            View prevView = appendViews.get(appendViews.size() - 1);
            appendViews.add(appendViews.get(0));
            for (int index = 0; index < appendViews.size() - 1; ++index) {
                View currView = appendViews.get(index);
                View nextView = appendViews.get(index + 1);
                currView.setNextFocusRightId(nextView.getId());
                currView.setNextFocusLeftId(prevView.getId());
                prevView = currView;
            }
        }
        // The root starts INVISIBLE in onCreateView and is shown only here, once the visible items
        // are settled.
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        rootView.postInvalidateDelayed(60);
        // Focus is requested 200 ms later, after the visibility changes and the redraw queued 60
        // ms out have had time to apply.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestDefaultFocus();
            }
        }, 200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Hidden until updateMenuItems has chosen which items to show.
        rootView.setVisibility(View.INVISIBLE);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // 记录当前获得焦点的菜单项
        int lastFocusId = 0;
        if (fileItem.isFocused()) {
            lastFocusId = fileItem.getId();
        } else if (musicItem.isFocused()) {
            lastFocusId = musicItem.getId();
        } else if (photoItem.isFocused()) {
            lastFocusId = photoItem.getId();
        } else if (recentItem.isFocused()) {
            lastFocusId = recentItem.getId();
        }
        UserSettings.getInstance().setMainLastFocusedId(lastFocusId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the full settings on every resume, so server changes show up after returning to
        // this screen.
        UserPresenter userPresenter = new UserPresenter(handler);
        userPresenter.loadTvSettings(); // 整体数据重新获取加载
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    private void initData() {}

    @Override
    public void handleMessage2(Message msg) {
        // Replies that arrive after the host activity is gone or finishing are ignored.
        if ((getActivity() == null || getActivity().isFinishing())) {
            return;
        }
        switch (msg.what) {
            case 60001002:
                TvSettingsModel settingsModel = (TvSettingsModel) msg.obj;
                // A successful reply goes through the change check. A failed one only shows its
                // error message and keeps the current settings.
                if (settingsModel.isState()) {
                    applyTvSettings(settingsModel, false);
                } else {
                    ToastUtil.showToast(getActivity(), settingsModel.getErrorMessage());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.five_grid_file:
                ActivityNavigator.startActivity(getActivity(), DiskFileActivity.class);
                break;
            case R.id.five_grid_music:
                ActivityNavigator.startActivity(getActivity(), MusicMainActivity2.class);
                break;
            case R.id.five_grid_photo:
                ActivityNavigator.startActivity(getActivity(), PhotoGalleryMainActivity.class);
                break;
            case R.id.five_grid_recent:
                ActivityNavigator.startActivity(getActivity(), RecentMainActivity.class);
                break;
        }
    }
}
