/*
 * Turns a video-playback response into one object holding per-definition stream URLs, audio tracks
 * and transcoding state, then picks the URL to play. fromEncryptedJson reads a response whose data
 * field may need decrypting, while fromWebApiJson builds the URL list itself from video_url, the
 * token fields and the definition_list and definition_index maps. Both factories fill the same
 * fields, and both record the chosen audio track through MediaUtil. The bitrate table links small
 * definition values to bitrates and is used in two places: parsing turns bitrates into
 * definitions, and getSelectedUrl reads user_def as either kind of value. getSelectedUrl and
 * getSortedUrls work only on fields the factories fill, so an instance is built through a factory
 * first.
 */
package com.melverel.box.video.play;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.user.Account;

import app.player2.VideoItem;
import app.files2.MediaUtil;
import util.DataCipher;
import app.util2.VipHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each row of the bitrate table pairs a definition value with its bitrate, for example 3 with
 * 1800000 and 100 with 15000000. Lookups scan the rows in order and return 0 when nothing matches.
 */
public class VideoPlayOnline extends BaseJson {
    // 清晰度值 -> 码率
    private static final int[][] bitrateTable = {
            { 1, 800000 }, { 2, 1200000 },
            { 3, 1800000 }, { 4, 3000000 },
            { 5, 7500000 },
            { 100, 15000000 } };

    // ====================
    // JSON 字段
    // ====================
    @JSONField(name = "file_id")
    public String file_id;

    @JSONField(name = "parent_id")
    public String parent_id;

    @JSONField(name = "file_name")
    public String file_name;

    @JSONField(name = "file_size")
    public String file_size;

    @JSONField(name = "file_sha1")
    public String file_sha1;

    @JSONField(name = "file_status")
    public int file_status;

    @JSONField(name = "user_rotate")
    public int user_rotate;

    /**
     * Holds either a definition value or a bitrate. getSelectedUrl treats anything below 800000 as
     * a definition, so 4 means definition 4, while 3000000 is converted to 4 through the bitrate
     * table.
     */
    @JSONField(name = "user_def")
    public int user_def;

    @JSONField(name = "thumb_url")
    public String thumb_url;

    /**
     * Filled from the video_url field when fastjson parses the object, or built by fromWebApiJson.
     * It stays null when no URL could be derived, and getSelectedUrl and getSortedUrls both handle
     * that case.
     */
    @JSONField(name = "video_url")
    public List<VideoUrls> videoUrls;

    @JSONField(name = "down_url")
    public List<VideoUrls> downUrls;

    @JSONField(name = "encode")
    public int encode;

    // ====================
    // 内部状态
    // ====================
    private int unusedIndex = 0;

    /**
     * Audio tracks from multitrack_list, in response order, appended by both factories. getTracks
     * returns this same list, not a copy.
     */
    List<VideoItem> tracks = new ArrayList<VideoItem>();
    /**
     * Set by getSelectedUrl when a non-VIP user's definition 5 is lowered to 4, and reset only by
     * clearDowngrade.
     */
    private boolean downgraded = false;
    /**
     * Non-null only after a 409 result. It is parsed from the data payload in fromEncryptedJson,
     * or built from queue_url in fromWebApiJson.
     */
    private TransCoding transCoding = null;
    /**
     * Only stored and returned here; nothing in this class reads it during URL selection.
     */
    private long playPosition = 0;

    /**
     * 判断当前用户是否为 VIP 用户
     * 通过用户卡片信息或 account.mark 判断
     */
    private boolean isVip() {
        // Card info is checked first. If its resolved level is not in the allowed set, the account
        // mark is tried; a negative mark or a missing account means not VIP.
        UserCardInfo userCardInfo = DiskApplication.getInstance()
                .getUserCardInfo();
        if (userCardInfo != null && isAllowedCode(
                VipHelper.resolveVipLevel(userCardInfo.mark3, userCardInfo.vip_mark, userCardInfo.privilege))) {
            return true;
        }
        Account account = DiskApplication.getInstance().getAccount();
        if (account != null) {
            int mark = account.getMark();
            return mark >= 0 && isAllowedMark(mark);
        }
        return false;
    }

