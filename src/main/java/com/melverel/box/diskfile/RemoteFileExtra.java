/*
 * Serializable holder for three strings: a value, a label and an extra. Each is set through a
 * setter, and value and label are read back through getters.
 */
package com.melverel.box.diskfile;

import java.io.Serializable;

public class RemoteFileExtra implements Serializable {
    private String value;
    private String label;
    private String extra;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
