/*
 * Search type codes held as strings, not ints; ALL is the starting category of each
 * PagedFileRequest.
 */
package com.melverel.box.diskfile;

public enum SearchFileType {
    ALL("0"),//全部，
    VIDEO("1"),
    DOCUMENT("2"),//文档
    PICTURE("3"),//图片
    MUSIC("4"),// 音频
    ZIP("5"),//压缩包
    UNPREVIEW("99");// 未预览

    private SearchFileType(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }
}