    /**
     * 从可能加密的 JSON 响应解析，key 非空时先解密 data 字段
     */
    public static VideoPlayOnline fromEncryptedJson(String pickCode, String json, String key)
            throws JSONException {
        // fastjson parses the envelope once so that state, error and errno are available before
        // the payload is touched. The data string is decrypted only when both it and the key are
        // non-empty; otherwise it is used as it is.
        try {
            JSONObject root = JSON.parseObject(json);
            VideoPlayOnline data = root.toJavaObject(VideoPlayOnline.class);
            String payload = root.getString("data");
            if (!TextUtils.isEmpty(payload) && !TextUtils.isEmpty(key)) {
                payload = DataCipher.decrypt(payload, key);
            }
            // On success the payload itself becomes the result object, so the envelope's status
            // fields are copied onto it. The payload is then parsed a second time with org.json,
            // because VideoItem is built from raw JSONObjects.
            if (data.isSuccessful()) {
                VideoPlayOnline result = JSON.parseObject(payload, VideoPlayOnline.class);
                result.setState(data.isState());
                result.setError(data.getError());
                result.setErrno(data.getErrno2());
                org.json.JSONObject detail = new org.json.JSONObject(payload);
                if (detail.has("multitrack_list")) {
                    JSONArray multitrackList = detail.optJSONArray("multitrack_list");
                    if (multitrackList != null) {
                        // Ends as the index reported by the last item whose selected flag is set,
                        // or 0 when none is set. The value is saved for the pick code whether or
                        // not any track was selected.
                        int selectedIndex = 0;
                        for (int i = 0; i < multitrackList.length(); i++) {
                            org.json.JSONObject trackObj = multitrackList.optJSONObject(i);
                            if (trackObj != null) {
                                VideoItem item = new VideoItem(trackObj, i);
                                if (item.selected)
                                    selectedIndex = item.index;
                                result.getTracks().add(item);
                            }
                        }
                        MediaUtil.saveAudioTrackIndex(DiskApplication.getInstance(), pickCode, selectedIndex);
                    }
                }
                data = result;
            } else if (data.getErrorCode() == 409 && !TextUtils.isEmpty(payload)) {
                // 转码中，data 字段为转码信息
                data.transCoding = JSON.parseObject(payload, TransCoding.class);
            }
            return data;
        } catch (Exception e) {
            // Any exception thrown in the try block is rethrown as a JSONException that keeps only
            // the original message.
            throw new JSONException(e.getMessage());
        }
    }

    // ====================
    // WebAPI JSON 解析
    // ====================

