package focus;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Scales views up when they take focus and back when they lose it. Mode 2 also dims a view that
 * is scaled back, so only the zoomed one looks active.
 */
public class FocusAnimator {
    public static final int MODE_SCALE = 1;
    public static final int MODE_SCALE_DIM = 2;

    private static FocusAnimator instance;

    private float scaleX = 1.1f;
    private float scaleY = 1.1f;
    private int mode = MODE_SCALE;
    private long duration = 200;

    public static FocusAnimator getInstance() {
        if (instance == null) {
            instance = new FocusAnimator();
        }
        return instance;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public FocusAnimator setScaleX(float scaleX) {
        this.scaleX = scaleX;
        return this;
    }

    public FocusAnimator setScaleY(float scaleY) {
        this.scaleY = scaleY;
        return this;
    }

    public FocusAnimator setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public FocusAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Zooms the view in and marks it selected (the one OK acts on). */
    public Animator zoomIn(View view) {
        view.setSelected(true);
        return animate(view, scaleX, scaleY, 1f, 0f);
    }

    public Animator zoomOut(View view) {
        view.setSelected(false);
        return animate(view, 1f, 1f, mode == MODE_SCALE_DIM ? 0.6f : 1f, 0f);
    }

    /**
     * Like zoomIn, and also lifts the view so the enlarged tile is drawn over its neighbours.
     */
    public Animator focusIn(View view) {
        view.setSelected(true);
        return animate(view, scaleX, scaleY, 1f, 1f);
    }

    public Animator focusOut(View view) {
        return animate(view, 1f, 1f, mode == MODE_SCALE_DIM ? 0.6f : 1f, 0f);
    }

    private Animator animate(View view, float sx, float sy, float alpha, float z) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, sx),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, sy),
                PropertyValuesHolder.ofFloat(View.ALPHA, alpha),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Z, z));
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Builds a focus listener that zooms its view in by level percent while it has focus.
     */
    public static class Builder {
        private int level = 10;

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public View.OnFocusChangeListener build() {
            float scale = 1f + level / 100f;
            FocusAnimator animator = new FocusAnimator().setScaleX(scale).setScaleY(scale);
            return (v, hasFocus) -> (hasFocus ? animator.zoomIn(v) : animator.zoomOut(v)).start();
        }
    }
}
