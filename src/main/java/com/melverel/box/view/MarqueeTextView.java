/*
 * A TextView whose marquee keeps scrolling without end. Whenever focus, window focus or the text
 * changes, it turns selection off and on again, which restarts the scrolling.
 */
package com.melverel.box.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView 跑马动画控制
 */

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus is answered by selecting the view again, so the text keeps scrolling.
        if (!focused) {
            setSelected(false);
            setSelected(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            setSelected(false);
            setSelected(true);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Whatever buffer type is passed, NORMAL is used.
        super.setText(text, BufferType.NORMAL);
        setSelected(false);
        setSelected(true);
    }
}
