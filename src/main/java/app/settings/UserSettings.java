/*
 * Per-account settings stored in a preferences file named private_ plus the signed-in user's id,
 * or private when there is no account or id. Each getter supplies its own default, and some
 * getters repair missing or out-of-range values. The video player choice is written back as 0,
 * subtitle auto-adjust falls back to the device's box type, and loadSettings resets the model when
 * nothing can be read. Every setter commits at once through PreferenceStore.
 */
package app.settings;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.user.Account;

import app.module.ModuleType;
import device.DeviceChecker;

public class UserSettings extends PreferenceStore {

    public static final String KEY_AGREEMENT_STATE = "agreement_state";
    public static final String KEY_ASPECT_RATIO = "aspect_ratio_key";
    public static final String KEY_STORAGE_PERMISSION = "check_storage_permission";
    public static final String KEY_DEFINITION = "definition_key";
    public static final String KEY_DISPLAY_MODEL = "disk_display_model_key";
    public static final String KEY_GLOBAL_MENU_FUNC = "global_menu_func";
    public static final String KEY_INDEX_NAVIGATION_JSON_STRING = "index_navigation_json_string";
    public static final String KEY_MAIN_LAST_FOCUSED_ACTION = "main_last_focused_action";
    public static final String KEY_MAIN_LAST_FOCUSED_ID = "main_last_focused_id";
    public static final String KEY_MY_WATCH_LAST_FOCUS = "my_watch_last_focus";
    public static final String KEY_VIDEO_PLAYER = "video_player";

    /**
     * The file is chosen on each call from the current account, so after a user switch the next
     * getInstance returns a different store. A store is reused only while it is still registered.
     */
    public static UserSettings getInstance() {
        String name = "private";
        Account account = DiskApplication.getInstance().getAccount();
        if (account != null && !TextUtils.isEmpty(account.getUserId())) {
            name = "private_" + account.getUserId();
        }

        PreferenceStore store = PreferenceStore.findByName(name, false);
        if (store != null) {
            return (UserSettings) store;
        }
        return new UserSettings(name);
    }

    protected UserSettings(String name) {
        super(DiskApplication.getInstance(), name);
    }

    /**
     * The user's answer to the auto-renewal agreement on the VIP page.
     */
    public void setAgreementState(int state) {
        putInt(KEY_AGREEMENT_STATE, state);
    }

    public boolean isStoragePermissionChecked() {
        return getBoolean(KEY_STORAGE_PERMISSION, false);
    }

    public void setStoragePermissionChecked() {
        // Only ever writes true; nothing here clears the flag.
        putBoolean(KEY_STORAGE_PERMISSION, true);
    }

    public int getDefinition() {
        return getInt(KEY_DEFINITION, 2);
    }

    public void setDefinition(int type) {
        putInt(KEY_DEFINITION, type);
    }

    public String getIndexNavigationJson() {
        return getString(KEY_INDEX_NAVIGATION_JSON_STRING, "");
    }

    public void setIndexNavigationJson(String json) {
        putString(KEY_INDEX_NAVIGATION_JSON_STRING, json);
    }

    public String getMainLastFocusedAction() {
        return getString(KEY_MAIN_LAST_FOCUSED_ACTION, "all_files");
    }

    public void setMainLastFocusedAction(String actionID) {
        putString(KEY_MAIN_LAST_FOCUSED_ACTION, actionID);
    }

    public int getMainLastFocusedId() {
        return getInt(KEY_MAIN_LAST_FOCUSED_ID, 0);
    }

    public void setMainLastFocusedId(int resId) {
        putInt(KEY_MAIN_LAST_FOCUSED_ID, resId);
    }

    public String getMyWatchLastFocus() {
        return getString(KEY_MY_WATCH_LAST_FOCUS, "");
    }

    public void setMyWatchLastFocus(String key) {
        putString(KEY_MY_WATCH_LAST_FOCUS, key);
    }

    public int getVideoPlayer() {
        // -1 marks an unset value. The first read stores 0 so the key exists from then on, and
        // later reads return whatever is stored.
        int value = getInt(KEY_VIDEO_PLAYER, -1);
        if (value < 0) {
            value = 0;
            setVideoPlayer(value);
        }
        return value;
    }

    public void setVideoPlayer(int player) {
        putInt(KEY_VIDEO_PLAYER, player);
    }

