package com.melverel.box.androidclient.photogallery.model;

import com.melverel.box.androidclient.disk.model.DiskMediaBaseList;
import com.melverel.box.androidclient.disk.model.RemoteFile;

import java.util.Map;

/**
 * 本地列表数据对象部分模型数据
 */
public class TimeRecordList extends DiskMediaBaseList<RemoteFile> {

	/** 照片按时间列表的版本号 **/
	public String version;

	/** 时间信息 **/
	public Map<String, String> tr;

	/** 地址信息 **/
	public Map<String, String> address;

}
