/*
 * Integer codes for file tree node kinds; fromValue returns the first matching constant and falls
 * back to FOLDER, so an unknown code like 9 reads as a folder.
 */
package com.melverel.box.diskfile;

public enum FileNodeType {
    FOLDER(0),//文件夹，
    FILE(1), //文件
    MULTI_FILE(2);

    private FileNodeType(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

    public static FileNodeType fromValue(int value) {
        for (FileNodeType e : FileNodeType.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }

        return FileNodeType.FOLDER;
    }
}