    /**
     * 从 WebAPI 视频请求的 JSON 响应解析（无需密钥）
     *
     * WebAPI 响应字段: {state, error, errno, file_id, video_url, definition_list, definition_index,
     * token, token_time, file_status, user_def, queue_url, download_url, multitrack_list, ...}
     *
     * @param pickCode 文件提取码
     * @param json WebAPI 视频请求返回的 JSON
     * @return 解析后的 VideoPlayOnline
     */
    public static VideoPlayOnline fromWebApiJson(String pickCode, String json)
            throws JSONException {
        // Unlike fromEncryptedJson, this factory reads each field by hand from an unencrypted body
        // and builds the playback URLs itself. A false state returns at once, with only state,
        // error and errno set.
        VideoPlayOnline data = new VideoPlayOnline();

        try {
            org.json.JSONObject root = new org.json.JSONObject(json);

            // 基本状态判断
            data.setState(root.optBoolean("state", false));
            data.setError(root.optString("error", ""));
            data.setErrno(root.optInt("errno", 0));

            android.util.Log.d("VideoPlayOnline", "fromWebApiJson: state=" + data.isState() +
                    ", error=" + data.getError() + ", errno=" + data.getErrno2());

            // 如果请求失败，直接返回
            if (!data.isState()) {
                android.util.Log.w("VideoPlayOnline", "fromWebApiJson: API 请求失败，直接返回");
                return data;
            }

            // ========== 文件信息 ==========
            data.file_id = root.optString("file_id", "");
            data.parent_id = root.optString("parent_id", "");
            data.file_name = root.optString("file_name", "");
            data.file_size = root.optString("file_size", "");
            // The response names the hash sha1, not file_sha1 as the field annotation does.
            data.file_sha1 = root.optString("sha1", "");
            // A missing file_status defaults to 1, so only an explicit 0 takes the untranscoded
            // branch below.
            data.file_status = root.optInt("file_status", 1);
            data.thumb_url = root.optString("thumb_url", "");
            data.user_rotate = root.optInt("user_rotate", 0);

            android.util.Log.d("VideoPlayOnline", "fromWebApiJson: file_name=" + data.file_name +
                    ", file_status=" + data.file_status);

            // 从 WebAPI 获取用户定义的码率
            String userDefStr = root.optString("user_def", "0");
            // A non-numeric user_def becomes 800000, which getSelectedUrl maps through the bitrate
            // table to definition 1. A missing one becomes 0, which matches no row and falls back
            // to the stored player state.
            try {
                data.user_def = Integer.parseInt(userDefStr);
            } catch (NumberFormatException e) {
                data.user_def = 800000; // 默认 800K
            }
            android.util.Log.d("VideoPlayOnline", "fromWebApiJson: user_def=" + data.user_def);

            // ========== 文件状态检查 ==========
            if (data.file_status == 0) {
                // 文件未转码
                android.util.Log.w("VideoPlayOnline", "fromWebApiJson: 文件未转码 (file_status=0)");

                // 检查 queue_url（转码中）
                String queueUrl = root.optString("queue_url", "");
                // Marking the result failed, with errno 409 and a TransCoding attached, is what
                // isTranscodePending checks for.
                if (!TextUtils.isEmpty(queueUrl)) {
                    TransCoding tc = new TransCoding();
                    // setQueueUrl must run before setPickCode, because setPickCode derives fid
                    // from the queue URL already stored.
                    tc.setQueueUrl(queueUrl);
                    tc.setPickCode(pickCode);
                    data.transCoding = tc;
                    data.setErrno(409);
                    data.setError("本视频正在云端转码中，请耐心等待");
                    data.setState(false);
                    android.util.Log.d("VideoPlayOnline", "fromWebApiJson: 视频正在转码中，queue_url=" + queueUrl);
                }

                // 仍然获取下载地址用于兜底播放
                String downloadUrl = root.optString("download_url", "");
                // The download URL is offered as the single definition 100, the table's top row,
                // so getSelectedUrl can still return it. This branch returns before any audio
                // tracks are parsed.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    VideoUrls vu = new VideoUrls();
                    vu.url = downloadUrl;
                    vu.definition = 100;
                    vu.definition_n = 100;
                    vu.defName = "原画";
                    data.videoUrls = new ArrayList<>();
                    data.videoUrls.add(vu);
                    android.util.Log.d("VideoPlayOnline", "fromWebApiJson: 未转码视频使用下载地址播放");
                }

                return data;
            }

            // ========== 构建 VideoUrls 列表 ==========
            // 核心字段：video_url（基础播放地址）, token, token_time, definition_list, definition_index

            String videoUrl = root.optString("video_url", "");
            String token = root.optString("token", "");
            String tokenTime = root.optString("token_time", "");

            android.util.Log.d("VideoPlayOnline", "fromWebApiJson: video_url=" + videoUrl);
            android.util.Log.d("VideoPlayOnline", "fromWebApiJson: token=" +
                    (TextUtils.isEmpty(token) ? "(空)" : "(已获取)"));
            android.util.Log.d("VideoPlayOnline", "fromWebApiJson: token_time=" + tokenTime);

            // definition_list: 码率 -> 清晰度名称
            org.json.JSONObject defList = root.optJSONObject("definition_list");
            // definition_index: 码率 -> definition 参数
            org.json.JSONObject defIndex = root.optJSONObject("definition_index");

            android.util.Log.d("VideoPlayOnline", "fromWebApiJson: definition_list=" +
                    (defList != null ? defList.toString() : "null"));
            android.util.Log.d("VideoPlayOnline", "fromWebApiJson: definition_index=" +
                    (defIndex != null ? defIndex.toString() : "null"));

            // All three values are needed: video_url, definition_list and definition_index. If any
            // is missing, videoUrls stays null and only the tracks are parsed.
            if (!TextUtils.isEmpty(videoUrl) && defList != null && defIndex != null) {
                data.videoUrls = new ArrayList<>();

                // 遍历 definition_list 构建各清晰度的播放地址
                Iterator<String> keys = defList.keys();
                while (keys.hasNext()) {
                    String bitrateStr = keys.next();
                    String defTitle = defList.optString(bitrateStr, "");
                    // Both maps are keyed by bitrate: the display name comes from definition_list
                    // and the query value from definition_index. The query value defaults to 0
                    // when definition_index lacks the key.
                    int definitionValue = defIndex.optInt(bitrateStr, 0);

                    int bitrate;
                    try {
                        bitrate = Integer.parseInt(bitrateStr);
                    } catch (NumberFormatException e) {
                        android.util.Log.w("VideoPlayOnline", "fromWebApiJson: 无法解析码率: " + bitrateStr);
                        continue;
                    }

                    // 拼接带 definition 参数的播放地址
                    StringBuilder urlSb = new StringBuilder(videoUrl);
                    // For key 1800000 with index value 3, the URL becomes video_url?definition=3,
                    // followed by token, token_time and user_id when each is non-empty.
                    urlSb.append("?definition=").append(definitionValue);
                    if (!TextUtils.isEmpty(token)) {
                        urlSb.append("&token=").append(token);
                    }
                    if (!TextUtils.isEmpty(tokenTime)) {
                        urlSb.append("&token_time=").append(tokenTime);
                    }
                    // 附加当前用户的 user_id
                    Account urlAccount = DiskApplication.getInstance().getAccount();
                    if (urlAccount != null && !TextUtils.isEmpty(urlAccount.getUserId())) {
                        urlSb.append("&user_id=").append(urlAccount.getUserId());
                    }

                    VideoUrls vu = new VideoUrls();
                    vu.url = urlSb.toString();
                    // definition comes from the bitrate key, not from definition_index, so 1800000
                    // gives 3 and a bitrate missing from the table gives 0. definition_n is set to
                    // the same value so both sort orders agree.
                    vu.definition = definitionFromBitrate(bitrate);
                    vu.definition_n = vu.definition;
                    vu.defName = defTitle;

                    data.videoUrls.add(vu);
                    android.util.Log.d("VideoPlayOnline", "fromWebApiJson: 添加清晰度 " + defTitle +
                            " (bitrate=" + bitrate + ", def=" + vu.definition + ")");
                    android.util.Log.d("VideoPlayOnline", "fromWebApiJson: 播放URL=" + videoUrl
                            + "?definition=" + definitionValue);
                }

                // 按清晰度升序排序
                java.util.Collections.sort(data.videoUrls, new java.util.Comparator<VideoUrls>() {
                    @Override
                    public int compare(VideoUrls o1, VideoUrls o2) {
                        return o1.definition - o2.definition;
                    }
                });

                android.util.Log.d("VideoPlayOnline", "fromWebApiJson: 共解析 " + data.videoUrls.size() + " 个清晰度");
            } else {
                // 无法解析视频地址
                android.util.Log.e("VideoPlayOnline",
                        "fromWebApiJson: 无法解析视频地址！ videoUrl=" +
                                (TextUtils.isEmpty(videoUrl) ? "空" : "有") + ", defList=" +
                                (defList != null ? "有" : "空") + ", defIndex=" + (defIndex != null ? "有" : "空"));
            }

            // ========== 解析音轨列表 ==========
            JSONArray multitrackList = root.optJSONArray("multitrack_list");
            // Same track parsing as in fromEncryptedJson, but read from the root object. It runs
            // only when the untranscoded branch did not return early.
            if (multitrackList != null) {
                int selectedIndex = 0;
                for (int i = 0; i < multitrackList.length(); i++) {
                    org.json.JSONObject trackObj = multitrackList.optJSONObject(i);
                    if (trackObj != null) {
                        VideoItem item = new VideoItem(trackObj, i);
                        if (item.selected)
                            selectedIndex = item.index;
                        data.getTracks().add(item);
                    }
                }
                MediaUtil.saveAudioTrackIndex(DiskApplication.getInstance(), pickCode, selectedIndex);
                android.util.Log.d("VideoPlayOnline", "fromWebApiJson: 共解析 " + data.getTracks().size() + " 个音轨");
            }

        } catch (Exception e) {
            android.util.Log.e("VideoPlayOnline", "fromWebApiJson: 解析失败", e);
            // Failures are logged with their stack trace before being wrapped.
            throw new JSONException("Failed to parse webapi video response: " + e.getMessage());
        }

