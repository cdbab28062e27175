/*
 * Shows and changes the app's playback, display and boot settings, and handles cache clearing and
 * version checks. onActivityCreated reads each stored value from UserSettings, PublicSettings or
 * TvSettingsModel and marks one of two option layouts as selected. onViewClicked writes a new
 * value and flips that pair so only one stays selected. CacheManager and UpdateChecker get the
 * fragment's handler and report back as messages to handleMessage2, which updates the cache
 * button, the version text and the red dot and dismisses the loading dialog. Cache clearing goes
 * through a confirm dialog; on non-TV devices a storage permission request comes first, until one
 * request is granted.
 */
package com.melverel.box.leanback.fragment.setting;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;

import app.disk.browse.FileListController;
import app.files2.MediaUtil;
import app.settings.PublicSettings;
import app.settings.UserSettings;
import app.ui.BaseFragment;
import app.update.UpdateChecker;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import dialog.CommonDialog;
import cache.CacheManager;
import permission.PermissionInfo;
import permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen. The FileListController methods below all answer false or do nothing, except
 * getFragment(), which returns this fragment.
 */
public class SettingsFragment extends BaseFragment implements FileListController {

    /**
     * Each option has a Button and a FrameLayout. Both ids go to the same case in onViewClicked,
     * and the layout's selected state marks the current choice.
     */
    @BindView(R.id.btn_boot_off)
    Button btnBootOff;
    @BindView(R.id.btn_boot_on)
    Button btnBootOn;
    @BindView(R.id.btn_cache)
    Button btnCache;
    @BindView(R.id.btn_check_vision)
    TextView btnCheckVision;
    @BindView(R.id.btn_hard_decode)
    Button btnHardDecode;
    @BindView(R.id.btn_soft_decode)
    Button btnSoftDecode;
    @BindView(R.id.btn_sys_player)
    Button btnSysPlayer;
    @BindView(R.id.btn_video_show_system_time_on)
    Button btnVideoShowSystemTimeOn;
    @BindView(R.id.btn_video_show_system_time_off)
    Button btnVideoShowSystemTimeOff;
    @BindView(R.id.btn_video_show_play_time_on)
    Button btnVideoShowPlayTimeOn;
    @BindView(R.id.btn_video_show_play_time_off)
    Button btnVideoShowPlayTimeOff;
    @BindView(R.id.btn_file_view_list)
    Button btnFileViewList;
    @BindView(R.id.btn_file_view_thumb)
    Button btnFileViewThumb;
    @BindView(R.id.btn_yyw_player)
    Button btnYywPlayer;
    @BindView(R.id.layout_cache)
    FrameLayout layoutCache;
    @BindView(R.id.layout_boot_off)
    FrameLayout layoutBootOff;
    @BindView(R.id.layout_boot_on)
    FrameLayout layoutBootOn;
    @BindView(R.id.layout_video_show_system_time_on)
    FrameLayout layoutVideoShowSystemTimeOn;
    @BindView(R.id.layout_video_show_system_time_off)
    FrameLayout layoutVideoShowSystemTimeOff;
    @BindView(R.id.layout_video_show_play_time_on)
    FrameLayout layoutVideoShowPlayTimeOn;
    @BindView(R.id.layout_video_show_play_time_off)
    FrameLayout layoutVideoShowPlayTimeOff;
    @BindView(R.id.layout_check_vision)
    FrameLayout layoutCheckVision;
    @BindView(R.id.layout_hard_decode)
    FrameLayout layoutHardDecode;
    @BindView(R.id.layout_soft_decode)
    FrameLayout layoutSoftDecode;
    @BindView(R.id.layout_sys_player)
    FrameLayout layoutSysPlayer;
    @BindView(R.id.layout_yyw_player)
    FrameLayout layoutYywPlayer;
    @BindView(R.id.layout_file_view_list)
    FrameLayout layoutFileViewList;
    @BindView(R.id.layout_file_view_thumb)
    FrameLayout layoutFileViewThumb;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    /**
     * Becomes visible only in handleMessage2 on message 11600, together with the new-version text;
     * nothing in this class hides it again.
     */
    @BindView(R.id.dotRed)
    View dotRed;
    /**
     * Created in onActivityCreated with the fragment's handler, so refreshState and
     * startClearCache need that method to have run first. The results come back through
     * handleMessage2, which writes them into btnCache.
     */
    private CacheManager settingsPresenter;
    /**
     * Used only to read the initial choices; onViewClicked fetches the same singleton again as a
     * local.
     */
    private UserSettings playerSettings;

