/*
 * Adds paging fields to a media list of main-page UI items; isLastPage turns the server's integer
 * is_end flag into a boolean.
 */
package com.melverel.box.androidclient.photogallery.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.disk.model.DiskMediaBaseList;
import com.melverel.box.androidclient.photogallery.adapter.MainListUIItem;

/**
 * Photo Main Page Record List Data Model
 */
public class MainRecordList extends DiskMediaBaseList<MainListUIItem> {
	/** 请求页码 **/
	@JSONField(name = "page")
	public int page;
	/** 该页的数据是否为最后一页数据(0:否，1：是) **/
	@JSONField(name = "is_end")
	public int isEnd;

	/**
	 * 判断此页的数据是否为最后一页数据
	 * 
	 * @return 是否为最后一页数据（false：不是，true：是）
	 */
	public boolean isLastPage() {
		boolean result = false;
		// Any positive is_end counts as the last page, while 0 or a negative value keeps paging.
		if (isEnd > 0) {
			result = true;
		}

		return result;
	}

}
