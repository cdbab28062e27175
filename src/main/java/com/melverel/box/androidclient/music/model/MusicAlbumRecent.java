/*
 * Plain data holder that fastjson fills from one recent playlist record, one public field per JSON
 * key named in each annotation.
 */
package com.melverel.box.androidclient.music.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IFastJson;

/**
 * 功能：最近歌单数据结构
 */

public class MusicAlbumRecent implements IFastJson {
    @JSONField(name = "file_eda")
    public String file_eda;
    @JSONField(name = "topic_id")
    public String topic_id;
    @JSONField(name = "topic_name")
    public String topic_name;
    @JSONField(name = "topic_alias_name")
    public String topic_alias_name;
    @JSONField(name = "topic_sort")
    public String topic_sort;
    @JSONField(name = "pic")
    public String pic;
    /**
     * The only numeric field; every other key stays a raw String, so any number, flag or time in
     * topic_sort, is_delete or del_time is left for callers to parse.
     */
    @JSONField(name = "music_count")
    public int music_count;
    @JSONField(name = "topic_type")
    public String topic_type;
    @JSONField(name = "del_time")
    public String del_time;
    @JSONField(name = "del_from")
    public String del_from;
    @JSONField(name = "is_delete")
    public String is_delete;
    @JSONField(name = "user_id")
    public String user_id;
}
