/*
 * Integer codes 0 to 8 for where a file came from; fromValue maps a code back to its constant and
 * reads any other code, such as -1 or 12, as DEFAULT.
 */
package com.melverel.box.diskfile;

public enum FileOrigin {
    DEFAULT(0),//默认，
    RECEIVE(1),
    GIFT(2),
    OFFLINE(3),
    PHOTO(4),
    BACKUP(5),
    USERSHARE(6),
    YUNSHOUCANG(7),
    SHIGUANGJILU(8);

    private FileOrigin(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

    public static FileOrigin fromValue(int value) {
        for (FileOrigin e : FileOrigin.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }

        return FileOrigin.DEFAULT;
    }
}