        return data;
    }

    // ====================
    // Error checking helpers
    // ====================

    public boolean isTranscodePending() {
        // True only when the error code is 409 and a TransCoding is attached; a 409 without
        // transcode data does not count.
        return getErrno2() == 409 && getTransCoding() != null;
    }

    /**
     * Despite its parameter name, takes a definition value and returns it when it matches a row's
     * definition, else 0. For example, 4 gives 4 and 6 gives 0.
     */
    public static int validDefinition(int bitrate) {
        for (int[] entry : bitrateTable) {
            if (bitrate == entry[0]) {
                return bitrate;
            }
        }
        return 0;
    }

    /**
     * 将码率转换为清晰度值，未知码率返回 0
     */
    public static int definitionFromBitrate(int bitrate) {
        // Reverse lookup by exact bitrate, with no rounding: 7500000 gives 5, while 7000000 gives
        // 0.
        for (int[] entry : bitrateTable) {
            if (entry[1] == bitrate) {
                return entry[0];
            }
        }
        return 0;
    }

    /**
     * A bare account mark is resolved with a vip mark of 0 and no privilege, then checked against
     * the same set of codes as the card info.
     */
    private boolean isAllowedMark(int mark) {
        return isAllowedCode(VipHelper.resolveVipLevel(mark, 0, null));
    }

    // ====================
    // Public API
    // ====================

    public VideoUrls getSelectedUrl() {
        // The definition is resolved in order: from user_def, then from the player state, then
        // limited by VIP status. Only after that is it matched against videoUrls.
        int def;

        // user_def 小于 800000 时视为清晰度值，否则视为码率值并转换为清晰度值
        if (user_def < 800000) {
            def = validDefinition(user_def);
        } else {
            def = definitionFromBitrate(user_def);
        }

        // fallback: 未匹配时从本地偏好读取
        if (def == 0) {
            // Used only when user_def matched no table row. The stored value is not checked
            // against the table.
            def = MediaUtil.getPlayerState(DiskApplication.getInstance()
                    .getBaseContext());
        }

        // 非 VIP 用户不能选择清晰度 5，自动降为 4
        if (def == 5 && !isVip()) {
            // Downgrading also writes 4 into user_def and into the stored player option, so later
            // calls start from 4.
            downgraded = true;
            def = 4;
            this.user_def = 4;
            MediaUtil.setPlayerOption(
                    DiskApplication.getInstance().getBaseContext(),
                    4);
        }

        // The VIP check and the downgrade run even when there are no URLs, so an empty list can
        // still change the stored option.
        if (videoUrls == null || videoUrls.isEmpty()) {
            return null;
        }
        VideoUrls fallback = null;
        // Returns the first entry whose definition equals the target. If none matches, the first
        // entry in list order is returned; after fromWebApiJson's sort, that is the lowest
        // definition.
        for (VideoUrls vu : videoUrls) {
            if (fallback == null)
                fallback = vu;
            if (vu.getDefinition() == def)
                return vu;
        }
        return fallback;
    }

    /**
     * Sorts a copy by definition_n, so the parsed list keeps its order. A null or empty list gives
     * a new empty list.
     */
    public List<VideoUrls> getSortedUrls() {
        if (videoUrls == null || videoUrls.isEmpty()) {
            return new ArrayList<VideoUrls>();
        }
        List<VideoUrls> sorted = new ArrayList<VideoUrls>(videoUrls);
        Collections.sort(sorted, new Comparator<VideoUrls>() {
            @Override
            public int compare(VideoUrls o1, VideoUrls o2) {
                return o1.definition_n - o2.definition_n;
            }
        });
        return sorted;
    }

    /**
     * Accepts only the fixed codes listed; every other code, including 0, counts as not VIP.
     */
    private boolean isAllowedCode(int code) {
        return code == 2 || code == 66 || code == 67
                || code == 4 || code == 3 || code == 8
                || code == (int) 0x000FFFFF;
    }

    /**
     * Only clears the flag; user_def and the stored option keep the downgraded value.
     */
    public void clearDowngrade() {
        this.downgraded = false;
    }

    // ====================
    // Getters & Setters
    // ====================

    public void setPlayPosition(long position) {
        this.playPosition = position;
    }

    public void setUserDef(int def) {
        this.user_def = def;
    }

    public List<VideoItem> getTracks() {
        return tracks;
    }

    /**
     * Returns the base class error code.
     */
    public int getErrno2() {
        return getErrorCode();
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public TransCoding getTransCoding() {
        return transCoding;
    }

    public int getUserRotate() {
        return user_rotate;
    }

    public boolean isDowngraded() {
        return downgraded;
    }

    // ====================
    // Nested classes
    // ====================

    public static class DefinitionName implements IFastJson {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "definition")
        public String definition;
    }

    /**
     * Transcoding queue state. price, priority and time start at 100, -1 and -1 until they are
     * filled from JSON.
     */
    public static class TransCoding implements Serializable, IFastJson {
        @JSONField(name = "transcode_price")
        public int price = 100;
        @JSONField(name = "priority")
        public int priority = -1;
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "count")
        public int count;
        @JSONField(name = "time")
        public int time = -1;
        @JSONField(name = "queue_url")
        public String queueUrl;
        @JSONField(name = "result")
        public boolean result;
        @JSONField(name = "fid")
        public String fid;
        @JSONField(name = "pickCode")
        public String pickCode;
        @JSONField(name = "detail")
        public String detail;

        public String getQueueUrl() {
            if (!TextUtils.isEmpty(queueUrl) && queueUrl.contains("http://")) {
                queueUrl = queueUrl.replaceAll("http://", "https://");
            }
            return queueUrl;
        }

        /**
         * Returns status only when priority is exactly 0; the default of -1, or any other
         * priority, gives 0.
         */
        public int getEffectiveStatus() {
            if (priority != 0) {
                return 0;
            }
            return status;
        }

        protected String parseFid(String queueUrl) {
            String fid = "";
            if (!TextUtils.isEmpty(queueUrl) && queueUrl.contains("fid=")) {
                // The search for "fid=" starts at offset 10, so the first ten characters are
                // skipped.
                int fidIndex = queueUrl.indexOf("fid=", 10);
                int endIndex = queueUrl.indexOf("&", fidIndex);
                if (endIndex != -1) {
                    fid = queueUrl.substring(fidIndex + "fid=".length(), endIndex);
                } else {
                    fid = queueUrl.substring(fidIndex + "fid=".length());
                }
            }
            return fid;
        }

        /**
         * Also recomputes fid from whatever queueUrl holds at that moment.
         */
        public void setPickCode(String pickCode) {
            this.pickCode = pickCode;
            this.fid = parseFid(queueUrl);
        }

        /**
         * An empty message leaves every field unchanged. Otherwise a missing priority or time
         * becomes -1, and a missing status or count becomes 0.
         */
        public void parseFromJson(String transcodeMessage) throws JSONException {
            if (!TextUtils.isEmpty(transcodeMessage)) {
                org.json.JSONObject x = new org.json.JSONObject(transcodeMessage);
                priority = x.optInt("priority", -1);
                // result is true only when the JSON value is 0; a missing result reads as -1 and
                // gives false.
                result = x.optInt("result", -1) == 0;
                status = x.optInt("status");
                count = x.optInt("count");
                time = x.optInt("time", -1);
                detail = x.optString("detail");
            }
        }

        public int getCount() {
            return count;
        }

        public String getFid() {
            return fid;
        }

        public String getPickCode() {
            return pickCode;
        }

        public int getTime() {
            return time;
        }

        public void setQueueUrl(String queueUrl) {
            this.queueUrl = queueUrl;
        }
    }

    /**
     * One playable stream at one definition: definition drives getSelectedUrl, and definition_n
     * drives getSortedUrls.
     */
    public static class VideoUrls implements Serializable, IFastJson {
        @JSONField(name = "definition")
        public int definition;
        @JSONField(name = "definition_n")
        public int definition_n;
        @JSONField(name = "title")
        public String defName;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "height")
        public int height;
        @JSONField(name = "width")
        public int width;
        @JSONField(name = "t")
        public long t;

        /**
         * Same http-to-https rewrite as TransCoding.getQueueUrl, applied to the field in place on
         * each read.
         */
        public String getUrl() {
            if (!TextUtils.isEmpty(url) && url.contains("http://")) {
                url = url.replaceAll("http://", "https://");
            }
            return url;
        }

        public String getDefName() {
            return defName;
        }

        public int getDefinition() {
            return definition;
        }
    }

}
