package com.melverel.box.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Focusable popup shown at a fixed offset from where it is placed; BACK or a touch outside closes
 * it.
 */
public class FixedPopupWindow extends PopupWindow {
    private int offsetX;
    private int offsetY;

    public FixedPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x + offsetX, y + offsetY);
    }
}
