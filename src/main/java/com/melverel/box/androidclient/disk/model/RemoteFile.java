/*
 * Holds one file or folder entry parsed from JSON, accepting several alternative key names per
 * field, and derives display values from the raw fields. The thumbnail and source URL getters
 * share one expiry deadline that is fixed when the object is created. After that deadline they
 * return null. Before it, most of them upgrade http to https, and when a URL is missing but thumb
 * and sha1 are present, they fill all four image URLs at once from the application's thumb domain.
 * File names are normalised through convertToRegularChar on both set and get, and size and date
 * texts are formatted lazily and cached in fields. Equality and hashing use only the pick code.
 */
package com.melverel.box.androidclient.disk.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.base.json.IFastJson;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileOrigin;
import com.melverel.box.diskfile.FileNodeType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import device.AppConfig;

import app.util2.TimeUtils;
import app.util2.FileTypes;
import app.util2.FileUtils;

public class RemoteFile implements Serializable, IFastJson {

    /**
     * Deadline in milliseconds, computed once when the instance is constructed, and compared
     * against the clock by isExpired. Java deserialization restores the stored value instead of
     * recomputing it, so a deserialized copy keeps the original deadline.
     */
    private final long EXPIRED = System.currentTimeMillis() + AppConfig.URL_EXPIRE_TIME;

    @JSONField(alternateNames = {"area_id", "aid"})
    public String areaId;
    @JSONField(name = "cate_mark")
    public int cateMark;
    @JSONField(alternateNames = {"category_id", "cid"})
    public String categoryId;
    /**
     * Read from the JSON key "data", not "date".
     */
    @JSONField(name = "data")
    public String date;
    @JSONField(alternateNames = "dtime")
    public long del_time;
    /**
     * The alternate names include category_name, so folder entries put their name in this field
     * too.
     */
    @JSONField(alternateNames = {"file_name", "category_name", "n"})
    public String fileName;
    @JSONField(name = "file_answer")
    public String fileAnswer;
    /**
     * 文件ID
     */
    @JSONField(alternateNames = {"file_id", "fid"})
    public String fileId;
    /**
     * 文件状态
     */
    @JSONField(alternateNames = {"file_status", "sta"})
    public String fileStatus;
    @JSONField(name = "ico")
    public String ico = "";

    @JSONField(name = "is_private")
    public boolean isPrivate = false;
    @JSONField(alternateNames = {"is_mark", "m"})
    public boolean isMark;
    @JSONField(alternateNames = {"parent_id", "pid"})
    public String parentId;
    @JSONField(alternateNames = {"pick_code", "pc"})
    public String pickCode;
    @JSONField(alternateNames = {"is_video", "isv", "iv"})
    public boolean isVideo = false;
    @JSONField(alternateNames = {"type", "fc"})
    public int type;
    @JSONField(alternateNames = {"thumb", "uo", "u"})
    public String thumb;
    @JSONField(alternateNames = {"thumb_url", "music_cover"})
    public String thumbUrl;
    @JSONField(name = "thumb_url_480")
    public String thumbUrl480;
    @JSONField(alternateNames = {"thumd_url_800", "img_url_800"})
    public String thumbUrl800;
    @JSONField(alternateNames = {"source_url", "play_url"})
    public String sourcesUrl;
    @JSONField(alternateNames = {"file_size", "s"})
    public long fileSize;
    @JSONField(alternateNames = {"file_type", "class"})
    public String fileType;
    public String description;
    @JSONField(alternateNames = {"utime", "user_utime", "update_time", "tu"})
    public long uTime;
    /**
     * Times are treated as seconds: getDataTimeStr multiplies the chosen time by 1000 before
     * formatting it.
     */
    @JSONField(alternateNames = {"ptime", "user_ptime", "create_time", "tp", "te"})
    public long pTime;
    @JSONField(name = "real_user_ptime")
    public long realUserPtime;
    @JSONField(alternateNames = {"sha1", "sha"})
    public String sha1;
    public String info_hash;
    @JSONField(alternateNames = {"definition2", "vdi"})
    public int maxDefinition = 0;
    /**
     * Opaque value attached by callers through setUserData; no other logic in this class reads it.
     */
    private Object userData;

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;

        // The raw name is stored first and is replaced only when conversion yields non-empty text,
        // so an exception or empty result keeps the raw name.
        if (!TextUtils.isEmpty(fileName)) {
            String fileNameTrans = null;
            try {
                fileNameTrans = convertToRegularChar(fileName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!TextUtils.isEmpty(fileNameTrans)) {
                this.fileName = fileNameTrans;
            }
        }
    }

