/*
 * A TextView that calls its empty setup hook at construction and carries a protected default color
 * value.
 */
package com.melverel.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MenuItemTextView extends TextView {
    protected int defaultColor = 0xff0091fe;
    public MenuItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    void setup() {
    }

}
