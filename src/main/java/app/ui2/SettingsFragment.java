/*
 * Settings page that toggles file display mode, video player, decoding and boot-open, shows and
 * clears the cache size, and checks for app updates. Each row is a TextView wired up in bindViews.
 * A click flips a value in UserSettings or PublicSettings and rewrites that row's label at once.
 * CacheManager and UpdateChecker are given handler, and handleMessage2 dismisses the spinner and
 * updates the cache or version row by message code. Views must be bound in onViewCreated before
 * onActivityCreated reads settings and fills the labels. focusedView remembers the last focused
 * row so onPageFocus can restore it.
 */
package app.ui2;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import cache.CacheManager;

import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import app.settings.UserSettings;
import app.settings.PublicSettings;

import app.files2.MediaUtil;

import app.update.UpdateChecker;

import dialog.CommonDialog;

import permission.PermissionRequest;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private TextView clearCacheView;

    private TextView fileDisplayView;
    private TextView videoPlayerView;
    private TextView videoDecodeView;
    private TextView bootOpenView;

    private UserSettings settings;

    private TextView titleCheckVersionView;
    private TextView versionView;
    private CacheManager cacheManager;
    /**
     * Last row that gained focus. It starts as fileDisplayView and is restored by onPageFocus.
     */
    private View focusedView;
    /**
     * Pending 3-second timer from a version click while playback is locked. It is unsubscribed in
     * onDestroyView so its toast cannot fire after the view is gone.
     */
    private Subscription versionCheckSubscription;

    public SettingsFragment() {
        super(R.layout.layout_of_me_setting_fragment);
    }

    /**
     * Shows the spinner and asks CacheManager for the size. The 80000002 reply carries a String
     * that replaces clearCacheView's text and dismisses the spinner.
     */
    private void trimCache() {
        showLoadingDialog();
        cacheManager.loadCacheSize();
    }

    /**
     * Shows the spinner and clears the cache; the 80000001 reply dismisses it and shows the done
     * label.
     */
    private void clearAllCache() {
        showLoadingDialog();
        cacheManager.clearCache();
    }

    private void showClearCacheDialog() {

        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
        // The cancel-labelled positive button only dismisses. The OK-labelled negative button
        // confirms the clear and holds default focus.
        builder.setCancelable(true)
                .setTitle(R.string.clearcache_title)
                .setMessage(ResourceUtil.getString(R.string.clearcache_tip))
                .setPositiveButton(ResourceUtil.getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton(ResourceUtil.getString(R.string.ok), this::onClearCacheConfirmed)
                .setDefaultFocus(DialogInterface.BUTTON_NEGATIVE);
        builder.create().show();
    }

    private void bindViews(View root) {
        fileDisplayView = root.findViewById(R.id.tv_file_display_model);
        videoPlayerView = root.findViewById(R.id.tv_video_player);
        videoDecodeView = root.findViewById(R.id.tv_video_decode_model);
        bootOpenView = root.findViewById(R.id.tv_boot_open);
        clearCacheView = root.findViewById(R.id.tv_clear_cache);
        titleCheckVersionView = root.findViewById(R.id.tv_title_check_version);
        versionView = root.findViewById(R.id.tv_version);

        View[] views = new View[]{fileDisplayView, videoPlayerView, videoDecodeView,
                bootOpenView, clearCacheView, versionView};

        for (View view : views) {

            // The version row gets listeners and dimmed alpha only in normal mode. Otherwise it
            // gets no click handler and no focus glow.
            if (R.id.tv_version == view.getId()) {
                if (MediaUtil.isNormalMode()) {
                    setupItem(view);
                }
            } else {
                setupItem(view);
            }


        }


    }

    /**
     * 获取播放器名字
     *
     * @param which 小于0时取当前设置；0:系统播放器，其他：内置播放器
     * @return 播放器名字
     */
    private String getVideoPlayerName(int which) {
        // Any negative argument means "use the stored choice"; for example, -1 from refreshItems
        // reads settings.getVideoPlayer().
        if (which < 0)
            which = settings.getVideoPlayer();

        // Only 0 maps to the system player; every other value names the built-in player.
        if (which == 0)
            return getActivity().getString(R.string.video_system_player);
        else
            return getActivity().getString(R.string.video_yyw_player);
    }


    /**
     * Fills every row from the stored settings, so settings must already be set. It ends by
     * requesting the cache size, so the cache row is filled later by a handler message.
     */
    private void refreshItems() {
        fileDisplayView.setText(settings.isDisplayModelList() ? R.string.file_view_list_model :
                R.string.file_view_thumb_model);
        videoPlayerView.setText(getVideoPlayerName(-1));
        videoDecodeView.setText(settings.isVideoDecodeHard() ? R.string.video_hard_decode :
                R.string.video_soft_decode);
        bootOpenView.setText(PublicSettings.getInstance().isBootOpenMode() ? R.string.boot_open
                : R.string.boot_close);

        titleCheckVersionView.setText(MediaUtil.isNormalMode() ? R.string.check_version : R
                .string.current_version);
        versionView.setText("v37.0.7");

        trimCache();
    }

    /**
     * Runs when the OK-labelled button is chosen: closes the dialog, then starts the clear.
     */
    private void onClearCacheConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        clearAllCache();
    }

    private void checkStoragePermission() {
        // In TV mode the dialog opens directly. Otherwise the storage permission is requested
        // until it has once been granted; the flag set in onGranted skips the request on later
        // clicks. On denial no dialog opens.
        if (MediaUtil.isTvMode()) {
            showClearCacheDialog();
        } else {
            if (!UserSettings.getInstance().isStoragePermissionChecked()) {
                PermissionRequest permissionRequest = new PermissionRequest(getContext());
                List<PermissionInfo> permissionInfoList = buildPermissionList();
                permissionRequest.addPermissions(permissionInfoList);
                permissionRequest.setListener(new PermissionRequest.Listener() {
                    @Override
                    public void onGranted(PermissionRequest request, List<PermissionInfo> grantedPermissions) {
                        UserSettings.getInstance().setStoragePermissionChecked();
                        showClearCacheDialog();
                    }

                    @Override
                    public void onDenied(PermissionRequest request, List<PermissionInfo> permissions) {

                    }
                });
                permissionRequest.request();
            } else {
                showClearCacheDialog();
            }
        }
    }

    private void setupItem(View view) {
        view.setOnClickListener(this);
        view.setOnFocusChangeListener(this);
        // Rows start at 0.6 alpha; onFocusChange raises the focused row to 1.0 and restores 0.6
        // when it loses focus.
        view.setAlpha(0.6f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // settings must be assigned before refreshItems reads it.
        settings = UserSettings.getInstance();
        // CacheManager reports its results through handler.
        cacheManager = new CacheManager(getActivity(), handler);

        refreshItems();
        // Initial focus goes to the first row, matching the starting value of focusedView.
        fileDisplayView.requestFocus();

        if (MediaUtil.isNormalMode()) {
            // The last argument is 0 here and 1 for the manual click. handleMessage2 shows the
            // 11500 and 11700 toasts only when msg.arg1 is 1.
            UpdateChecker.checkVersion(getActivity(), UpdateChecker.UpdateMode.VERSION_INFO, handler, 0);
        }
    }


    /**
     * 构建权限列表
     */
    protected List<PermissionInfo> buildPermissionList() {
        List<PermissionInfo> permissionInfoList = new ArrayList<>();
        // Android 11 (API 30) and later asks for MANAGE_EXTERNAL_STORAGE alone. Older versions ask
        // for read and write, both with the same name, request and rationale strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//11
            permissionInfoList.add(new PermissionInfo(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    R.string.storage_name_tv_clear_cache, R.string
                    .storage_request_desc_tv_clear_cache, R.string
                    .storage_rationale_desc_tv_clear_cache, R.string.storage_request_tv_clear_cache,
                    R.string
                            .storage_rationale_sdk_tv_clear_cache));
        } else {
            permissionInfoList.add(new PermissionInfo(Manifest.permission.READ_EXTERNAL_STORAGE,
                    R.string.storage_name_tv_clear_cache, R.string
                    .storage_request_desc_tv_clear_cache, R.string
                    .storage_rationale_desc_tv_clear_cache, R.string.storage_request_tv_clear_cache,
                    R.string
                            .storage_rationale_sdk_tv_clear_cache));
            permissionInfoList.add(new PermissionInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.storage_name_tv_clear_cache, R.string
                    .storage_request_desc_tv_clear_cache, R.string
                    .storage_rationale_desc_tv_clear_cache, R.string.storage_request_tv_clear_cache,
                    R.string
                            .storage_rationale_sdk_tv_clear_cache));
        }
        return permissionInfoList;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        bindViews(root);
        // Set after binding, so onPageFocus has a target before any row has taken focus.
        focusedView = fileDisplayView;
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Returns false, leaving key handling to the host.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Null unless the version row was clicked while playback was locked.
        if (versionCheckSubscription != null) {
            versionCheckSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void onVersionCheckDone(Long aLong) {
        // Shows the latest-version toast; only the locked-playback timer calls this, and the timer
        // value is unused.
        ToastUtil.showToast(getContext(), getString(R.string.version_is_latest));
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 80000002:
                dismissLoading();
                // msg.obj must be a String holding the cache size text.
                clearCacheView.setText((String) msg.obj);
                break;
            case 80000001:
                dismissLoading();
                clearCacheView.setText(R.string.file_clean_cache_done2);
                break;

            case 11500: {
                // Resets the version row's background; the toast appears only when arg1 is 1.
                versionView.setBackgroundResource(R.drawable.selector_of_common_bg_item_selected_small);
                if (msg.arg1 == 1) {
                    ToastUtil.showToast(getActivity(), ResourceUtil.getString(R.string.about_the_lastest_version));
                }
                break;
            }
            case 11600:
                // msg.obj is turned into text with toString, so it must be non-null. It fills
                // update_has_new_version, and the row gets the highlighted new-version background.
                String newAppVersion = msg.obj.toString();
                versionView.setText(getString(R.string.update_has_new_version, newAppVersion));
                versionView.setBackgroundResource(R.drawable.shape_me_new_version_bg);
                break;

            case 11700: {
                // The toast needs arg1 equal to 1 and a non-empty message.
                if (msg.arg1 == 1 && !TextUtils.isEmpty(msg.obj.toString())) {
                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_file_display_model:
                if (settings.isDisplayModelList()) {
                    settings.setDisplayModelThumb();
                    fileDisplayView.setText(R.string.file_view_thumb_model);
                } else {
                    settings.setDisplayModelList();
                    fileDisplayView.setText(R.string.file_view_list_model);
                }
                break;

            case R.id.tv_video_player:
                // Cycles the player 0 → 1 → 0. Any stored value of 1 or more wraps to 0; for
                // example, 1 + 1 = 2 becomes 0. The label is set from type before the value is
                // saved.
                int type = settings.getVideoPlayer() + 1;
                if (type >= 2) {
                    type = 0;
                }
                videoPlayerView.setText(getVideoPlayerName(type));
                settings.setVideoPlayer(type);
                break;
            case R.id.tv_video_decode_model:
                if (settings.isVideoDecodeHard()) {
                    settings.setVideoDecodeHard(false);
                    videoDecodeView.setText(R.string.video_soft_decode);
                } else {
                    settings.setVideoDecodeHard(true);
                    videoDecodeView.setText(R.string.video_hard_decode);
                }
                break;
            case R.id.tv_boot_open:
                // Boot-open is stored in PublicSettings, not in UserSettings like the other rows.
                if (!PublicSettings.getInstance().isBootOpenMode()) {
                    PublicSettings.getInstance().setBootOpenMode(true);
                    bootOpenView.setText(R.string.boot_open);
                } else {
                    PublicSettings.getInstance().setBootOpenMode(false);
                    bootOpenView.setText(R.string.boot_close);
                }
                break;
            case R.id.tv_clear_cache:
                checkStoragePermission();
                break;
            case R.id.tv_version:
                // With playback locked no UpdateChecker call runs. A start toast shows, then after
                // 3 seconds the latest-version toast is shown on the main thread.
                if (MediaUtil.isPlaybackLocked()) {
                    ToastUtil.showToast(getContext(), getString(R
                            .string.version_check_start));

                    versionCheckSubscription = Observable.timer(3L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                        onVersionCheckDone(aLong);
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
                } else {
                    // Otherwise runs a manual check through UpdateChecker with handler and 1.
                    UpdateChecker.checkVersion(getActivity(), UpdateChecker.UpdateMode.MANUAL, handler, 1);
                }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a gain of focus updates focusedView, so it keeps the last focused row after focus
        // leaves the page.
        if (hasFocus) {
            focusedView = v;
        }
        v.setAlpha(hasFocus ? 1.0f : 0.6f);
        // The glow applies only to TextViews; every row bound in bindViews is one.
        if (v instanceof TextView) {
            float radius = hasFocus ? getResources().getInteger(R.integer.textview_shadow_radius_big) : 0;
            ((TextView) v).setShadowLayer(radius, 0, 0, getResources().getColor(R.color.shadow_setting));
        }
    }

    @Override
    public void onPageFocus(int position) {
        // Restores focus to the last focused row; position is ignored here.
        if (focusedView != null) {
            focusedView.requestFocus();
        }
    }
}
