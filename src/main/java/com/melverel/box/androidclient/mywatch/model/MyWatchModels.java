/*
 * Plain data holders that Gson fills from JSON server responses for watch history, file lists,
 * media detail and play history, plus two UI-state holders and a small parse helper. Gson binds by
 * field name, so each snake_case field must keep the exact spelling of its JSON key, and it writes
 * fields directly without calling the setters. The response wrappers carry a state flag, an errno
 * code and an error text around a payload such as ListData, FileListData, MyWatchDetail or
 * PlayHistoryData. Those payloads in turn hold lists of MyWatchItem, RelateFile, RatingData,
 * RelatedData or TypeData. parsePlayHistory is the one parse helper defined here, and it turns any
 * parse failure into null.
 */
package com.melverel.box.androidclient.mywatch.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * MyWatch数据模型类，每个模型作为内部静态类
 */
public class MyWatchModels {

    /**
     * 基础响应
     */
    public static class BaseResponse {
        /**
         * Gson leaves primitive fields at their Java defaults when a key is absent, so a response
         * without a state key reads as false here and errno reads as 0.
         */
        private boolean state;
        private int errno;
        /**
         * Stays null when the server sends no error key, so callers showing it need a null check.
         */
        private String error;

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        /**
         * Returns exactly the state flag and does not look at errno, so a body with state true and
         * a nonzero errno still counts as successful.
         */
        public boolean isSuccessful() {
            return state;
        }

        public int getErrno() {
            return errno;
        }

        public void setErrno(int errno) {
            this.errno = errno;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }

    /**
     * 文件列表数据
     */
    public static class FileListData {
        /**
         * The count is stored as sent and does not depend on list.size(); nothing here keeps the
         * two in step, so a paged response can report a count of 200 while the list holds 20.
         */
        private int count;
        /**
         * Stays null, not empty, when the JSON has no list key, so callers must null-check before
         * iterating.
         */
        private List<RelateFile> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<RelateFile> getList() {
            return list;
        }

        public void setList(List<RelateFile> list) {
            this.list = list;
        }
    }

    /**
     * 列表数据
     */
    public static class ListData {
        private int count;
        /**
         * Elements are bound as MyWatchItem, so each one gets the title fallback in
         * MyWatchItem.getTitle.
         */
        private List<MyWatchItem> list;
        /**
         * The type is kept as a free string; nothing here ties it to the SectionType enum.
         */
        private String type;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<MyWatchItem> getList() {
            return list;
        }

