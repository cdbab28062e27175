/*
 * Holds one location group from JSON: how many items share a location, the location text and a
 * cover photo URL.
 */
package com.melverel.box.androidclient.photogallery.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IFastJson;

/**
 * 单条的地理位置记录
 */
public class OneLocationInfo implements IFastJson {

	/** 位置计数 **/
	@JSONField(name = "count")
	public int count;
	/** 位置信息 **/
	@JSONField(name = "location")
	public String location;
	/** 相册封面 **/
	@JSONField(name = "photo_url")
	public String photoUrl;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof OneLocationInfo) {
			// Identity is the location string alone, so count and photoUrl are ignored; a String
			// argument is compared with location directly, and location must be non-null here.
			return location.equals(((OneLocationInfo) o).location);
		} else if (o instanceof String) {
			return location.equals((String) o);
		}

		return false;
	}

	/**
	 * @return the photoUrl
	 */
	public String getPhotoUrl() {
		return photoUrl;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}
}
