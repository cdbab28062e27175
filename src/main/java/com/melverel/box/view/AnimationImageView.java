/*
 * An ImageView that only accepts an AnimationDrawable and ties the animation to visibility. The
 * animation starts when the view is visible or becomes visible, and it stops when the view is
 * hidden or its drawable is replaced.
 */
package com.melverel.box.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可播放AnimationDrawable的ImageView扩展
 */

public class AnimationImageView extends ImageView {
    private AnimationDrawable animation;

    public AnimationImageView(Context context, AttributeSet attr) {
        this(context, attr, -1);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // super has already stored the drawable before this check, so a non-AnimationDrawable is
        // set on the view and then the call throws.
        if (!(drawable instanceof AnimationDrawable)) {
            throw new RuntimeException("drawable can't set another drawable");
        }
        // Stops the previous animation so that only the new one runs.
        if (animation != null && animation != drawable) {
            animation.stop();
        }
        animation = (AnimationDrawable) drawable;
        if (getVisibility() == VISIBLE) {
            animation.start();
        }
    }

    @Override
    public void setVisibility(int v) {
        // On show the view becomes visible before the animation starts; on hide the animation
        // stops before the view is hidden.
        if (v == VISIBLE) {
            super.setVisibility(v);
            if (animation != null) {
                animation.start();
            }
        } else {
            if (animation != null) {
                animation.stop();
            }
            super.setVisibility(v);
        }
    }

    public AnimationImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Picks up a drawable set from XML attributes by the super constructor.
        if (getDrawable() instanceof AnimationDrawable) {
            animation = (AnimationDrawable) getDrawable();
            if (getVisibility() == VISIBLE) {
                animation.start();
            }
        }
    }
}
