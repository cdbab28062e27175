/*
 * Holds one photo or video cover parsed from JSON and picks which of its URLs to show. getBestUrl
 * prefers origin_url, then source_url, then url, while getUrlForSize scans all_url for a size
 * marker. Each instance also sets an expiry one AppConfig.DAY_ONE_MILLISECOND after it is created,
 * and isExpired checks against it.
 */
package com.melverel.box.androidclient.photogallery.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import java.util.List;

import device.AppConfig;

/**
 * 单张照片/视频封面对象
 */
public class ImageInfo extends BaseJson {

	/** 多尺寸缩略图的url地址 */
	@JSONField(name = "all_url")
	public List<String> all_url;

	/** 缩略图的url地址 */
	@JSONField(name = "url")
	public String url;

	/** 原图的url地址 */
	@JSONField(name = "origin_url")
	public String origin_url;

	/** 网盘中原始图片的地址 */
	@JSONField(name = "source_url")
	public String source_url;

	/**
	 * Set when the object is constructed, including during JSON parsing, so the expiry counts from
	 * parse time and not from any server value.
	 */
	private final long expireTime = System.currentTimeMillis()
			+ AppConfig.DAY_ONE_MILLISECOND;

	/***
	 * 获取最优的界面显示图片地址
	 * 
	 * @return
	 */
	public String getBestUrl() {
		// 优先使用原图
		if (origin_url != null && !origin_url.isEmpty()) {
			return origin_url;
		}

		// 次优选择原始图片
		if (source_url != null && !source_url.isEmpty()) {
			return source_url;
		}

		// 没得选择，只能使用缩略图
		return url;
	}

	/**
	 * 获得指定大小的图片地址
	 * 
	 * @param more800
	 *            更大图
	 * @return
	 */
	public String getUrlForSize(boolean more800) {
		int pos;
		if (all_url == null) {
			return null;
		}
		for (String str : all_url) {
			if (more800) {
				// indexOf must be above 0, so a marker at the very start of the string is ignored;
				// for example "a_800.jpg" matches when more800 is true.
				pos = str.indexOf("800");
				if (pos > 0) {
					return str;
				}
			} else {
				pos = str.indexOf("480");
				if (pos > 0) {
					return str;
				}
			}
		}
		// When no entry has the marker, the first entry is returned, or url when all_url is empty.
		return all_url.isEmpty() ? url : all_url.get(0);
	}

	public boolean isExpired() {
		return System.currentTimeMillis() > expireTime;
	}

	public String getUrl() {
		return url;
	}

}
