package com.melverel.box.diskfile;

/**
 * One shortcut of the folder browser's shortcut row: the folder's name (label), its file id
 * (value) and the server's sort value (extra).
 */
public class ShortcutItem {
    private String label;
    private String value;
    private String extra;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** the folder name shown on the shortcut */
    public String getName() {
        return label;
    }

    /** the folder's file id */
    public String getId() {
        return value;
    }
}
