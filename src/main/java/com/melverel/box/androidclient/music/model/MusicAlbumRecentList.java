/*
 * Envelope for a recent-playlist response that fastjson fills from the data and total keys, on top
 * of whatever BaseJson adds.
 */
package com.melverel.box.androidclient.music.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

/**
 * 功能：最近歌单列表
 */

public class MusicAlbumRecentList extends BaseJson {

    @JSONField(name = "data")
    public MusicAlbumRecentListData data;
    @JSONField(name = "total")
    public int total;

    /**
     * Two lists count as equal when their total counts match, whatever data holds; any other type,
     * including null, is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MusicAlbumRecentList)) {
            return false;
        }
        MusicAlbumRecentList musicAlbumList = (MusicAlbumRecentList) o;
        return musicAlbumList.total == total;
    }

    public static class MusicAlbumRecentListData {
    }
}
