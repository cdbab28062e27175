/*
 * A GridView subclass that changes nothing in GridView.
 */
package com.melverel.box.androidclient.music.activity.fragment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MusicListView extends GridView{

    /**
     * LayoutInflater uses this constructor when inflating XML layouts.
     */
    public MusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