    /**
     * Hands the layout resource to BaseFragment and sets the inherited title from a string
     * resource when the fragment is constructed.
     */
    public SettingsFragment() {
        super(R.layout.fragmenty_setting_layout);
        this.title = ResourceUtil.getString(R.string.setting_title_settings);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onEnterPressed() {
        return false;
    }

    @Override
    public void setFocusLocked(boolean locked) {
    }

    @Override
    public boolean isAtListEdge() {
        return false;
    }

    @Override
    public boolean isListAtBottom() {
        return false;
    }

    @Override
    public boolean isListAtTop() {
        return false;
    }

    @Override
    public boolean isListAtFirstRow() {
        return false;
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public boolean isListBelowFirstRow() {
        return false;
    }

    @Override
    public boolean isListEmpty() {
        return false;
    }

    /**
     * Everything here needs the bound views, so the selected states, placeholders, cache-size
     * request and automatic version check all run after super has returned.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.settingsPresenter = new CacheManager(getActivity(), this.handler);
        this.playerSettings = UserSettings.getInstance();
        // Only the stored value 1 selects the yyw layout. Any other value, including the 0 that
        // onViewClicked writes for the system player, selects the system player layout.
        if (this.playerSettings.getVideoPlayer() == 1) {
            this.layoutYywPlayer.setSelected(true);
        } else {
            this.layoutSysPlayer.setSelected(true);
        }
        if (this.playerSettings.isVideoDecodeHard()) {
            this.layoutHardDecode.setSelected(true);
        } else {
            this.layoutSoftDecode.setSelected(true);
        }
        // Boot mode is kept in PublicSettings, not in UserSettings, and onViewClicked writes it
        // there as well.
        if (PublicSettings.getInstance().isBootOpenMode()) {
            this.layoutBootOn.setSelected(true);
        } else {
            this.layoutBootOff.setSelected(true);
        }
        // These three pairs set both sides explicitly, while the three pairs above set only the
        // chosen side to true.
        if (TvSettingsModel.getInstance().isVideoShowSystemTime()) {
            this.layoutVideoShowSystemTimeOn.setSelected(true);
            this.layoutVideoShowSystemTimeOff.setSelected(false);
        } else {
            this.layoutVideoShowSystemTimeOn.setSelected(false);
            this.layoutVideoShowSystemTimeOff.setSelected(true);
        }
        if (TvSettingsModel.getInstance().isVideoShowPlayTime()) {
            this.layoutVideoShowPlayTimeOn.setSelected(true);
            this.layoutVideoShowPlayTimeOff.setSelected(false);
        } else {
            this.layoutVideoShowPlayTimeOn.setSelected(false);
            this.layoutVideoShowPlayTimeOff.setSelected(true);
        }
        if (this.playerSettings.isDisplayModelList()) {
            this.layoutFileViewList.setSelected(true);
            this.layoutFileViewThumb.setSelected(false);
        } else {
            this.layoutFileViewList.setSelected(false);
            this.layoutFileViewThumb.setSelected(true);
        }
        // This placeholder stays until handleMessage2() receives the cache-size message that refreshState()
        // asks for.
        this.btnCache.setText(ResourceUtil.getString(R.string.cache_size_calculatiing));
        // This text is replaced by handleMessage2() when a newer version is reported.
        this.btnCheckVision.setText(String.format("v%s", "37.0.7"));
        this.layoutFileViewList.requestFocus();
        refreshState();
        // Outside normal mode the version label shows the current_version text, and no update
        // check runs, neither automatic nor manual.
        if (!MediaUtil.isNormalMode()) {
            this.tvVersion.setText(R.string.current_version);
        }
        if (MediaUtil.isNormalMode()) {
            // The automatic check passes 0 as the last argument, while the manual check passes 1.
            // handleMessage2() toasts only for arg1 == 1, so this check stays silent unless a newer version is
            // found.
            UpdateChecker.checkVersion(getActivity(), UpdateChecker.UpdateMode.VERSION_INFO, this.handler, 0);
        }
        MediaUtil.setViewsNotFocusable(this.layoutBootOff, this.layoutBootOn, this.layoutVideoShowSystemTimeOn, this.layoutVideoShowSystemTimeOff, this.layoutVideoShowPlayTimeOn, this.layoutVideoShowPlayTimeOff, this.layoutCache, this.layoutCheckVision, this.layoutHardDecode, this.layoutSoftDecode, this.layoutSysPlayer, this.layoutYywPlayer, this.layoutFileViewList, this.layoutFileViewThumb);
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();
        // The cache size is reloaded only while attached; onActivityCreated already loaded it once.
        if (this.attached) {
            refreshState();
        }
    }

    /**
     * The button and the layout of one option share a case, so clicking either has the same
     * effect. Each branch saves the choice first, then sets the pair's selected states, then
     * returns.
     */
    @OnClick({2131296671, 2131296664, 2131296660, 2131296662, 2131296654, 2131296653, 2131296656, 2131296657, 2131296426, 2131296416, 2131296383, 2131296408, 2131296361, 2131296360, 2131296669, 2131296421, 2131296668, 2131296420, 2131296667, 2131296419, 2131296666, 2131296418, 2131296658, 2131296370, 2131296659, 2131296371, 2131296362, 2131296364})
    public void onViewClicked(View view) {
        UserSettings userSettings = UserSettings.getInstance();
        switch (view.getId()) {
            // Boot, decode and player choices change without a message. The display-mode and both
            // time-overlay choices also show a toast.
            case R.id.btn_boot_off:
            case R.id.layout_boot_off:
                PublicSettings.getInstance().setBootOpenMode(false);
                this.layoutBootOn.setSelected(false);
                this.layoutBootOff.setSelected(true);
                return;
            case R.id.btn_boot_on:
            case R.id.layout_boot_on:
                PublicSettings.getInstance().setBootOpenMode(true);
                this.layoutBootOn.setSelected(true);
                this.layoutBootOff.setSelected(false);
                return;
            case R.id.layout_cache:
            case R.id.btn_cache:
                clearCacheWithPermission();
                return;
            // The manual check passes 1 as the last argument, so handleMessage2 toasts both the
            // up-to-date result (11500) and any 11700 text. Outside normal mode the tap does
            // nothing.
            case R.id.layout_check_vision:
            case R.id.btn_check_vision:
                if (!MediaUtil.isNormalMode()) {
                    return;
                }
                UpdateChecker.checkVersion(getActivity(), UpdateChecker.UpdateMode.MANUAL, this.handler, 1);
                return;
            case R.id.layout_file_view_list:
            case R.id.btn_file_view_list:
                // Display mode is set through two separate methods rather than a flag, and
                // onActivityCreated reads it back with isDisplayModelList.
                userSettings.setDisplayModelList();
                this.layoutFileViewList.setSelected(true);
                this.layoutFileViewThumb.setSelected(false);
                ToastUtil.showToast(getActivity(), getString(R.string.file_view_list_model));
                return;
            case R.id.layout_file_view_thumb:
            case R.id.btn_file_view_thumb:
                userSettings.setDisplayModelThumb();
                this.layoutFileViewList.setSelected(false);
                this.layoutFileViewThumb.setSelected(true);
                ToastUtil.showToast(getActivity(), getString(R.string.file_view_thumb_model));
                return;
            case R.id.layout_hard_decode:
            case R.id.btn_hard_decode:
                userSettings.setVideoDecodeHard(true);
                this.layoutHardDecode.setSelected(true);
                this.layoutSoftDecode.setSelected(false);
                return;
            case R.id.layout_soft_decode:
            case R.id.btn_soft_decode:
                userSettings.setVideoDecodeHard(false);
                this.layoutHardDecode.setSelected(false);
                this.layoutSoftDecode.setSelected(true);
                return;
            case R.id.layout_sys_player:
            case R.id.btn_sys_player:
                userSettings.setVideoPlayer(0);
                this.layoutYywPlayer.setSelected(false);
                this.layoutSysPlayer.setSelected(true);
                return;
            case R.id.layout_video_show_play_time_off:
            case R.id.btn_video_show_play_time_off:
                // The toast fills the open or close template with the option's name. Example: the
                // play-time label inserted into video_option_state_close.
                TvSettingsModel.getInstance().setVideoShowPlayTime(false);
                ToastUtil.showToast(getActivity(), getString(R.string.video_option_state_close, getString(R.string.video_option_show_play_time)));
                this.layoutVideoShowPlayTimeOn.setSelected(false);
                this.layoutVideoShowPlayTimeOff.setSelected(true);
                return;
            case R.id.layout_video_show_play_time_on:
            case R.id.btn_video_show_play_time_on:
                TvSettingsModel.getInstance().setVideoShowPlayTime(true);
                ToastUtil.showToast(getActivity(), getString(R.string.video_option_state_open, getString(R.string.video_option_show_play_time)));
                this.layoutVideoShowPlayTimeOn.setSelected(true);
                this.layoutVideoShowPlayTimeOff.setSelected(false);
                return;
            case R.id.layout_video_show_system_time_off:
            case R.id.btn_video_show_system_time_off:
                TvSettingsModel.getInstance().setVideoShowSystemTime(false);
                ToastUtil.showToast(getActivity(), getString(R.string.video_option_state_close, getString(R.string.video_option_show_system_time)));
                this.layoutVideoShowSystemTimeOn.setSelected(false);
                this.layoutVideoShowSystemTimeOff.setSelected(true);
                return;
            case R.id.layout_video_show_system_time_on:
            case R.id.btn_video_show_system_time_on:
                TvSettingsModel.getInstance().setVideoShowSystemTime(true);
                ToastUtil.showToast(getActivity(), getString(R.string.video_option_state_open, getString(R.string.video_option_show_system_time)));
                this.layoutVideoShowSystemTimeOn.setSelected(true);
                this.layoutVideoShowSystemTimeOff.setSelected(false);
                return;
            case R.id.layout_yyw_player:
            case R.id.btn_yyw_player:
                userSettings.setVideoPlayer(1);
                this.layoutYywPlayer.setSelected(true);
                this.layoutSysPlayer.setSelected(false);
                return;
            default:
                return;
        }
    }

    /**
     * Listener for the button labelled cancel: it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * The loading dialog is dismissed in handleMessage2() on the done or size message.
     */
    private void startClearCache() {
        showLoadingDialog();
        this.settingsPresenter.clearCache();
    }

    /**
     * Closes the confirm dialog before startClearCache shows the loading dialog, so the two
     * dialogs do not overlap.
     */
    private void onClearCacheConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        startClearCache();
    }

    /**
     * The positive button carries the cancel label and only closes the dialog. The negative button
     * carries the ok label, starts clearing and gets the default focus, so one press on the
     * focused button confirms.
     */
    private void showClearCacheDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
        builder.setCancelable(true).setTitle(R.string.clearcache_title).setMessage(ResourceUtil.getString(R.string.clearcache_tip)).setPositiveButton(ResourceUtil.getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which)).setNegativeButton(ResourceUtil.getString(R.string.ok), (dialog, which) -> onClearCacheConfirmed(dialog, which)).setDefaultFocus(DialogInterface.BUTTON_NEGATIVE);
        builder.create().show();
    }

    // TV builds skip the storage permission request
    private void clearCacheWithPermission() {
        boolean tvMode = false;
        if (MediaUtil.isTvMode()) {
            tvMode = true;
        }
        if (tvMode) {
            showClearCacheDialog();
        } else if (!UserSettings.getInstance().isStoragePermissionChecked()) {
            PermissionRequest permissionRequest = new PermissionRequest(getContext());
            permissionRequest.addPermissions(getStoragePermissions());
            permissionRequest.setListener(new PermissionRequest.Listener() {
                @Override
                public void onGranted(PermissionRequest permissionRequest, List<PermissionInfo> permissions) {
                    // The flag is saved before the dialog appears, so the next tap skips the
                    // request even if this dialog is cancelled.
                    UserSettings.getInstance().setStoragePermissionChecked();
                    SettingsFragment.this.showClearCacheDialog();
                }

                @Override
                public void onDenied(PermissionRequest permissionRequest, List<PermissionInfo> deniedPermissions) {
                }
            });
            permissionRequest.request();
        } else {
            showClearCacheDialog();
        }
    }

    /**
     * Routes on message.what; the nested ifs work as one switch. 11500, 11600 and 11700 drive the
     * version row, 80000001 and 80000002 drive the cache row, and any other code is ignored.
     */
    @Override
    public void handleMessage2(Message message) {
        int i = message.what;
        // Example: what 11500 with arg1 0, as the automatic check passes, leaves the screen
        // unchanged; what 11500 with arg1 1 shows the latest-version toast.
        if (i != 11500) {
            if (i != 11600) {
                if (i != 11700) {
                    switch (i) {
                        // Both cache messages dismiss the loading dialog. 80000001 writes the done
                        // text; 80000002 writes obj, which must be a String because it is cast
                        // directly.
                        case 80000001:
                            dismissLoading();
                            this.btnCache.setText(ResourceUtil.getString(R.string.file_clean_cache_done2));
                            return;
                        case 80000002:
                            this.btnCache.setText((String) message.obj);
                            dismissLoading();
                            return;
                        default:
                            return;
                    }
                } else if (message.arg1 == 1 && !TextUtils.isEmpty(message.obj.toString())) {
                    ToastUtil.showToast(getActivity(), message.obj.toString());
                }
            } else {
                // The text of obj is formatted into update_has_new_version, replacing the version
                // placeholder, and the dot is shown. arg1 is not checked, so the automatic check
                // triggers this too.
                this.btnCheckVision.setText(getString(R.string.update_has_new_version, message.obj.toString()));
                this.dotRed.setVisibility(View.VISIBLE);
            }
        } else if (message.arg1 == 1) {
            ToastUtil.showToast(getActivity(), ResourceUtil.getString(R.string.about_the_lastest_version));
        }
    }

    /**
     * Starts the size calculation; btnCache keeps its current text until handleMessage2 receives
     * the result.
     */
    private void refreshState() {
        this.settingsPresenter.loadCacheSize();
    }

    /**
     * Chooses storage permissions by API level. On 30 and above, TV mode asks for
     * WRITE_EXTERNAL_STORAGE and other modes ask for MANAGE_EXTERNAL_STORAGE; below 30, both READ
     * and WRITE are requested. Every entry uses the same clear-cache string resources.
     */
    protected List<PermissionInfo> getStoragePermissions() {
        List<PermissionInfo> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 30) {
            if (MediaUtil.isTvMode()) {
                permissions.add(new PermissionInfo("android.permission.WRITE_EXTERNAL_STORAGE", R.string.storage_name_tv_clear_cache, R.string.storage_request_desc_tv_clear_cache, R.string.storage_rationale_desc_tv_clear_cache, R.string.storage_request_tv_clear_cache, R.string.storage_rationale_sdk_tv_clear_cache));
            } else {
                permissions.add(new PermissionInfo("android.permission.MANAGE_EXTERNAL_STORAGE", R.string.storage_name_tv_clear_cache, R.string.storage_request_desc_tv_clear_cache, R.string.storage_rationale_desc_tv_clear_cache, R.string.storage_request_tv_clear_cache, R.string.storage_rationale_sdk_tv_clear_cache));
            }
        } else {
            permissions.add(new PermissionInfo("android.permission.READ_EXTERNAL_STORAGE", R.string.storage_name_tv_clear_cache, R.string.storage_request_desc_tv_clear_cache, R.string.storage_rationale_desc_tv_clear_cache, R.string.storage_request_tv_clear_cache, R.string.storage_rationale_sdk_tv_clear_cache));
            permissions.add(new PermissionInfo("android.permission.WRITE_EXTERNAL_STORAGE", R.string.storage_name_tv_clear_cache, R.string.storage_request_desc_tv_clear_cache, R.string.storage_rationale_desc_tv_clear_cache, R.string.storage_request_tv_clear_cache, R.string.storage_rationale_sdk_tv_clear_cache));
        }
        return permissions;
    }
}
