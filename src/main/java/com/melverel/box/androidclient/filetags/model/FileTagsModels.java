/*
 * Plain data holders for two tag endpoints. The tag list response wraps a data object whose list
 * holds FileTag items, while the tag files response carries its TagFile list directly beside
 * paging and error fields. Field names mirror snake_case and short keys, and the classes hold no
 * logic beyond a few derived getters and one parsing setter. Success is read from state through
 * isSuccess on both response types, and no method checks code or errCode. Each instance holds only
 * its own state, set through its setters.
 */
package com.melverel.box.androidclient.filetags.model;

import java.util.List;

/**
 * 文件标签数据模型
 * 文件标签API返回的数据结构
 */
public class FileTagsModels {
    
    /**
     * 文件标签项
     * 标签项API返回的数据结构
     */
    public static class FileTag {
        /**
         * Every field is null or zero until set; sort is kept as a String, and the two times are
         * longs stored exactly as given, with no unit conversion.
         */
        private String id;
        private String name;
        private String sort;
        private long create_time;
        private long update_time;
        private String color;
        
        // Getters
        public String getId() { return id; }
        public String getName() { return name; }
        public String getSort() { return sort; }
        public long getCreate_time() { return create_time; }
        public long getUpdate_time() { return update_time; }
        public String getColor() { return color; }
        
        // Setters
        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
        public void setSort(String sort) { this.sort = sort; }
        public void setCreate_time(long create_time) { this.create_time = create_time; }
        public void setUpdate_time(long update_time) { this.update_time = update_time; }
        public void setColor(String color) { this.color = color; }
    }
    
    /**
     * 文件标签列表数据
     * 标签列表API返回的数据部分
     */
    public static class TagsListData {
        /**
         * total is stored on its own and is not derived from list, so nothing here keeps it equal
         * to list.size(); list is null until set.
         */
        private List<FileTag> list;
        private int total;
        private String order;
        private String sort;
        
        // Getters
        public List<FileTag> getList() { return list; }
        public int getTotal() { return total; }
        public String getOrder() { return order; }
        public String getSort() { return sort; }
        
        // Setters
        public void setList(List<FileTag> list) { this.list = list; }
        public void setTotal(int total) { this.total = total; }
        public void setOrder(String order) { this.order = order; }
        public void setSort(String sort) { this.sort = sort; }
    }
    
    /**
     * 标签列表响应结构
     * 标签列表API的完整响应
     */
    public static class TagsListResponse {
        /**
         * state is the only field isSuccess consults; code and message are carried along, but no
         * method here reads them.
         */
        private boolean state;
        private int code;
        private String message;
        private TagsListData data;
        
        // Getters
        public boolean getState() { return state; }
        public int getCode() { return code; }
        public String getMessage() { return message; }
        public TagsListData getData() { return data; }
        /**
         * Returns the same value as getState, under the boolean-style name.
         */
        public boolean isSuccess() { return state; }
        
        // Setters
        public void setState(boolean state) { this.state = state; }
        public void setCode(int code) { this.code = code; }
        public void setMessage(String message) { this.message = message; }
        public void setData(TagsListData data) { this.data = data; }
    }
    
    /**
     * 标签文件项
     * 标签文件列表API返回的文件信息结构
     */
    public static class TagFile {
        private String fid;
        private String cid;
        private String n;  // file_name
        private String s;  // file_size
        private String sha;
        private String t;
        private String te;
        private String to;
        private String pc;  // pick_code
        private String ico;
        /**
         * d starts at 1, so an item whose d is never set makes isDirectory return false;
         * isDirectory is true only when d is exactly 0, and any other value, such as 2, also reads
         * as not a directory.
         */
        private int d = 1;  // 1=file, 0=directory
        private int current_time;
        private int play_long;  // duration
        private int played_end;
        private String u;  // thumb_url
        private String tp;
        private String tu;
        
        // Getters
        public String getFid() { return fid; }
        public String getCid() { return cid; }
        /**
         * getFile_name and getN both read n, and getFile_size and getS both read s, so setting
         * through either name changes what both return.
         */
        public String getFile_name() { return n; }
        public String getFile_size() { return s; }
        public String getSha() { return sha; }
        public String getT() { return t; }
        public String getTe() { return te; }
        public String getTo() { return to; }
        public String getPc() { return pc; }
        /**
         * getPc and getPick_code share the pc field, as do setPc and setPick_code.
         */
        public String getPick_code() { return pc; }
        /**
         * Always returns null whatever was set; the u field is read through getThumbUrl or getU
         * instead.
         */
        public String getThumb_url() { return null; }
        public String getThumbUrl() { return u; }
        public String getIco() { return ico; }
        public String getN() { return n; }
        public String getS() { return s; }
        public int getD() { return d; }
        public int getCurrent_time() { return current_time; }
        public int getPlay_long() { return play_long; }
        public int getPlayed_end() { return played_end; }
        public String getU() { return u; }
        public String getTp() { return tp; }
        public String getTu() { return tu; }
        public boolean isDirectory() { return d == 0; }
        /**
         * Turns play_long into text only when it is positive: 3600 gives "3600", while 0 or a
         * negative count gives null.
         */
        public String getDuration() { return play_long > 0 ? String.valueOf(play_long) : null; }
        
