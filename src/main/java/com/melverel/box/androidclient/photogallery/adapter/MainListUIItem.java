/*
 * Photo list item that extends OneTimeRecord with a content hash, file name and photo URL read
 * from JSON through fastjson field names. It builds the thumbnail URL from these, formats the
 * record's date text, and records when its URL stops being usable.
 */
package com.melverel.box.androidclient.photogallery.adapter;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;

import java.util.Calendar;

import device.AppConfig;

import app.util2.ResourceUtil;

/**
 * 主页图片列表中展示的UIItem模型，补充URL及展示文本等信息。
 */
public class MainListUIItem extends OneTimeRecord {
    @JSONField(name = "sha1")
    public String sha1;
    @JSONField(name = "file_name")
    public String file_name;
    @JSONField(name = "photo_url")
    public String photo_url;
    private final long expireAt;

    /**
     * The expiry time is fixed at creation, now plus AppConfig.URL_VALID_DURATION, and isExpired
     * compares the clock against it.
     */
    public MainListUIItem() {
        super();
        expireAt = System.currentTimeMillis() + AppConfig.URL_VALID_DURATION;
    }

    @Override
    public boolean equals(Object o) {
        // Items match only when their sha1 strings are equal and OneTimeRecord's own equality also
        // holds; sha1 must be non-null on this object.
        if (!(o instanceof MainListUIItem)) {
            return false;
        }

        MainListUIItem item = (MainListUIItem) o;

        if (!sha1.equals(item.sha1)) {
            return false;
        }

        return super.equals(o);
    }

    // 根据SHA1等信息构造图片请求URL
    public String buildImageUrl() {
        // A null or empty photo_url gives an empty string.
        if (TextUtils.isEmpty(photo_url)) return "";
        // A photo_url starting with h or H is returned unchanged. Any other value is appended to a
        // path built from the thumb domain and sha1 split into 1, 2 and 2 character segments. This
        // requires a sha1 of at least 5 characters.
        if (photo_url.charAt(0) == 'h' || photo_url.charAt(0) == 'H') {
            return photo_url;
        }

        // Example: sha1 abcdef0123 gives the thumb domain followed by a/bc/de/abcdef0123_800, then
        // photo_url.
        String url = DiskApplication.getInstance().getThumbDomain() + sha1.substring(0, 1) + "/" + sha1.substring(1, 3)
                + '/' + sha1.substring(3, 5) + '/' + sha1 + "_";
        url += 800;

        url += photo_url;

        return url;
    }

    /**
     * 获取短日期
     *
     * @return 短日期
     */
    public String getShortDate() {
        // Year records format their name and records with a location format tr, both through the
        // two-argument formatDate with true.
        if (isYearRecord()) {
            return formatDate(true, name);
        } else if (hasLocation()) {
            return formatDate(true, tr);
        } else {
            // Otherwise only the year is shown, taken from the first four characters of tr, and it
            // is left out when it equals OneTimeRecord.currentYear.
            String y = tr.substring(0, 4);
            if (y.equals(OneTimeRecord.currentYear)) {
                return "";
            }

            return y + ResourceUtil.getString(R.string.date_year);
        }
    }

    /**
     * 格式化日期
     *
     * @param dateLabelPurpose 为true时，非当年的日期带上年份
     * @return 格式化日期
     */
    public String formatDate(boolean dateLabelPurpose) {
        // 年度
        if (isYearRecord()) {
            return getTrLabel();
        }

        if (hasLocation()) {    // 地点
            return location;
        }

        try {
            String currentDate = tr;
            // The year prefix applies only to full eight-character dates when requested, compared
            // with the device's current calendar year. tr 20190305 in another year gives 2019, the
            // year label, 3, the month label, 5, then the day label; Integer.valueOf drops leading
            // zeros.
            if (dateLabelPurpose && tr.length() == 8) {
                String y = currentDate.substring(0, 4);
                Calendar calendar = Calendar.getInstance();
                String currentYear = String.valueOf(calendar.get(Calendar.YEAR));

                if (!y.equals(currentYear)) {
                    return y + ResourceUtil.getString(R.string.date_year) + Integer.valueOf(currentDate.substring(4, 6)) +
                            ResourceUtil.getString(R.string.date_month) + Integer.valueOf(currentDate.substring(6, 8)) +
                            ResourceUtil.getString(R.string.date_day);
                }
            }

            // Six or seven characters give the month only, eight or more give month and day, and
            // anything shorter falls through to an empty string.
            if (tr.length() >= 6) {
                String m = currentDate.substring(4, 6);
                if (tr.length() < 8) {
                    return String.format("%d%s", Integer.valueOf(m), ResourceUtil.getString(R.string.date_month));
                }
                String d = currentDate.substring(6, 8);
                return String.format("%d%s%d%s", Integer.valueOf(m), ResourceUtil.getString(R.string.date_month),
                        Integer.valueOf(d), ResourceUtil.getString(R.string.date_day));
            }
        } catch (Exception ignored) {
            // Any parse or substring failure gives an empty string instead of an exception.
            return "";
        }

        return "";
    }

    @Override
    public String getDisplayDate() {
        // Year records display their name and others their tr value, without the year prefix.
        String activeDate = isYearRecord() ? name : tr;
        return formatDate(false, activeDate);
    }

    /**
     * Same as formatDate(false), so the year is never prefixed.
     */
    public String getDate() {
        return formatDate(false);
    }

    /**
     * 判断图片地址是否已过期
     * @return 是否已过期
     */
    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        return currentTime > expireAt;
    }
}
