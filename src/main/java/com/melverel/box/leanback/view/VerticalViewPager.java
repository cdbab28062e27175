/*
 * Makes ViewPager page vertically by swapping touch coordinates before the base class handles
 * them. A page transformer cancels the horizontal slide and moves pages along y instead. D-pad up
 * and down, and Tab, replace the horizontal keys.
 */
package com.melverel.box.leanback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    // Swaps x and y so the horizontal paging logic handles vertical drags.
    private MotionEvent swapAxes(MotionEvent event) {
        // Each axis is rescaled to the other's size: on a 1920×1080 view, a touch at (100, 540)
        // becomes (960, 56.25). The event is changed in place, and applying the swap twice
        // restores the original values.
        float width = getWidth();
        float height = getHeight();

        float newX = event.getY() / height * width;
        float newY = event.getX() / width * height;
        event.setLocation(newX, newY);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));
        // swap back so child views receive the original coordinates
        swapAxes(event);
        return intercepted;
    }

    /**
     * Replaces the base key handling. D-pad up and down, plain Tab and Shift-Tab go to
     * arrowScroll; every other key, and every key-up event, returns false.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    return this.arrowScroll(17);
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return this.arrowScroll(66);
                case KeyEvent.KEYCODE_TAB:
                    if (event.hasNoModifiers())
                        return this.arrowScroll(2);
                    else if (event.hasModifiers(KeyEvent.META_SHIFT_ON))
                        return this.arrowScroll(1);
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapAxes(event));
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away are hidden. Within range, translationX of −position ×
            // width undoes the base horizontal offset, and translationY places the page above or
            // below instead. At position 0.5 a page is shifted by −0.5 width and +0.5 height.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            } else {
                view.setAlpha(0);
            }
        }
    }
}
