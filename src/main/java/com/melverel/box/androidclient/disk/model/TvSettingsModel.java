/*
 * TV client settings (sort, channel visibility, video playback options) held as a process-wide
 * instance that doubles as a fastjson model. getInstance creates that instance once and loads
 * stored values through UserSettings.loadSettings. If loading fails and
 * ActivityStack.isNotDebugMode() is false, both channel objects get file set to true. update
 * merges chosen keys from a JSON string into the shared instance, and putInstance replaces it,
 * saving the new model when equals reports a change. Each video setter acts only on a changed
 * value: it saves through UserSettings, then sends just that one key through
 * UserPresenter.saveTvSettingsAsync.
 */
package com.melverel.box.androidclient.disk.model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.diskfile.Attribute;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.files2.ActivityStack;

import app.settings.UserSettings;

import app.user.UserPresenter;

public class TvSettingsModel extends BaseJson {

    /**
     * 值0，顺序播放 默认
     **/
    public static final int VIDEOPLAYMODE_LIST = 0;
    /**
     * 值1，单集循环
     **/
    public static final int VIDEOPLAYMODE_SINGLE_LOOP = 1;
    /**
     * 值2，列表循环
     **/
    public static final int VIDEOPLAYMODE_LIST_LOOP = 2;
    /**
     * 值3，单集播放
     **/
    public static final int VIDEOPLAYMODE_SINGLE = 3;

    /**
     * One past the last valid mode: getVideoPlayMode treats any value outside 0..3 as
     * VIDEOPLAYMODE_LIST.
     */
    public static final int VIDEOPLAYMODE_Max = 4;

    /**
     * Kept as a raw int; getSortOrderEnum converts it through Attribute.SORT_ORDER.fromCode each
     * time.
     */
    @JSONField(name = "asc_file")
    public int sortOrder;
    @JSONField(name = "order_file")
    public String sortKey;
    @JSONField(name = "valid_type")
    public int validType;
    @JSONField(name = "show")
    public int show;

    /**
     * 是否显示系统时间
     */
    @JSONField(name = "display_system_time")
    public boolean videoShowSystemTime = true;

    /**
     * 是否显示播放时间
     */
    @JSONField(name = "display_play_time")
    public boolean videoShowPlayTime = true;

    /**
     * 播放进度条
     */
    @JSONField(name = "video_progress_bar")
    public boolean video_progress_bar = true;
    /**
     * 播放模式
     */
    @JSONField(name = "video_play_mode")
    public int video_play_mode = 0;

    /**
     * 视频播放速度控制
     */
    @JSONField(name = "play_speed")
    public float video_play_speed = 1.0f;

    /**
     * 通道设置
     */
    @JSONField(name = "prav_tv_channels")
    public int prav_tv_channels;

    /**
     * 通道设置对象
     */
    @JSONField(name = "prav_tv_channels_1")
    public ChannelSetting prav_tv_channels_1 = new ChannelSetting();

    /**
     * 历史记录通道对象
     */
    @JSONField(name = "tv_channels_record")
    public ChannelSetting tv_channels_record = new ChannelSetting();


    /**
     * Shared model returned by getInstance and update; putInstance can replace it or set it to
     * null.
     */
    private static TvSettingsModel instance;


    public static TvSettingsModel getInstance() {
        if (null == instance) {
            instance = new TvSettingsModel();

            // loadSettings fills the new instance in place, and its boolean result picks the
            // fallback. The instance is already assigned before this call, so it is kept whether
            // loading succeeds or not.
            if (!UserSettings.getInstance().loadSettings(instance)) {

                if (!ActivityStack.isNotDebugMode()) {
                    instance.prav_tv_channels_1.file = true;
                    instance.tv_channels_record.file = true;
                }
            }
        }
        return instance;
    }

