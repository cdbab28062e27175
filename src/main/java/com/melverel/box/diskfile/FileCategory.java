/*
 * Maps search file categories to fixed integer codes and back, and gives each one a localized
 * label from the app's string resources; getDisplayName depends on fromValue to choose it.
 */
package com.melverel.box.diskfile;

import app.util2.ResourceUtil;

import com.melverel.box.androidclient.R;

/**
 * 搜索文件的类型
 * 
 */
public enum FileCategory {
	
	ALL(0),			// 所有
	DOCUMENT(1),	// 文档
	BOOK(7),  // 电子书
	PICTURE(2),		// 图片
	MUSIC(3),		// 音乐
	VIDEO(4),		// 视频
	ZIPFILE(5),		// 压缩包
	APPLICATION(6),	// 应用
	FAVORITE(7),	// 收藏
	ALLMP3(13),	// 全部音乐
	OTHER(99);	// 其它


	private FileCategory(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}

	/**
	 * Returns the first constant, in declaration order, whose code matches, so of two constants
	 * sharing a code the earlier wins; an unknown code such as 50 gives ALL.
	 */
	public static FileCategory fromValue(int value) {
		for (FileCategory e : FileCategory.values()) {
			if (e.getValue() == value) {
				return e;
			}
		}

		return FileCategory.ALL;
	}
	
	public String getDisplayName() {
		String disPlayName = "";
		
		// Switches on the constant found again by code, not on this; ALL and ALLMP3 hit default
		// and return an empty string.
		switch (FileCategory.fromValue(value)) {
		case DOCUMENT:
			disPlayName = ResourceUtil.getString(R.string.file_doc);
			break;
		case BOOK:
			disPlayName = ResourceUtil.getString(R.string.file_book);
			break;
		case OTHER:
			disPlayName = ResourceUtil.getString(R.string.file_other);
			break;
		case PICTURE:
			disPlayName = ResourceUtil.getString(R.string.file_image);
			break;
		case MUSIC:
			disPlayName = ResourceUtil.getString(R.string.music_music);
			break;
		case VIDEO:
		    disPlayName = ResourceUtil.getString(R.string.file_video);
		    break;
        case ZIPFILE:
            disPlayName = ResourceUtil.getString(R.string.activity_DiskFileActivity_compress_package);
            break;
		case APPLICATION:
			disPlayName = ResourceUtil.getString(R.string.file_app);
			break;
		case FAVORITE:
			disPlayName = ResourceUtil.getString(R.string.file_favorite);
			break;
		default:
			break;
		}
		
		return disPlayName;
	}
}
