/*
 * A ListView that logs every scroll change and calls a registered listener whenever the visible
 * bottom reaches the end of the vertical scroll range.
 */
package com.melverel.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.db.DebugLog;

public class PhotoListView extends ListView {
    private OnScrollToBottomListener listener;

    public PhotoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoListView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        DebugLog.log("onScrollChanged"," onscroll t="+t+" heigh="+getHeight()+" compute="+computeVerticalScrollRange());
        // Example: t 600, height 400 and range 1000 give 1000 >= 1000, so the listener fires; no
        // flag prevents repeated calls while this stays true.
        if (t + getHeight() >= computeVerticalScrollRange()) {
            // 当滚动到最底部时回调
            if (listener != null) {
                listener.onScrolledToBottom();
            }
        }
    }

    public void setListener(OnScrollToBottomListener listener) {
        this.listener = listener;
    }

    public interface OnScrollToBottomListener {

        /**
         * 当滚到最底部时执行的回调方法。
         */
        void onScrolledToBottom();
    }
}
