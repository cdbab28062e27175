/*
 * Describes one device album parsed from JSON and resolves its cover address. getCoverUrl returns
 * cover unchanged unless it starts with '?'. In that case buildThumbUrl puts a thumb-domain path
 * built from sha1, at size 480, in front of it. equals matches albums by file_id alone and also
 * accepts a bare String id.
 */
package com.melverel.box.androidclient.photogallery.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.base.json.IFastJson;

/**
 * 单个设备相册对象
 */
public class OneDeviceAlbumInfo implements IFastJson {

    /**
     * 当前设备相册对象下的文件数量
     */
    @JSONField(name = "count")
    public int count;

    /**
     * 相册封面url地址
     */
    @JSONField(name = "cover")
    public String cover;

    /**
     * 设备相册文件夹名字
     */
    @JSONField(name = "file_name")
    public String file_name;

    /**
     * 设备相册文件夹对应文件fid
     */
    @JSONField(name = "file_id")
    public String file_id;

    /**
     * 封面存储sha1
     */
    @JSONField(name = "sha1")
    public String sha1;

    /**
     * 当前设备相册中视频文件数量
     */
    @JSONField(name = "videoCount")
    public int videoCount;


    public String getFileName() {
        return file_name;
    }

    /**
     * 根据sha1组装url
     *
     * @return 组装好的缩略图地址
     */
    private String buildThumbUrl(String type) {
        // Builds thumb domain + sha1[0] + "/" + sha1[1..2] + "/" + sha1[3..4] + "/" + sha1 + "_" +
        // type + cover. For example, sha1 "abcdef…" gives thumbDomain + "a/bc/de/abcdef…_480" +
        // cover. sha1 needs at least 5 characters.
        String thumbDomain = DiskApplication.getInstance().getThumbDomain();
        StringBuilder buf = new StringBuilder();
        buf.append(thumbDomain);
        buf.append(sha1.substring(0, 1));
        buf.append("/");
        buf.append(sha1.substring(1, 3));
        buf.append("/");
        buf.append(sha1.substring(3, 5));
        buf.append("/").append(sha1);

        // cover is appended after the type, so a cover that starts with '?' becomes the query part
        // of the built address.
        return buf.toString() + "_" + type + cover;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof OneDeviceAlbumInfo) {
            // file_id must be non-null on this object, or the comparison throws; count, cover and
            // sha1 take no part.
            return file_id.equals(((OneDeviceAlbumInfo) o).file_id);
        } else if (o instanceof String) {
            return file_id.equals((String) o);
        }

        return false;
    }

    public String getCoverUrl() {
        // A null or empty cover is returned as it is, with no address built.
        if (TextUtils.isEmpty(cover)) {
            return cover;
        }
        char c = cover.charAt(0);
        // A cover that starts with '?' but has no sha1 falls through and is returned as the bare
        // string.
        if (c == '?' && !TextUtils.isEmpty(sha1)) {
            return buildThumbUrl("480");
        }
        return cover;
    }
}
