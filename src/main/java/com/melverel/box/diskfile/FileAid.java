package com.melverel.box.diskfile;

/**
 * Area of the cloud disk that a listing or a file belongs to, sent as the "aid" parameter.
 * Only the regular file area is used; an unknown value reads as it.
 */
public enum FileAid {
    FILE("1");

    private final String value;

    FileAid(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static FileAid fromValue(String value) {
        for (FileAid aid : values()) {
            if (aid.value.equals(value)) {
                return aid;
            }
        }
        return FILE;
    }

    public static FileAid fromString(String value) {
        return fromValue(value);
    }

    public static FileAid fromAid(String value) {
        return fromValue(value);
    }
}