        public void setList(List<MyWatchItem> list) {
            this.list = list;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * 观看记录项
     */
    public static class MyWatchItem {
        //基础信息
        private String cover;          // 封面URL
        /**
         * A primitive long, so a missing key yields 0 rather than null, unlike the boxed time
         * fields further down.
         */
        private long created_time;     // 创建时间
        /**
         * Kept as a string exactly as received, with no validation or trimming.
         */
        private String pick_code;      // 提取码
        private String title;          // 文件标题
        private int channel_id;
        private String file_id;        // 文件ID
        private String file_name;      // 文件名
        /**
         * The size is kept as a String, so any arithmetic or formatting on it needs parsing by the
         * caller.
         */
        private String file_size;      // 文件大小
        /**
         * Boxed Integer fields such as this one stay null when the key is absent, which lets
         * callers tell a missing value from zero; unboxing one into an int without a check throws
         * NullPointerException.
         */
        private Integer file_type;     // 文件类型
        private Integer files_count;   // 文件数量
        /**
         * A primitive int, unlike the boxed parent and media ids, so it reads 0 when the key is
         * absent.
         */
        private int id;                // ID
        private Integer is_mark;       // 是否标记
        private Integer multimedia_id; // 多媒体ID
        private Integer parent_id;     // 父ID
        private String cover_sha1;     // 封面SHA1
        private String cover_url;      // 封面URL
        private long user_id;          // 用户ID
        /**
         * Boxed here but a primitive long in MyWatchDetail, so the same key reads as null in a
         * list item and as 0 in a detail.
         */
        private Long visited_time;     // 访问时间
        private Long watched_time;     // 观看时间


        /**
         * 获取有效标题，标题为空时使用文件名
         * @return 有效的标题
         */
        public String getTitle() {
            // Falls back from title to file_name to the empty string, and TextUtils.isEmpty treats
            // null and zero length alike; for example, title null and file_name movie.mkv yields
            // movie.mkv. Gson reads and writes the raw field, so this fallback applies only
            // through the getter.
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
            if (!TextUtils.isEmpty(file_name)) {
                return file_name;
            }
            // Reached only when both title and file_name are null or empty, so the result of
            // getTitle is never null.
            return "";
        }

        /**
         * 获取频道ID
         * @return 频道ID
         */
        public int getChannel_id() {
            return channel_id;
        }

        /**
         * 获取封面URL
         * @return 封面URL
         */
        public String getCover() {
            // cover and cover_url are separate fields with no fallback between them; each getter
            // returns only its own value, which may be null.
            return cover;
        }

        /**
         * 获取封面SHA1
         * @return 封面SHA1
         */
        public String getCover_sha1() {
            return cover_sha1;
        }

        /**
         * 获取封面URL
         * @return 封面URL
         */
        public String getCover_url() {
            return cover_url;
        }

        /**
         * 获取创建时间
         * @return 创建时间戳
         */
        public long getCreated_time() {
            return created_time;
        }

        /**
         * 获取文件ID
         * @return 文件ID
         */
        public String getFile_id() {
            return file_id;
        }

        /**
         * 获取文件名
         * @return 文件名
         */
        public String getFile_name() {
            return file_name;
        }

        /**
         * Returns the raw string with no unit conversion.
         */
        public String getFile_size() {
            return file_size;
        }

        public Integer getFile_type() {
            return file_type;
        }

        public Integer getFiles_count() {
            return files_count;
        }

        public int getId() {
            return id;
        }

        public Integer getIs_mark() {
            return is_mark;
        }

        public Integer getMultimedia_id() {
            return multimedia_id;
        }

        public Integer getParent_id() {
            return parent_id;
        }

        public String getPick_code() {
            return pick_code;
        }

        public long getUser_id() {
            return user_id;
        }

        public Long getVisited_time() {
            return visited_time;
        }

        public Long getWatched_time() {
            return watched_time;
        }

        /**
         * Gson never calls these setters because it assigns fields reflectively; they only take
         * effect for code that builds or edits items by hand.
         */
        public void setChannel_id(int channel_id) {
            this.channel_id = channel_id;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCover_sha1(String cover_sha1) {
            this.cover_sha1 = cover_sha1;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public void setCreated_time(long created_time) {
            this.created_time = created_time;
        }

        public void setFile_id(String file_id) {
            this.file_id = file_id;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public void setFile_size(String file_size) {
            this.file_size = file_size;
        }

        public void setFile_type(Integer file_type) {
            this.file_type = file_type;
        }

        public void setFiles_count(Integer files_count) {
            this.files_count = files_count;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_mark(Integer is_mark) {
            this.is_mark = is_mark;
        }

        public void setMultimedia_id(Integer multimedia_id) {
            this.multimedia_id = multimedia_id;
        }

        public void setParent_id(Integer parent_id) {
            this.parent_id = parent_id;
        }

        public void setPick_code(String pick_code) {
            this.pick_code = pick_code;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        public void setVisited_time(Long visited_time) {
            this.visited_time = visited_time;
        }

        public void setWatched_time(Long watched_time) {
            this.watched_time = watched_time;
        }
    }

    /**
     * 视频项
     */
    public static class VideoItem extends MyWatchItem {
    }

    /**
     * 通用响应包装
     * @param <T> 响应数据类型
     */
    public static class MyWatchResponse<T> {
        private boolean state;
        private int errno;
        private String error;
        /**
         * Because of type erasure, Gson fills data with the right type only when the response is
         * parsed with a TypeToken that names T. Parsed as the raw class, an object payload arrives
         * as a LinkedTreeMap, and casting it to the expected type throws ClassCastException.
         */
        private T data;

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public int getErrno() {
            return errno;
        }

        public void setErrno(int errno) {
            this.errno = errno;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        /**
         * Mirrors isState exactly, in the same way as BaseResponse.isSuccessful.
         */
        public boolean isSuccessful() {
            return state;
        }
    }

    /**
     * 播放历史响应数据 - 用于存储播放历史
     */
    public static class PlayHistoryResponse {
        /**
         * Unlike the other wrappers, this one has no isSuccessful, so callers read isState; a
         * missing state key leaves it false.
         */
        private int errno;
        private String error;
        private boolean state;
        /**
         * Null whenever the JSON has no data key or sends JSON null for it, so callers must check
         * before calling its getters.
         */
        private PlayHistoryData data;

        public PlayHistoryData getData() {
            return data;
        }

        public int getErrno() {
            return errno;
        }

        public String getError() {
            return error;
        }

        public boolean isState() {
            return state;
        }

        public void setData(PlayHistoryData data) {
            this.data = data;
        }

        public void setErrno(int errno) {
            this.errno = errno;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setState(boolean state) {
            this.state = state;
        }
    }

    /**
     * This is the payload of PlayHistoryResponse, reached through getData, and each field maps to
     * the JSON key of the same name.
     */
    public static class PlayHistoryData {
        /**
         * add_time and time are int rather than long, so a value beyond 2147483647 makes Gson
         * throw during parsing, and parsePlayHistory turns that failure into a null result.
         */
        private int add_time;
        private int category;
        private String file_name;
        private String hash;
        private String pick_code;
        /**
         * Kept as a plain string as received; no URL building or checking happens here.
         */
        private String thumb;
        private int time;

        public int getAdd_time() {
            return add_time;
        }

        public int getCategory() {
            return category;
        }

        public String getFile_name() {
            return file_name;
        }

        public String getHash() {
            return hash;
        }

        public String getPick_code() {
            return pick_code;
        }

        public String getThumb() {
            return thumb;
        }

        public int getTime() {
            return time;
        }

        public void setAdd_time(int add_time) {
            this.add_time = add_time;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setPick_code(String pick_code) {
            this.pick_code = pick_code;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }

    /**
     * 相关文件信息
     */
    public static class RelateFile {
        private long created_time;
        private String ico;
        private String pick_code;
        /**
         * file_type and is_mark are primitive here while MyWatchItem boxes them, so in a
         * RelateFile an absent key and a zero value look the same.
         */
        private int file_type;
        private int is_mark;
        private String file_eda;
        private String file_id;
        private String file_name;
        private String file_size;
        /**
         * Elements are typed as Object, so Gson builds them generically: JSON objects become
         * LinkedTreeMap, arrays become ArrayList and every number becomes a Double. Casting an
         * element to Integer therefore throws ClassCastException.
         */
        private List<Object> fl;
        private String u;
        private String sha1;
        private String sha;
        /**
         * These boxed fields stay null when their keys are absent, so they must be checked before
         * unboxing.
         */
        private Integer vdi;
        private Long user_utime;
        private Long user_ptime;
        private Integer play_long;
        private Integer iv;

        public long getCreated_time() {
            return created_time;
        }

        public String getFile_eda() {
            return file_eda;
        }

        public String getFile_id() {
            return file_id;
        }

        public String getFile_name() {
            return file_name;
        }

        public String getFile_size() {
            return file_size;
        }

        public int getFile_type() {
            return file_type;
        }

        /**
         * Returns the stored list itself, which may be null when the key was missing.
         */
        public List<Object> getFl() {
            return fl;
        }

        public String getIco() {
            return ico;
        }

        public int getIs_mark() {
            return is_mark;
        }

        public Integer getIv() {
            return iv;
        }

        public String getPick_code() {
            return pick_code;
        }

        public Integer getPlay_long() {
            return play_long;
        }

        public String getSha() {
            return sha;
        }

        public String getSha1() {
            return sha1;
        }

        public String getU() {
            return u;
        }

        public Long getUser_ptime() {
            return user_ptime;
        }

        public Long getUser_utime() {
            return user_utime;
        }

        public Integer getVdi() {
            return vdi;
        }

        public void setCreated_time(long created_time) {
            this.created_time = created_time;
        }

        public void setFile_eda(String file_eda) {
            this.file_eda = file_eda;
        }

        public void setFile_id(String file_id) {
            this.file_id = file_id;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public void setFile_size(String file_size) {
            this.file_size = file_size;
        }

        public void setFile_type(int file_type) {
            this.file_type = file_type;
        }

        public void setFl(List<Object> fl) {
            this.fl = fl;
        }

        public void setIco(String ico) {
            this.ico = ico;
        }

        public void setIs_mark(int is_mark) {
            this.is_mark = is_mark;
        }

        public void setIv(Integer iv) {
            this.iv = iv;
        }

        public void setPick_code(String pick_code) {
            this.pick_code = pick_code;
        }

        public void setPlay_long(Integer play_long) {
            this.play_long = play_long;
        }

        public void setSha(String sha) {
            this.sha = sha;
        }

        public void setSha1(String sha1) {
            this.sha1 = sha1;
        }

        public void setU(String u) {
            this.u = u;
        }

        public void setUser_ptime(Long user_ptime) {
            this.user_ptime = user_ptime;
        }

        public void setUser_utime(Long user_utime) {
            this.user_utime = user_utime;
        }

        public void setVdi(Integer vdi) {
            this.vdi = vdi;
        }
    }

    /**
     * 区块数据 - 用于界面显示
     */
    public static class SectionData {
        /**
         * Has the same shape as MyWatchHomeSection but keeps the type as a String instead of
         * SectionType and has only the implicit no-argument constructor.
         */
        private String title;
        private String type;
        private List<MyWatchItem> items;
        /**
         * Stored separately from items.size(), so it can hold a server total larger than the
         * number of items kept.
         */
        private int totalCount;

        public List<MyWatchItem> getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public String getType() {
            return type;
        }

        public void setItems(List<MyWatchItem> items) {
            this.items = items;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * 评级数据
     */
    public static class RatingData {
        /**
         * A primitive int, so it reads 0 when the key is absent.
         */
        private int platform_id;
        private String platform_name;
        /**
         * The rating is a String, so sorting or comparing it numerically needs parsing by the
         * caller.
         */
        private String rating;

        public int getPlatform_id() {
            return platform_id;
        }

        public String getPlatform_name() {
            return platform_name;
        }

        public String getRating() {
            return rating;
        }

        public void setPlatform_id(int platform_id) {
            this.platform_id = platform_id;
        }

        public void setPlatform_name(String platform_name) {
            this.platform_name = platform_name;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }
    }

    /**
     * 相关数据
     */
    public static class RelatedData {
        /**
         * id and related_id are primitive ints, so both read 0 when their keys are absent.
         */
        private int id;
        private int related_id;
        private String related_name;
        private String value;

        public int getId() {
            return id;
        }

        public int getRelated_id() {
            return related_id;
        }

        public String getRelated_name() {
            return related_name;
        }

        public String getValue() {
            return value;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRelated_id(int related_id) {
            this.related_id = related_id;
        }

        public void setRelated_name(String related_name) {
            this.related_name = related_name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
    /**
     * 类型数据
     */
    public static class TypeData {
        /**
         * Each entry of MyWatchDetail.type_data is one of these; type_id reads 0 and type_name
         * null when their keys are absent.
         */
        private int type_id;
        private String type_name;

        public int getType_id() {
            return type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }
    }

    /**
     * 我的观看详情响应类，代表从API接收到的完整的单个媒体项详情响应结构
     */
    public static class MyWatchDetailResponse {
        /**
         * Uses the same envelope as MyWatchResponse but fixes data to MyWatchDetail, so it parses
         * with a plain class token and needs no TypeToken.
         */
        private boolean state;
        private int errno;
        private String error;
        /**
         * Null when the JSON carries no data object.
         */
        private MyWatchDetail data;

        public MyWatchDetail getData() {
            return data;
        }

        public void setData(MyWatchDetail data) {
            this.data = data;
        }

        public int getErrno() {
            return errno;
        }

        public void setErrno(int errno) {
            this.errno = errno;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        public boolean isSuccessful() {
            return state;
        }
    }

    /**
     * 我的观看详情类
     */
    public static class MyWatchDetail {
        /**
         * The count is stored as sent and is not computed from children_data, whose size may
         * differ from it.
         */
        private int all_files_count;
        private int channel_id;
        /**
         * Children are MyWatchItem, so each one gets the title fallback, and this list stays null
         * when the key is absent.
         */
        private List<MyWatchItem> children_data;
        private String country;
        private String cover;
        private String cover_sha1;
        private String cover_url;
        private long created_time;
        private String description;
        /**
         * This is the only boxed number in the class: it stays null when absent, while the other
         * counts, ids and times read 0.
         */
        private Integer duration;
        /**
         * Gson builds this map with generic values: nested objects become LinkedTreeMap, arrays
         * become ArrayList and numbers become Double, so a value sent as 3 comes back as 3.0.
         */
        private Map<String, Object> extra_info;
        private int id;
        private int is_collection;
        private String language;
        private int parent_id;
        private List<RatingData> rating_data;
        private List<RelatedData> related_data;
        /**
         * Kept as text; no date parsing happens here.
         */
        private String release_date;
        private String remarks;
        private String title;
        /**
         * Like MyWatchItem.file_size, this size is a String and needs parsing before any
         * arithmetic.
         */
        private String total_files_size;
        private List<TypeData> type_data;
        private long updated_time;
        private long user_id;
        /**
         * A primitive long, so an absent key reads as 0 rather than null.
         */
        private long visited_time;

        public int getAll_files_count() {
            return all_files_count;
        }

        public int getChannel_id() {
            return channel_id;
        }

        public List<MyWatchItem> getChildren_data() {
            return children_data;
        }

        public String getCountry() {
            return country;
        }

        public String getCover() {
            return cover;
        }

        public String getCover_sha1() {
            return cover_sha1;
        }

        public String getCover_url() {
            return cover_url;
        }

        public long getCreated_time() {
            return created_time;
        }

        public String getDescription() {
            return description;
        }

        public Integer getDuration() {
            return duration;
        }

        public Map<String, Object> getExtra_info() {
            return extra_info;
        }

        public int getId() {
            return id;
        }

        public int getIs_collection() {
            return is_collection;
        }

        public String getLanguage() {
            return language;
        }

        public int getParent_id() {
            return parent_id;
        }

        public List<RatingData> getRating_data() {
            return rating_data;
        }

        public List<RelatedData> getRelated_data() {
            return related_data;
        }

        public String getRelease_date() {
            return release_date;
        }

        public String getRemarks() {
            return remarks;
        }

        /**
         * Returns the raw title with no fallback to a file name, so unlike MyWatchItem.getTitle it
         * can return null.
         */
        public String getTitle() {
            return title;
        }

        public String getTotal_files_size() {
            return total_files_size;
        }

        public List<TypeData> getType_data() {
            return type_data;
        }

        public long getUpdated_time() {
            return updated_time;
        }

        public long getUser_id() {
            return user_id;
        }

        public long getVisited_time() {
            return visited_time;
        }

        public void setAll_files_count(int all_files_count) {
            this.all_files_count = all_files_count;
        }

        public void setChannel_id(int channel_id) {
            this.channel_id = channel_id;
        }

        public void setChildren_data(List<MyWatchItem> children_data) {
            this.children_data = children_data;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCover_sha1(String cover_sha1) {
            this.cover_sha1 = cover_sha1;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public void setCreated_time(long created_time) {
            this.created_time = created_time;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }

        public void setExtra_info(Map<String, Object> extra_info) {
            this.extra_info = extra_info;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_collection(int is_collection) {
            this.is_collection = is_collection;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public void setRating_data(List<RatingData> rating_data) {
            this.rating_data = rating_data;
        }

        public void setRelated_data(List<RelatedData> related_data) {
            this.related_data = related_data;
        }

        public void setRelease_date(String release_date) {
            this.release_date = release_date;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotal_files_size(String total_files_size) {
            this.total_files_size = total_files_size;
        }

        public void setType_data(List<TypeData> type_data) {
            this.type_data = type_data;
        }

        public void setUpdated_time(long updated_time) {
            this.updated_time = updated_time;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        public void setVisited_time(long visited_time) {
            this.visited_time = visited_time;
        }
    }

    // ==================== UI状态数据类 ====================

    /**
     * 观看首页UI状态 - 统一管理我的观看首页的UI状态
     */
    public static class MyWatchHomeUiState {
        /**
         * A fresh state starts not loading, with no error and an empty section list, so it can be
         * rendered before any data arrives without null handling.
         */
        private boolean isLoading = false;
        private String error = null;
        private List<MyWatchHomeSection> sections = new ArrayList<>();

        public String getError() {
            return error;
        }

        /**
         * Returns the stored list itself rather than a copy, so changes a caller makes to it also
         * change this state.
         */
        public List<MyWatchHomeSection> getSections() {
            return sections;
        }

        public boolean isLoading() {
            return isLoading;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setLoading(boolean loading) {
            isLoading = loading;
        }

        /**
         * Stores the given reference as it is; passing null replaces the default empty list and
         * makes getSections return null.
         */
        public void setSections(List<MyWatchHomeSection> sections) {
            this.sections = sections;
        }
    }

    /**
     * 观看首页分区类型
     */
    public enum SectionType {
        /**
         * Each MyWatchHomeSection carries one of these four constants; ordinal() and values()
         * follow the declaration order shown.
         */
        RECENT_WATCH,     // 最近观看
        COLLECTION,       // 我的收藏
        RECENT_ADD       ,       // 最近添加
        NOT_WATCHED       // 未观看
    }

    /**
     * 观看首页分区
     */
    public static class MyWatchHomeSection {
        private SectionType sectionType;
        private String title;
        private int totalCount;
        private List<MyWatchItem> items;

        /**
         * This is the only constructor, so a section is always created with all four values. items
         * is stored by reference, and totalCount is kept apart from items.size(), so nothing stops
         * a section from holding 10 items with a totalCount of 57.
         */
        public MyWatchHomeSection(SectionType sectionType, String title, int totalCount, List<MyWatchItem> items) {
            this.sectionType = sectionType;
            this.title = title;
            this.totalCount = totalCount;
            this.items = items;
        }

        public List<MyWatchItem> getItems() {
            return items;
        }

        public SectionType getSectionType() {
            return sectionType;
        }

        public String getTitle() {
            return title;
        }

        public int getTotalCount() {
            return totalCount;
        }

        /**
         * Replaces the list reference without copying, so later changes to the passed list show
         * through getItems.
         */
        public void setItems(List<MyWatchItem> items) {
            this.items = items;
        }

        public void setSectionType(SectionType sectionType) {
            this.sectionType = sectionType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }

    /**
     * 解析播放历史JSON，解析失败时返回null
     */
    public static PlayHistoryResponse parsePlayHistory(String json) {
        try {
            // A new Gson is built on each call, and fromJson returns null for null input. Any
            // exception, such as JsonSyntaxException for malformed text or an int overflow in
            // PlayHistoryData, is caught below.
            return new Gson().fromJson(json, PlayHistoryResponse.class);
        } catch (Exception e) {
            // Null covers both failed parsing and absent input, so callers must null-check the
            // result before calling getData(), which may itself return null.
            return null;
        }
    }
}