    /**
     * Flips between 1, which isVideoPlayerLocal treats as local, and 0. Any stored value other
     * than 1 counts as not local, so 0 becomes 1, 1 becomes 0, and 5 becomes 1.
     */
    public void toggleVideoPlayer() {
        if (!isVideoPlayerLocal()) {
            setVideoPlayer(1);
        } else {
            setVideoPlayer(0);
        }
    }

    public int getDiskDisplayModel() {
        // 1 is the list model and 2 the thumbnail model, as setDisplayModelList and
        // setDisplayModelThumb write them. An unset value reads as list.
        return getInt(KEY_DISPLAY_MODEL, 1);
    }

    public void setGlobalMenuFunc(ModuleType moduleType) {
        // A null moduleType throws NullPointerException on name(). The empty catch swallows it and
        // the stored value stays unchanged.
        try {
            putString(KEY_GLOBAL_MENU_FUNC, moduleType.name());
        } catch (Exception e) {
        }
    }

    public void setDisplayModelList() {
        setDiskDisplayModel(1);
    }

    public void setDisplayModelThumb() {
        setDiskDisplayModel(2);
    }

    public void setDiskDisplayModel(int showModel) {
        putInt(KEY_DISPLAY_MODEL, showModel);
    }

    public boolean isDisplayModelList() {
        return getDiskDisplayModel() == 1;
    }

    public int getAspectRatio() {
        return getInt(KEY_ASPECT_RATIO, 0);
    }

    public void setAspectRatio(int aspectRatio) {
        putInt(KEY_ASPECT_RATIO, aspectRatio);
    }

    public int getSrtAutoAdjust() {
        // Only -1 and 1 are kept. -10 marks an unset value, and any other value, including 0,
        // falls back to DeviceChecker.getBoxType().
        int srtAutoAdjust = getInt("srt_auto_adjust_key", -10);
        return (srtAutoAdjust == -1 || srtAutoAdjust == 1) ? srtAutoAdjust : DeviceChecker.getBoxType();
    }

    public void setSrtAutoAdjust(int srtAutoAdjust) {
        putInt("srt_auto_adjust_key", srtAutoAdjust);
    }

    public boolean isVideoPlayerLocal() {
        return getVideoPlayer() == 1;
    }

    public boolean isVideoDecodeHard() {
        return getBoolean("video_decode_hard", true);
    }

    public void setVideoDecodeHard(boolean hard) {
        putBoolean("video_decode_hard", hard);
    }

    public String getMusicSpeed() {
        // The default is the same literal that MusicPlayerController.setSpeed maps to speed 1.0.
        return getString("music_speed", "\u6b63\u5e38");
    }

    public void setMusicSpeed(String type) {
        putString("music_speed", type);
    }

    public String getMusicAlbumShow() {
        return getString("music_main_album_show", "");
    }

    public void setMusicAlbumShow(String albumId) {
        putString("music_main_album_show", albumId);
    }

    public void saveSettings(TvSettingsModel settingsModel) {
        try {
            // Serialization errors are swallowed, so a failed save leaves the previous JSON in
            // place.
            putString("tv_settings", JSON.toJSONString(settingsModel));
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when stored JSON was present and fillFromJson ran without throwing. When
     * the key is missing or empty, or parsing throws, it calls setDefault on settingsModel and
     * returns false.
     */
    public boolean loadSettings(TvSettingsModel settingsModel) {
        boolean result = true;
        boolean loaded = false;

        try {
            String json = getString("tv_settings", "");
            if (!TextUtils.isEmpty(json)) {
                JsonHelper.fillFromJson(json, settingsModel);
                loaded = true;
            }
        } catch (Exception e) {
        }

        if (!loaded) {
            result = false;
            settingsModel.setDefault();
        }

        return result;
    }

    public int getFirstEnterVip() {
        // The key is first_enter_vip followed by the user id, so each account keeps its own flag,
        // defaulting to 1. If getAccount returns null, as getInstance allows, this throws
        // NullPointerException.
        int value = getInt(new StringBuilder("first_enter_vip").append(DiskApplication.getInstance().getAccount().getUserId()).toString(), 1);
        return value;
    }

    public void setFirstEnterVip(int flag) {
        putInt(new StringBuilder("first_enter_vip").append(DiskApplication.getInstance().getAccount().getUserId()).toString(), flag);
    }
}