    /**
     * Each optX call uses the current value as its default, so a missing key leaves that field
     * unchanged; for example {"video_play_mode":2} changes only the play mode. Play speed, sort
     * fields and tv_channels_record are never read here, and nothing is saved through
     * UserSettings. On a parse error the fields set before the failing step keep their new values
     * and the exception is only printed.
     */
    public static TvSettingsModel update(String jsonData) {

        TvSettingsModel tvSettingsModel = getInstance();
        try {

            JSONObject json = new JSONObject(jsonData);

            tvSettingsModel.prav_tv_channels = json.optInt("prav_tv_channels", tvSettingsModel.prav_tv_channels);
            tvSettingsModel.videoShowSystemTime = json.optBoolean("display_system_time", tvSettingsModel.videoShowSystemTime);
            tvSettingsModel.videoShowPlayTime = json.optBoolean("display_play_time", tvSettingsModel.videoShowPlayTime);
            tvSettingsModel.video_progress_bar = json.optBoolean("video_progress_bar", tvSettingsModel.video_progress_bar);
            tvSettingsModel.video_play_mode = json.optInt("video_play_mode", tvSettingsModel.video_play_mode);

            String channelStr = json.optString("prav_tv_channels_1", "");

            if (!TextUtils.isEmpty(channelStr)) {
                // Parses the nested object into the existing ChannelSetting of the shared
                // instance, which here is the same object as tvSettingsModel.
                new DefaultJSONParser(channelStr).parseObject(instance.prav_tv_channels_1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }


    /**
     * Saves only when both models are non-null and differ by equals, so the first call (when
     * instance is null) stores without saving. equals ignores play mode, play speed and the two
     * display flags, so a model differing only in those is not saved here. Passing null makes the
     * next getInstance reload from UserSettings.
     */
    public static void putInstance(TvSettingsModel tvSettingsModel) {
        if (null != tvSettingsModel && null != instance && !tvSettingsModel.equals(instance)) {
            UserSettings.getInstance().saveSettings(tvSettingsModel);
        }
        instance = tvSettingsModel;
    }

    public static TvSettingsModel fromJson(String json) {
        return JsonHelper.parseBaseJsonWithData(json, TvSettingsModel.class, "asc_file");
    }

    /**
     * Copies the base fields, then every field declared here. The channel flags are copied into
     * this model's own ChannelSetting objects, so the two models never share them.
     */
    @Override
    public void copyFrom(BaseJson baseJson) {
        super.copyFrom(baseJson);
        if (baseJson instanceof TvSettingsModel) {
            TvSettingsModel tvSettingsModel = (TvSettingsModel) baseJson;
            this.sortKey = tvSettingsModel.sortKey;
            this.sortOrder = tvSettingsModel.sortOrder;
            this.validType = tvSettingsModel.validType;
            this.show = tvSettingsModel.show;
            this.prav_tv_channels = tvSettingsModel.prav_tv_channels;
            this.video_progress_bar = tvSettingsModel.video_progress_bar;

            this.video_play_mode = tvSettingsModel.video_play_mode;
            this.video_play_speed = tvSettingsModel.video_play_speed;
            this.videoShowSystemTime = tvSettingsModel.videoShowSystemTime;
            this.videoShowPlayTime = tvSettingsModel.videoShowPlayTime;
            this.prav_tv_channels_1.copy(tvSettingsModel.prav_tv_channels_1);
            this.tv_channels_record.copy(tvSettingsModel.tv_channels_record);
        }
    }

    /**
     * The default constructor sets state to true, and copyFrom then overwrites it with the
     * source's base fields and all settings.
     */
    @Override
    public TvSettingsModel clone() {
        TvSettingsModel model = new TvSettingsModel();
        model.copyFrom(this);
        return model;
    }


    /**
     * Each enum getter converts the stored raw value on every call.
     */
    public Attribute.SORT_KEY getSortKeyEnum() {
        return Attribute.SORT_KEY.fromColumn(sortKey);
    }

    public Attribute.SORT_ORDER getSortOrderEnum() {
        return Attribute.SORT_ORDER.fromCode(sortOrder);
    }

    public Attribute.VALID_TYPE getValidTypeEnum() {
        return Attribute.VALID_TYPE.fromCode(validType);
    }

    public int getShow() {
        return show;
    }

    public TvSettingsModel() {
        state = true;
    }

    public TvSettingsModel(String error) {
        state = true;
        setError(error);
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setValidType(int validType) {
        this.validType = validType;
    }

    /**
     * Eight visibility flags for one channel group. equals compares all eight, and copy assigns
     * all eight.
     */
    public static class ChannelSetting implements IFastJson {
        @JSONField(name = "file")
        public boolean file;
        @JSONField(name = "photo")
        public boolean photo;
        @JSONField(name = "star")
        public boolean star;

        @JSONField(name = "music")
        public boolean music;

        @JSONField(name = "receive")
        public boolean receive;

        @JSONField(name = "video_viewed")
        public boolean video_viewed;

        @JSONField(name = "recent")
        public boolean recent;

        @JSONField(name = "offline")
        public boolean offline;


        /**
         * Overwrites every flag from setting, which must not be null.
         */
        void copy(ChannelSetting setting) {
            file = setting.file;
            photo = setting.photo;
            star = setting.star;
            music = setting.music;

            receive = setting.receive;
            video_viewed = setting.video_viewed;
            recent = setting.recent;
            offline = setting.offline;
        }

        @Override
        public boolean equals(Object o) {

            if (!(o instanceof ChannelSetting)) {
                return false;
            }

            ChannelSetting channelSetting = (ChannelSetting) o;

            return file == channelSetting.file && photo == channelSetting.photo && star == channelSetting.star && music == channelSetting.music && receive == channelSetting.receive && video_viewed == channelSetting.video_viewed && recent == channelSetting.recent && offline == channelSetting.offline;
        }
    }

    private void setToServer() {
    }


    /**
     * Builds the request from the arguments alone and changes no field of this model. fc_mix is
     * inverted: is_mix true sends "0" and false sends "1", while asc is sent as its decimal text,
     * e.g. 1 becomes "1". The given handler is passed to UserPresenter.
     */
    @SuppressLint("HandlerLeak")
    public void saveSort(String dir_path, String orderby, int asc, boolean is_mix, Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("file_id", dir_path);
        params.put("user_order", orderby);
        params.put("user_asc", asc + "");
        params.put("fc_mix", is_mix ? "0" : "1");
        UserPresenter home = new UserPresenter(handler);
        home.updateTvSettingsAsync(params);
    }


    /**
     * 判断通道设置是否有变化
     */
    public boolean isFiveChannelChange(TvSettingsModel settingsModel) {
        // Compares seven flags: recent, music and photo in both channel objects, plus file in
        // prav_tv_channels_1 only. It returns true when any one of them differs.
        return !(tv_channels_record.recent == settingsModel.tv_channels_record.recent && prav_tv_channels_1.recent == settingsModel.prav_tv_channels_1.recent && prav_tv_channels_1.file == settingsModel.prav_tv_channels_1.file && prav_tv_channels_1.music == settingsModel.prav_tv_channels_1.music && tv_channels_record.music == settingsModel.tv_channels_record.music && prav_tv_channels_1.photo == settingsModel.prav_tv_channels_1.photo && tv_channels_record.photo == settingsModel.tv_channels_record.photo);
    }


    /**
     * Getters without the Data suffix read prav_tv_channels_1; those ending in Data read
     * tv_channels_record.
     */
    public boolean isFile() {
        return prav_tv_channels_1.file;
    }

    public boolean isPhoto() {
        return prav_tv_channels_1.photo;
    }

    public boolean isPhotoData() {
        return tv_channels_record.photo;
    }

    public boolean isReceiveData() {
        return tv_channels_record.receive;
    }

    public boolean isMusicData() {
        return tv_channels_record.music;
    }

    public boolean isOfflineData() {
        return tv_channels_record.offline;
    }


    public boolean isMusic() {
        return prav_tv_channels_1.music;
    }

    public boolean isVideoViewedData() {
        return tv_channels_record.video_viewed;
    }

    public boolean isRecent() {
        return prav_tv_channels_1.recent;
    }

    public boolean isRecentData() {
        return tv_channels_record.recent;
    }

    /**
     * TextUtils.equals treats two null sortKey values as equal. The video play mode, speed and
     * display-time flags are not part of the comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TvSettingsModel))
            return false;

        TvSettingsModel settingsModel = (TvSettingsModel) obj;

        return (video_progress_bar == settingsModel.video_progress_bar &&
                sortOrder == settingsModel.sortOrder &&
                TextUtils.equals(sortKey, settingsModel.sortKey) &&
                validType == settingsModel.validType &&
                show == settingsModel.show &&
                prav_tv_channels == settingsModel.prav_tv_channels &&
                prav_tv_channels_1.equals(settingsModel.prav_tv_channels_1) &&
                tv_channels_record.equals(settingsModel.tv_channels_record));
    }


    public boolean isVideoBottomProgress() {
        return video_progress_bar;
    }

    /**
     * Does nothing if the value is unchanged. Otherwise it updates the field, saves the whole
     * model locally, then sends only this key as "1" or "0" through a UserPresenter built with a
     * null handler. The other setters below follow the same order.
     */
    public void setVideoBottomProgress(boolean videoBottomProgress) {
        if (video_progress_bar != videoBottomProgress) {
            video_progress_bar = videoBottomProgress;
            UserSettings.getInstance().saveSettings(this);
            Map<String, String> params = new HashMap<>();
            params.put("video_progress_bar", videoBottomProgress ? "1" : "0");

            UserPresenter userPresenter = new UserPresenter(null);
            userPresenter.saveTvSettingsAsync(params);
        }
    }


    /**
     * Clamps only the returned value: a stored 7 or -1 returns 0, while the field keeps the
     * out-of-range number.
     */
    public int getVideoPlayMode() {
        return video_play_mode < 0 || video_play_mode >= VIDEOPLAYMODE_Max ? VIDEOPLAYMODE_LIST : video_play_mode;
    }

    /**
     * Stores any int without a range check; getVideoPlayMode handles values outside the range.
     */
    public void setVideoPlayMode(int videoPlayMode) {
        if (video_play_mode != videoPlayMode) {
            video_play_mode = videoPlayMode;
            UserSettings.getInstance().saveSettings(this);
            Map<String, String> params = new HashMap<>();
            params.put("video_play_mode", String.valueOf(video_play_mode));
            UserPresenter userPresenter = new UserPresenter(null);
            userPresenter.saveTvSettingsAsync(params);
        }
    }

    public boolean isVideoShowPlayTime() {
        return videoShowPlayTime;
    }

    public void setVideoShowPlayTime(boolean videoShowPlayTime) {
        if (this.videoShowPlayTime != videoShowPlayTime) {
            this.videoShowPlayTime = videoShowPlayTime;
            UserSettings.getInstance().saveSettings(this);
            Map<String, String> params = new HashMap<>();
            params.put("display_play_time", videoShowPlayTime ? "1" : "0");
            UserPresenter userPresenter = new UserPresenter(null);
            userPresenter.saveTvSettingsAsync(params);
        }
    }

    public boolean isVideoShowSystemTime() {
        return videoShowSystemTime;
    }

    public void setVideoShowSystemTime(boolean videoShowSystemTime) {
        if (this.videoShowSystemTime != videoShowSystemTime) {
            this.videoShowSystemTime = videoShowSystemTime;
            UserSettings.getInstance().saveSettings(this);
            Map<String, String> params = new HashMap<>();
            params.put("display_system_time", videoShowSystemTime ? "1" : "0");
            UserPresenter userPresenter = new UserPresenter(null);
            userPresenter.saveTvSettingsAsync(params);
        }
    }

    public float getVideoPlaySpeed() {
        return video_play_speed;
    }

    /**
     * Uses exact float comparison and sends String.valueOf of the new speed, e.g. 1.25f is sent as
     * "1.25".
     */
    public void setVideoSpeed(float videoPlaySpeed) {
        if (this.video_play_speed != videoPlaySpeed) {
            this.video_play_speed = videoPlaySpeed;
            UserSettings.getInstance().saveSettings(this);
            Map<String, String> params = new HashMap<>();
            params.put("play_speed", String.valueOf(video_play_speed));
            UserPresenter userPresenter = new UserPresenter(null);
            userPresenter.saveTvSettingsAsync(params);
        }
    }

    /**
     * Maps the seven supported speeds to positions 0..6, e.g. 1.5f gives 4. These values are exact
     * binary fractions, so == matches them. Any other speed, such as 1.1f, falls through to 2, the
     * same position as 1.0f.
     */
    public int getVideoPlaySpeedIndex() {
        if (video_play_speed == 0.5f)
            return 0;
        else if (video_play_speed == 0.75f)
            return 1;
        else if (video_play_speed == 1.0f)
            return 2;
        else if (video_play_speed == 1.25f)
            return 3;
        else if (video_play_speed == 1.5f)
            return 4;
        else if (video_play_speed == 1.75f)
            return 5;
        else if (video_play_speed == 2.0f)
            return 6;
        return 2;
    }

    /**
     * Sets the same two file flags as the getInstance fallback and leaves every other flag
     * unchanged. Nothing is saved here.
     */
    public void setDefault() {
        prav_tv_channels_1.file = true;
        tv_channels_record.file = true;
    }

}
