/*
 * Declares a FileGridView subclass that adds no behaviour and only passes the context and XML
 * attributes to its parent.
 */
package com.melverel.box.androidclient.disk.adapter;

import android.content.Context;
import android.util.AttributeSet;

import app.shortcut.FileGridView;

public class DiskFileListView extends FileGridView {
    public DiskFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
