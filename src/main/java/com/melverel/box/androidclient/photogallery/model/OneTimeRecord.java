/*
 * Holds one time group from JSON and turns its tr code into display text. A tr shorter than 4
 * characters maps to a relative label, loaded once from string resources. A longer tr is read as
 * digits: a 4-character year, a 2-character month and an optional day. These are formatted with
 * localized units and checked against the shared currentYear. The hours list carries a per-hour
 * breakdown of the same counts.
 */
package com.melverel.box.androidclient.photogallery.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.IFastJson;

import java.util.List;

import app.util2.ResourceUtil;

/**
 * 单条的时间记录
 */
public class OneTimeRecord implements IFastJson {

	/** 时间计数 **/
	@JSONField(name = "count")
	public int count;
	/** 年月 **/
	@JSONField(name = "tr")
	public String tr;
	/** 视频个数 **/
	@JSONField(name = "videoCount")
	public int videoCount;
	/** 24小时分布 **/
	@JSONField(name = "hours")
	public List<Hour> hours;
	/** 当前地址 **/
	@JSONField(name = "location")
	public String location;
	/** 名称 **/
	@JSONField(name = "name")
	public String name;

	public static class Hour implements IFastJson {
		/** 小时计数 **/
		@JSONField(name = "count")
		public int count;
		/** 小时 **/
		@JSONField(name = "hr")
		public String hr;
		/** 视频数 **/
		@JSONField(name = "videoCount")
		public int videoCount;
	}

	/**
	 * The resource strings are read once, when the class loads, so ResourceUtil must work by then;
	 * these static finals do not change afterwards.
	 */
	private final static String todayLabel;
	private final static String yesterdayLabel;
	private final static String thisWeekLabel;
	private final static String lastWeekLabel;
	private final static String thisMonthLabel;
	private final static String recentLabel;
	private final static String lastTodayLabel;
	private final static String dayUnit;
	private final static String monthUnit;
	private final static String yearUnit;
	/**
	 * Empty until some caller assigns it; formatDate compares the 4-character year prefix with it,
	 * so while it is empty every date keeps its year.
	 */
	public static String currentYear = "";
	static {
		todayLabel = ResourceUtil.getString(R.string.date_today);
		yesterdayLabel = ResourceUtil.getString(R.string.date_yestoday);
		thisWeekLabel = ResourceUtil.getString(R.string.date_this_week);
		lastWeekLabel = ResourceUtil.getString(R.string.date_last_week);
		thisMonthLabel = ResourceUtil.getString(R.string.date_this_month);
		recentLabel = ResourceUtil.getString(R.string.date_recent);
		lastTodayLabel = ResourceUtil.getString(R.string.date_last_today);
		dayUnit = ResourceUtil.getString(R.string.date_day);
		monthUnit = ResourceUtil.getString(R.string.date_month);
		yearUnit = ResourceUtil.getString(R.string.date_year);
	}

	/**
	 * @return the tr
	 */
	protected String getTrLabel() {
		// Codes are matched as exact strings, and any code not listed gives an empty label.
		if (tr.equals("1")) {
			return todayLabel;
		} else if (tr.equals("5")) {
			return yesterdayLabel;
		} else if (tr.equals("2")) {
			return thisWeekLabel;
		} else if (tr.equals("3")) {
			return lastWeekLabel;
		} else if (tr.equals("4")) {
			return thisMonthLabel;
		} else if (tr.equals("9")) {
			return recentLabel;
		} else if (tr.equals("10")) {
			return lastTodayLabel;
		} else {
			return "";
		}
	}

	/**
	 * 使用另一个对象赋值本对象
	 * 
	 * @param oldRecord
	 * @return
	 */
	public OneTimeRecord copyFrom(OneTimeRecord oldRecord) {
		tr = oldRecord.tr;
		count = oldRecord.count;
		videoCount = oldRecord.videoCount;
		// hours is copied by reference, so both records then share one list.
		hours = oldRecord.hours;
		location = oldRecord.location;
		name = oldRecord.name;
		return this;
	}

	/**
	 * 获得用于表示日期的关键字符
	 * 
	 * @param fullKey
	 *            是否返回完整的日期字符串，否则只取年月
	 * @return
	 */
	public String getDateKey(boolean fullKey) {
		if (TextUtils.isEmpty(tr)) {
			return "";
		}
		// For example, tr "12345678" returns the whole string when fullKey is true and "123456"
		// otherwise; shorter values come back unchanged.
		if (tr.length() >= 6) {
			return fullKey ? tr : tr.substring(0, 6);
		}
		return tr;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o != null && o instanceof OneTimeRecord) {
			OneTimeRecord other = (OneTimeRecord) o;
			// tr must be non-null on the other record; hours, location and name take no part.
			return other.tr.equals(tr) && other.videoCount == videoCount
					&& other.count == count;
		}

		return false;
	}

	/**
	 * 格式化一个数字日期为key类型的日期
	 * 
	 * @param day
	 * @param src
	 * @return
	 */
	protected String formatDate(boolean day, String src) {
		if (src.length() >= 6) {
			StringBuilder sb = new StringBuilder();
			String year = src.substring(0, 4);
			// With currentYear "1234", src "123456" becomes "56" plus monthUnit; otherwise "1234"
			// and yearUnit go first, then "56" and monthUnit.
			if (year.equals(currentYear)) {
				sb.append(src.substring(4, 6)).append(monthUnit);
			} else {
				sb.append(year).append(yearUnit).append(src.substring(4, 6))
						.append(monthUnit);
			}
			if (day && src.length() >= 8) {
				sb.append(src.substring(6, 8)).append(dayUnit);
			}
			return sb.toString();
		}
		return src;
	}

	/**
	 * 判断是否为年度记录
	 * 
	 * @return
	 */
	public boolean isYearRecord() {
		// True only when tr is shorter than 4 characters, which covers relative codes such as "1"
		// or "10"; a null tr throws here.
		return tr.length() < 4;
	}

	/**
	 * 获得UI显示的日期描述
	 * 
	 * @return
	 */
	public String getDisplayDate() {
		if (TextUtils.isEmpty(tr)) {
			return "";
		}
		// 短记录使用相对时间标签
		if (isYearRecord()) {
			return getTrLabel();
		} else {
			return formatDate(false, tr);
		}
	}

	/**
	 * 获得年月信息
	 * 
	 * @return
	 */
	public String[] getYearMonth() {
		String[] result = new String[] { "", "" };
		if (TextUtils.isEmpty(tr)) {
			return result;
		}
		// 短记录使用相对时间标签
		if (isYearRecord()) {
			result[1] = getTrLabel();
		} else {
			result[0] = tr.substring(0, 4);
			result[1] = tr.substring(4, 6);
			// Drops a leading zero, so month "05" becomes "5"; a tr of 4 or more characters must
			// have at least 6 for these substrings.
			if (result[1].charAt(0) == '0') {
				result[1] = tr.substring(5, 6);
			}
		}
		return result;
	}

	/**
	 * 获得图片数量
	 * 
	 * @return
	 */
	public int getPhotoCount() {
		// The photo count is whatever part of count is not video.
		return count - videoCount;
	}

	/**
	 * 是否包含地点信息
	 * 
	 * @return
	 */
	public boolean hasLocation() {
		return location != null && location.length() > 0;
	}
}
