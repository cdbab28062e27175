/*
 * Holds a list view for recent items. It reuses FileGridView's behaviour but turns icon mode off
 * each time the scroll style is applied.
 */
package com.melverel.box.androidclient.recent.adapter;

import android.content.Context;
import android.util.AttributeSet;

import app.shortcut.FileGridView;

public class RecentBaseListView extends FileGridView {

    @Override
    public void applyScrollStyle() {
        super.applyScrollStyle();
        setIconMode(false);
    }

    public RecentBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
