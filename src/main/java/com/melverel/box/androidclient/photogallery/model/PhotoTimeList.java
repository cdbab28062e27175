package com.melverel.box.androidclient.photogallery.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import java.util.List;

/**
 * 按照时间的列表
 */
public class PhotoTimeList extends BaseJson {

	/**
	 * 目录时间数据集合
	 */
	@JSONField(name = "data")
	public List<OneTimeRecord> data;

}
