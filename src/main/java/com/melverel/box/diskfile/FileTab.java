/*
 * Tab codes 0 to 4, exposed only as decimal strings, so UPLOAD gives "4".
 */
package com.melverel.box.diskfile;

public enum FileTab {
    ALL(0),//全部，
    RECEIVE(1),
    OFFLINE(2),
    LOOKED(3),
    UPLOAD(4);

    private FileTab(int value) {
        this.value = value;
    }

    private int value;

    public String getCode() {
        return Integer.toString(value);
    }
}
