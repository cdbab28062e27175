package com.melverel.box.androidclient.photogallery.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import java.util.List;

/**
 * 设备相册列表
 */
public class DeviceAlbumList extends BaseJson {
    /**
     * data数据对象
     */
    @JSONField(name = "data")
    public List<OneDeviceAlbumInfo> data;
}
