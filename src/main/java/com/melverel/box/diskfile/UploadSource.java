/*
 * Upload source codes returned as decimal strings by getCode; declaration order does not follow
 * the codes, and NONE gives "-1".
 */
package com.melverel.box.diskfile;

public enum UploadSource {
    NONE(-1),          // 无
    UPLOAD(4),          // 手动上传
    RECEIVE(0),         // 接收文件
    PHONEGALLERY(1),    // 手机相册
    OFFLINE(2),         // 离线下载
    RECORD(3),          // 记录仪
    COLLECT(10);         // 微收藏

    private UploadSource(int value) {
        this.value = value;
    }

    private int value;

    public String getCode() {
        return Integer.toString(value);
    }
}
