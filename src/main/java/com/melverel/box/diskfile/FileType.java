/*
 * Maps integer codes to file kinds; fromValue and parse both fall back to FILE for an unknown code
 * or text that is not an integer.
 */
package com.melverel.box.diskfile;

public enum FileType {
    FILE(1),
    DOCUMENT(2),
    PHOTO(3),
    MUSIC(4),
    /**
     * Codes are not contiguous, so code 5 matches nothing and becomes FILE.
     */
    VIDEO(9);

    private int value;

    FileType(int value) {
        this.value = value;
    }

    public static FileType fromValue(int value) {
        for (FileType type : FileType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return FILE;
    }

    public static FileType parse(String str) {
        try {
            return fromValue(Integer.parseInt(str));
        } catch (Exception e) {
            return FILE;
        }
    }

    public String toValueString() {
        return Integer.toString(value);
    }

}
