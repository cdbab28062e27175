/*
 * Extends ViewPager with two switches the owner sets at runtime. With noScroll on, touch gestures
 * and D-pad left and right never reach ViewPager, so pages change through setCurrentItem calls
 * instead. With smoothScroll off, setCurrentItem jumps without animation.
 */
package com.melverel.box.leanback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 主要功能：自定义 ViewPager，用于禁止滑动操作和关闭动画
 */
public class CustomViewPager extends ViewPager {

    private boolean noScroll = false;
    private boolean smoothScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // Returning false without calling super leaves left and right unhandled here, so they are
        // not turned into page changes. Other keys still go to ViewPager.
        if (noScroll) {
            final int keyCode = ev.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return false;  //不进入super
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        if (smoothScroll) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The flag is ANDed with the caller's choice, so it can only turn animation off, never on.
        super.setCurrentItem(item, this.smoothScroll && smoothScroll);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }
}