    public void setPickCode(String pickCode) {
        this.pickCode = pickCode;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setType(int fileType) {
        this.type = fileType;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setThumbUrl800(String thumbUrl800) {
        this.thumbUrl800 = thumbUrl800;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public void setThumbUrl480(String thumbUrl480) {
        this.thumbUrl480 = thumbUrl480;
    }

    public void setSourcesUrl(String sourcesUrl) {
        this.sourcesUrl = sourcesUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;

        // Keeps the cached size text in step with the new size; without this, getFileSizeStr would
        // keep returning text formatted for an earlier size.
        this.fileSizeStr = FileUtils.formatFileSize(fileSize);
    }

    public int getMaxDefinition() {
        return maxDefinition;
    }

    public void setMaxDefinition(int maxDefinition) {
        this.maxDefinition = maxDefinition;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }


    public boolean checkFileStatus() {
        // Folders pass regardless of status; other entries need status "1" or "2". Because
        // getFileStatus reports "-1" for deleted entries, a deleted non-folder fails.
        return getType() == FileNodeType.FOLDER || "1".equals(getFileStatus()) || "2".equals(getFileStatus());
    }

    @JSONField(name = "deleted")
    public boolean deleted = false;

    @JSONField(name = "file_category")
    public int fileCategory = 0;

    //上次播放同步的时间
    @JSONField(name = "current_time")
    public int currentTime = 0;

    @JSONField(name = "last_time")
    public int lastTime = 0;

    //是否已经播放结束
    @JSONField(name = "played_end")
    public int playedEnd = 0;

    //总时长
    @JSONField(name = "play_long")
    public int playLong = 0;

    /**
     * Defaults to 1, so an entry with no fileStatus that is not deleted reports status "1".
     */
    @JSONField(name = "share_state")
    public int shareState = 1;

    /**
     * 是否是置顶文件
     * 0否，1是
     */
    @JSONField(name = "is_top")
    public int isTop = 0;
    /**
     * 是否有敏感内容
     */
    @JSONField(alternateNames = "hdf")
    public int isHideSecret;

    public void setCateMark(int cateMark) {
        this.cateMark = cateMark;
    }

    private void setFileSizeStr(String file_size) {
        fileSizeStr = file_size;
    }

    public void setFileCategory(int fileCategory) {
        this.fileCategory = fileCategory;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setPlayedEnd(int playedEnd) {
        this.playedEnd = playedEnd;
    }

    public void setPlayLong(int playLong) {
        this.playLong = playLong;
    }

    public void setShareState(int shareState) {
        this.shareState = shareState;
    }

    public int getShareState() {
        return shareState;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setpTime(long pTime) {
        this.pTime = pTime;
    }

    public void setuTime(long uTime) {
        this.uTime = uTime;
    }

    public void setRealUserPtime(long realUserPtime) {
        this.realUserPtime = realUserPtime;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDel_time(long del_time) {
        this.del_time = del_time;
    }

    public void setFileAnswer(String fileAnswer) {
        this.fileAnswer = fileAnswer;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setMark(boolean mark) {
        isMark = mark;
    }

    /**
     * 是否为目录类型
     */
    public boolean isFolder() {
        // Compares the raw type code directly, whereas getType maps the code through FileNodeType.
        return this.type == 0;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public FileNodeType getType() {
        return FileNodeType.fromValue(type);
    }

    public FileAid getAreaId() {
        return FileAid.fromValue(areaId);
    }

    public FileOrigin getCateMark() {
        return FileOrigin.fromValue(cateMark);
    }

    public String getCategoryId() {
        // Multi-file entries report their parent. Otherwise an explicit categoryId wins and fileId
        // is the fallback; for example, categoryId "" with fileId "42" yields "42".
        if (getType() == FileNodeType.MULTI_FILE) {
            return parentId;
        }

        if (!TextUtils.isEmpty(categoryId)) {
            return categoryId;
        }
        return fileId;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public String getDate() {
        return date;
    }

    public long getDel_time() {
        return del_time;
    }

    public String getFileName() {
        // The converted name is written back into the field, so later calls find no mapped
        // surrogate pairs left and return the same text.
        if (!TextUtils.isEmpty(fileName)) {
            String fileNameTrans = null;
            try {
                fileNameTrans = convertToRegularChar(fileName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!TextUtils.isEmpty(fileNameTrans)) {
                fileName = fileNameTrans;
            }
        }

        return fileName;
    }

    public String getFileAnswer() {
        return fileAnswer;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileStatus() {
        // Precedence is: deleted gives "-1", then an explicit status, then one derived from
        // shareState, where 1 gives "1" and any other value gives "-1".
        if (deleted) {
            return "-1";
        }

        if (!TextUtils.isEmpty(fileStatus)) {
            return fileStatus;
        }

        return shareState == 1 ? "1" : "-1";
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isMark() {
        return isMark;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPickCode() {
        return pickCode;
    }

    public boolean isVideo() {
        if (isVideo) {
            return true;
        }
        // True if the flag is set or the file type text is "video" in any letter case.
        return "video".equalsIgnoreCase(fileType);
    }

    public String getThumbUrl() {
        // After expiry no URL is handed out, even if one is stored.
        if (isExpired()) {
            return null;
        }

        if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.startsWith("http://")) {
            thumbUrl = thumbUrl.replace("http://", "https://");
        }
        // When the URL is still empty, it is generated from thumb and sha1. The generator writes
        // thumbUrl through its setter, so the return below sees the new value, and the 480, 800
        // and source URLs are filled as a side effect.
        if (TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(getThumb()) && !TextUtils.isEmpty(getSha1())) {
            setImageSourcesThumbUrl();
        }

        return thumbUrl;
    }

    /**
     * An absolute thumbUrl is returned, upgraded to https. Otherwise thumbUrl is treated as a
     * suffix on a path built from the thumb domain and sha1. Example: thumbDomain "7", sha1
     * "abcdef12", size "480" gives "7a/bc/de/abcdef12_480" + thumbUrl.
     */
    private String _getThumbUrl(String appendUrl) {
        // Every derived size starts from thumbUrl, so without it no size variant can be produced
        // here.
        if (TextUtils.isEmpty(thumbUrl)) {
            return null;
        }

        String urlCheck = "";
        // Only the first seven characters are examined. A value of seven characters or fewer
        // leaves urlCheck empty and falls through to path building.
        if (thumbUrl.length() > 7) {
            urlCheck = thumbUrl.substring(0, 7).toLowerCase();
        }
        if (urlCheck.equals("http://") || urlCheck.equals("https:/")) {
            if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.startsWith("http://")) {
                thumbUrl = thumbUrl.replace("http://", "https://");
            }

            return thumbUrl;
        }

        String thumbDomain = DiskApplication.getInstance().getThumbDomain();
        // The three directory segments need at least five sha1 characters; with fewer, or with no
        // domain, there is no URL.
        if (TextUtils.isEmpty(thumbDomain) || TextUtils.isEmpty(sha1) || sha1.length() < 5) {
            return null;
        }

        String tmp = thumbDomain + sha1.substring(0, 1) + "/"
                + sha1.substring(1, 3) + "/"
                + sha1.substring(3, 5) + "/"
                + sha1;

        return tmp + "_" + appendUrl + thumbUrl;
    }

    /**
     * 根据 thumb 与 sha1 生成各尺寸的图片地址
     */
    private void setImageSourcesThumbUrl() {
        // Any exception is caught and printed, leaving whatever fields were already set. Callers
        // reach this only with a non-empty thumb and sha1.
        try {
            String thumbDomain = DiskApplication.getInstance().getThumbDomain();
            if (TextUtils.isEmpty(thumbDomain)) {
                return;
            }
            String thumb = getThumb();
            String sha1 = getSha1();
            if (TextUtils.isEmpty(sha1) || sha1.length() < 5) {
                return;
            }

            String tmp = thumbDomain + sha1.substring(0, 1) + "/"
                    + sha1.substring(1, 3) + "/"
                    + sha1.substring(3, 5) + "/"
                    + sha1;

            if (!TextUtils.isEmpty(thumb) && thumb.startsWith("http") && thumb.contains("s=")) {
                String[] parts = thumb.split("s=");
                if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                    String sign = parts[1];
                    setThumbUrl(tmp + "_200s?s=" + sign);
                    setThumbUrl480(tmp + "_480?s=" + sign);
                    setThumbUrl800(tmp + "_800?s=" + sign);
                    setSourcesUrl(tmp + "_1440?s=" + sign);
                }
            } else {
                // Otherwise thumb is appended after each size tag as a suffix, for example tmp +
                // "_480" + thumb.
                setThumbUrl(tmp + "_200s" + thumb);
                setThumbUrl480(tmp + "_480" + thumb);
                setThumbUrl800(tmp + "_800" + thumb);
                setSourcesUrl(tmp + "_1440" + thumb);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getThumbUrl1440() {
        if (isExpired()) {
            return null;
        }
        // Derived from thumbUrl on every call rather than from sourcesUrl, and not cached.
        return _getThumbUrl("1440");
    }

    public String getThumbUrl480() {
        if (isExpired()) {
            // Clears the cached value so an expired URL is not kept in the field.
            thumbUrl480 = null;
            return null;
        }
        if (TextUtils.isEmpty(thumbUrl480)) {
            // If thumbUrl is already absolute, _getThumbUrl returns it unchanged, so this size
            // ends up with the same URL as thumbUrl.
            thumbUrl480 = _getThumbUrl("480");
        }

        if (!TextUtils.isEmpty(thumbUrl480) && thumbUrl480.startsWith("http://")) {
            thumbUrl480 = thumbUrl480.replace("http://", "https://");
        }

        // The last fallback regenerates all four URLs from thumb and sha1 and returns the newly
        // written 480 value.
        if (TextUtils.isEmpty(thumbUrl480) && !TextUtils.isEmpty(getThumb()) && !TextUtils.isEmpty(getSha1())) {
            setImageSourcesThumbUrl();
        }
        return thumbUrl480;
    }

    public String getThumbUrl800() {
        if (isExpired()) {
            thumbUrl800 = null;
            return null;
        }
        // Follows the same order as the 480 variant: derive from thumbUrl, upgrade to https, then
        // regenerate from thumb and sha1 if still empty.
        if (TextUtils.isEmpty(thumbUrl800)) {
            thumbUrl800 = _getThumbUrl("800");
        }

        if (!TextUtils.isEmpty(thumbUrl800) && thumbUrl800.startsWith("http://")) {
            thumbUrl800 = thumbUrl800.replace("http://", "https://");
        }

        if (TextUtils.isEmpty(thumbUrl800) && !TextUtils.isEmpty(getThumb()) && !TextUtils.isEmpty(getSha1())) {
            setImageSourcesThumbUrl();
        }
        return thumbUrl800;
    }

    public String getSourcesUrl() {
        if (isExpired()) {
            return null;
        }

        if (!TextUtils.isEmpty(sourcesUrl) && sourcesUrl.startsWith("http://")) {
            sourcesUrl = sourcesUrl.replace("http://", "https://");
        }
        // The regeneration writes sourcesUrl with the "_1440" size tag.
        if (TextUtils.isEmpty(sourcesUrl) && !TextUtils.isEmpty(getThumb()) && !TextUtils.isEmpty(getSha1())) {
            setImageSourcesThumbUrl();
        }

        return sourcesUrl;
    }

    private String fileSizeStr;

    public String getFileSizeStr() {

        // Formatted on first use; setFileSize refreshes it whenever the size is set through the
        // setter.
        if (fileSizeStr == null) {
            fileSizeStr = FileUtils.formatFileSize(fileSize);
        }

        return fileSizeStr;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > EXPIRED;
    }

    /**
     * 数学字母数字符号（低位代理）到普通字母、数字的映射
     */
    public Map<Character, Character> initRegularCharMap() {
        // This is the fallback when the application supplies no shared map. It builds four runs of
        // 26 low-surrogate code units, alternating between upper- and lower-case ASCII letters,
        // and two runs of 10 mapping to digits, 124 entries in total. For example, (char)(0xDDD4 +
        // 2) maps to 'C'.
        Map<Character, Character> regularCharMap = new HashMap<>();
        for (int i = 0; i < 26; i++) {
            char upperChar = (char) ('A' + i);
            regularCharMap.put((char) (0xDDD4 + i), upperChar);
            char lowerChar = (char) ('a' + i);
            regularCharMap.put((char) (0xDDEE + i), lowerChar);
            regularCharMap.put((char) (0xDE08 + i), upperChar);
            regularCharMap.put((char) (0xDE22 + i), lowerChar);
        }
        for (int i = 0; i < 10; i++) {
            char digitChar = (char) ('0' + i);
            regularCharMap.put((char) (0xDFEC + i), digitChar);
            regularCharMap.put((char) (0xDFF6 + i), digitChar);
        }
        return regularCharMap;
    }

    public String convertToRegularChar(String fileName) {
        // Returning "" makes both setFileName and getFileName keep the original name, since they
        // accept only a non-empty result.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        Map<Character, Character> regularCharMap = DiskApplication.getInstance().getCharMap();
        if (regularCharMap == null) {
            regularCharMap = initRegularCharMap();
        }

        StringBuilder sb = new StringBuilder();
        char[] charArray = fileName.toCharArray();
        boolean hasMathUpperChar = false;

        for (char c : charArray) {
            // 数学字母数字符号的高位代理
            if ('\uD835' == c) {
                // The high surrogate is held back until the next character decides whether the
                // pair is replaced.
                hasMathUpperChar = true;
                continue;
            }

            if (hasMathUpperChar) {
                if (regularCharMap.containsKey(c)) {
                    sb.append(regularCharMap.get(c));
                } else {
                    sb.append('\uD835');
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }

            hasMathUpperChar = false;
        }

        return sb.toString();
    }

    public String getFileType() {
        return fileType;
    }

    public long getpTime() {
        return pTime;
    }

    public long getuTime() {
        return uTime;
    }

    public long getDisplayTime() {
        // Folders prefer their pTime and files prefer realUserPtime; either one is used only when
        // positive, otherwise uTime is the fallback.
        if (getType() == FileNodeType.FOLDER) {
            if (getpTime() > 0) {
                return getpTime();
            }
        } else {
            if (getRealUserPtime() > 0) {
                return getRealUserPtime();
            }
        }
        return getuTime();
    }

    private String dateTimeStr = null;

    public String getDataTimeStr() {
        // Computed once and cached, so later time changes do not alter it. A time of 0 or less
        // caches "".
        if (dateTimeStr == null) {
            long time = getDisplayTime();
            if (time > 0) {
                dateTimeStr = TimeUtils.formatDateTime(time * 1000);
            } else {
                dateTimeStr = "";
            }
        }
        return dateTimeStr;
    }

    private String timeStr = null;

    public String getTimeStr() {
        if (timeStr != null) {
            return timeStr;
        }

        // Ensures dateTimeStr is non-null before its length is read.
        if (dateTimeStr == null) {
            getDataTimeStr();
        }

        // Keeps everything after the first 11 characters when the text is longer than 12; for
        // example, a 16-character text yields its last 5 characters.
        if (dateTimeStr.length() > 12) {
            timeStr = dateTimeStr.substring(11);
        } else {
            timeStr = "";
        }
        return timeStr;
    }

    public long getRealUserPtime() {
        return realUserPtime;
    }

    public boolean isImage() {
        return FileTypes.isImage(getFileName());
    }

    public boolean isAudio() {
        return FileTypes.isAudio(getFileName());
    }

    public int getPlayedEnd() {
        return playedEnd;
    }

    public int getPlayLong() {
        return playLong;
    }

    public String getSha1() {
        return sha1;
    }

    public String getThumb() {
        return thumb;
    }

    public int getFileCategory() {
        return fileCategory;
    }

    public String getIco() {
        // Without an explicit icon, the file name's extension is used.
        if (TextUtils.isEmpty(ico)) {
            return FileTypes.getExtension(getFileName());
        }
        return ico;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public boolean isTop() {
        return isTop == 1;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isExist() {
        // Always returns false.
        return false;
    }

    /**
     * 设置数据
     */
    public void setUserData(Object data) {
        userData = data;
    }

    /**
     * 获取数据
     */
    public Object getUserData() {
        return userData;
    }

    public String getId() {
        // Reads the raw categoryId field, not getCategoryId, so there is no parentId or multi-file
        // handling here.
        return TextUtils.isEmpty(fileId) ? categoryId : fileId;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on pickCode, and a String argument is compared with pickCode
        // directly.
        if (this == obj) {
            return true;
        } else if (obj instanceof RemoteFile) {
            return TextUtils.equals(pickCode, ((RemoteFile) obj).getPickCode());
        } else if (obj instanceof String) {
            return TextUtils.equals(pickCode, (String) obj);
        } else {
            return pickCode.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // A null pickCode hashes to 0, consistent with equals comparing pickCode alone.
        return pickCode == null ? 0 : pickCode.hashCode();
    }

    @Override
    public String toString() {
        return "areaId:" + areaId + ", categoryId:" + categoryId + ", parentId:" + parentId;
    }

}
