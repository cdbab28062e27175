/*
 * Makes the selected state drive visibility, so the layout shows only while selected; GONE rather
 * than INVISIBLE frees its space in the parent when deselected.
 */
package com.melverel.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MovieInfoLayout extends LinearLayout {
    public MovieInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            this.setVisibility(VISIBLE);
        }else{
            this.setVisibility(GONE);
        }
    }
}
