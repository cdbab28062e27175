package com.melverel.box.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Plays the grow animation on the view when it gains focus and the shrink animation when it
 * loses it.
 */
public class ScaleFocusListener implements View.OnFocusChangeListener {

    private final View target;
    private final Animation focusAnimation;
    private final Animation loseFocusAnimation;

    public ScaleFocusListener(View target, Animation focusAnimation, Animation loseFocusAnimation) {
        this.target = target;
        this.focusAnimation = focusAnimation;
        this.loseFocusAnimation = loseFocusAnimation;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        target.startAnimation(hasFocus ? focusAnimation : loseFocusAnimation);
    }
}
