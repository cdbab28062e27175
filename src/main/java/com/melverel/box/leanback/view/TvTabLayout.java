/*
 * Moves the TabLayout selection one tab left or right on D-pad key-down. It consumes the key so
 * the default dispatch does not handle it.
 */
package com.melverel.box.leanback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.tabs.TabLayout;

public class TvTabLayout extends TabLayout {

    public TvTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    Tab tabAt = getTabAt(getSelectedTabPosition() - 1);
                    // At either end getTabAt returns null and select() throws; the catch then
                    // reports the key as unhandled. Key-up events and other keys go to the default
                    // dispatch.
                    tabAt.select();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    Tab tabAt = getTabAt(getSelectedTabPosition() + 1);
                    tabAt.select();
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
