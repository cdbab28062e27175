/*
 * Lyric view that sets its fading-edge length from a dimension resource. On each progress update
 * it scrolls to the matching line and colours that row, turning all other visible rows white.
 */
package com.melverel.box.leanback.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melverel.box.androidclient.music.widget.MusicLrcView;

public class LRCView extends MusicLrcView {
    public LRCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength((int) getResources().getDimension(com.melverel.box.androidclient.R.dimen.x70));
    }

    @Override
    public void highlightLine(int pro) {
        if (!hasLrc()) {
            return;
        }
        // The line is looked up from the progress value. Scrolling and setCurrentLine happen only
        // when the line changes, but the colours are repainted on every call.
        int centerLine = findLineIndex(pro);
        if (centerLine != adapter.getCurrentLine()) {
            scrollToLine(this, centerLine);
            adapter.setCurrentLine(centerLine);
        }
        int pos = g0(getChildAt(0));

        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i).findViewById(com.melverel.box.androidclient.R.id.music_play_lrc_item);
            // For each visible child, pos plus the child index is compared with centerLine; the
            // match gets the highlight colour.
            if (pos + i == centerLine) {
                textView.setTextColor(0xFF0099FF);
            } else {
                textView.setTextColor(Color.WHITE);
            }
        }
    }

}
