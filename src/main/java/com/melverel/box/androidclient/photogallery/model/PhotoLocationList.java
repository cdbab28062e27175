package com.melverel.box.androidclient.photogallery.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import java.util.List;

/**
 * 目录地址列表
 */
public class PhotoLocationList extends BaseJson {

	/**
	 * 目录地址数据集合
	 */
	@JSONField(name = "data")
	public List<OneLocationInfo> data;

}
