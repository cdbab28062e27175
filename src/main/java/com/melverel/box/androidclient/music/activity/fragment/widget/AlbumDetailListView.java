/*
 * A GridView subclass that adds no behaviour of its own.
 */
package com.melverel.box.androidclient.music.activity.fragment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AlbumDetailListView extends GridView{

    /**
     * LayoutInflater calls this two-argument constructor for views declared in XML.
     */
    public AlbumDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