        // Setters
        public void setFid(String fid) { this.fid = fid; }
        public void setCid(String cid) { this.cid = cid; }
        public void setFile_name(String file_name) { this.n = file_name; }
        public void setFile_size(String file_size) { this.s = file_size; }
        public void setSha(String sha) { this.sha = sha; }
        public void setT(String t) { this.t = t; }
        public void setTe(String te) { this.te = te; }
        public void setTo(String to) { this.to = to; }
        public void setPc(String pc) { this.pc = pc; }
        public void setPick_code(String pick_code) { this.pc = pick_code; }
        /**
         * Discards its argument, so u changes only through setU.
         */
        public void setThumb_url(String thumb_url) { /* 不做任何操作 */ }
        public void setIco(String ico) { this.ico = ico; }
        public void setN(String n) { this.n = n; }
        public void setS(String s) { this.s = s; }
        public void setD(int d) { this.d = d; }
        public void setCurrent_time(int current_time) { this.current_time = current_time; }
        public void setPlay_long(int play_long) { this.play_long = play_long; }
        public void setPlayed_end(int played_end) { this.played_end = played_end; }
        public void setU(String u) { this.u = u; }
        public void setTp(String tp) { this.tp = tp; }
        public void setTu(String tu) { this.tu = tu; }
        
        /**
         * Inverse of getDuration: null, or text that Integer.parseInt rejects such as "1:30" or
         * "", stores 0, while "90" stores 90; a null from getDuration therefore round-trips to 0.
         */
        public void setDuration(String duration) {
            try {
                this.play_long = duration != null ? Integer.parseInt(duration) : 0;
            } catch (NumberFormatException e) {
                this.play_long = 0;
            }
        }
    }
    
    /**
     * 标签文件列表响应
     * 标签文件列表API的完整响应
     */
    public static class TagFilesResponse {
        /**
         * state alone decides isSuccess; errCode and error sit beside it but are not consulted
         * here, and the paging counts are kept exactly as given, with none derived from data.
         */
        private boolean state;
        private String aid;
        private String cid;
        private int file_count;
        private int folder_count;
        private int page_size;
        private int count;
        private int offset;
        private int limit;
        private int is_asc;
        private String order;
        private int errCode;
        private String error;
        /**
         * Unlike the tag list response, the TagFile list sits directly on this response rather
         * than inside a nested data object.
         */
        private List<TagFile> data;
        
        // Getters
        public boolean getState() { return state; }
        public boolean isSuccess() { return state; }
        public String getAid() { return aid; }
        public String getCid() { return cid; }
        public int getFile_count() { return file_count; }
        public int getFolder_count() { return folder_count; }
        public int getPage_size() { return page_size; }
        public int getCount() { return count; }
        public int getOffset() { return offset; }
        public int getLimit() { return limit; }
        /**
         * is_asc is kept as a raw int; no getter turns it into a boolean or checks its range.
         */
        public int getIs_asc() { return is_asc; }
        public String getOrder() { return order; }
        public int getErrCode() { return errCode; }
        public String getError() { return error; }
        public List<TagFile> getData() { return data; }
        
        // Setters
        public void setState(boolean state) { this.state = state; }
        public void setAid(String aid) { this.aid = aid; }
        public void setCid(String cid) { this.cid = cid; }
        public void setFile_count(int file_count) { this.file_count = file_count; }
        public void setFolder_count(int folder_count) { this.folder_count = folder_count; }
        public void setPage_size(int page_size) { this.page_size = page_size; }
        public void setCount(int count) { this.count = count; }
        public void setOffset(int offset) { this.offset = offset; }
        public void setLimit(int limit) { this.limit = limit; }
        public void setIs_asc(int is_asc) { this.is_asc = is_asc; }
        public void setOrder(String order) { this.order = order; }
        public void setErrCode(int errCode) { this.errCode = errCode; }
        public void setError(String error) { this.error = error; }
        public void setData(List<TagFile> data) { this.data = data; }
    }
}
