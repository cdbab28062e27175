package com.melverel.box.androidclient.update.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

import java.io.Serializable;

/**
 * Update metadata parsed from JSON through fastjson field names and carried as Serializable. The
 * JSON key "version_code" fills versionName and "version_id" fills versionCode. The int
 * versionType drives both boolean checks. Only 2 counts as forced, only 0 counts as a notice, and
 * 1 matches neither check.
 */
public class UpdateInfo extends BaseJson implements Serializable {

    /**
     * A fixed serial ID keeps stored or passed instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -318031978710741462L;

    public static final int VERSIONTYPE_AUTO = 0; // 规则更新
    public static final int VERSIONTYPE_MANUAL = 1; // 通知更新
    public static final int VERSIONTYPE_FORCE = 2; // 强制更新

    /** 版本名称 */
    @JSONField(name = "version_code")
    public String versionName;

    @JSONField(name = "version_id")
    public int versionCode;

    /** 下载路径 */
    @JSONField(name = "version_url")
    public String downloadUrl;

    /**
     * 版本升级更新描述
     */
    @JSONField(name = "version_desc")
    public String versionDetails;

    /**
     * 版本升级更新描述
     */
    @JSONField(name = "version_web_desc")
    public String version_web_desc;


    /** 版本大小 */
    @JSONField(name = "version_size")
    public String versionSize;

    /** 版本更新类型 0为规则更新，2为强制更新 */
    @JSONField(name = "version_type")
    public int versionType;

    /** tv支持最低版本 */
    @JSONField(name = "app_os_min_version")
    public String app_os_min_version;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionDetails() {
        return versionDetails;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public int getVersionType() {
        return versionType;
    }

    /**
     * The update prompt uses this to block cancelling and hide its cancel button.
     */
    public boolean isUpdateMust() {
        return versionType == VERSIONTYPE_FORCE;
    }

    /**
     * True only for type 0. A manual type 1 or a forced type 2 both return false.
     */
    public boolean isUpdateNote() {
        return versionType == VERSIONTYPE_AUTO;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionDetails(String versionDetails) {
        this.versionDetails = versionDetails;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionSize(String versionSize) {
        this.versionSize = versionSize;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    @Override
    public String toString() {
        // The fields are joined without separators, for example "versionCode = 7versionName =
        // 3.2…".
        return "versionCode = " + versionCode + "versionName = " + versionName + "downloadUrl = " + downloadUrl + "versionDetails = " + versionDetails + "versionType = " + versionType;
    }

}
