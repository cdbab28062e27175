/*
 * Shows an album cover that spins while music plays, or a still background picture in place of the
 * spinning cover. getRotationView lazily finds the two child image views and builds one endless
 * rotation animator, and every method that touches them calls it first. The two image listeners
 * returned by the getters feed loaded bitmaps either into the spinning cover or into the
 * background. The rotating flag gates both starting and reporting the spin, so a loaded background
 * stops the spin and keeps it from restarting.
 */
package com.melverel.box.leanback.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melverel.box.androidclient.R;

import resource.BitmapResource;

import transition.Transition;

import target.ImageListener;

public class MusicAlbumCoverView extends FrameLayout {

    private ObjectAnimator rotationAnimator = null;
    private ImageView rotationView;
    private ImageView centerView;
    private ImageListener backgroundTarget;
    private ImageListener coverTarget;
    /**
     * Starts true, so startRotation works until a background image arrives and turns rotation mode
     * off.
     */
    private boolean rotating = true;
    private boolean hasCover = false;

    public MusicAlbumCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicAlbumCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void stopRotation() {
        if (isRotationRunning()) {
            rotationAnimator.cancel();
        }
    }

    /**
     * Reports true only while rotation mode is on and the animator exists and runs, so with the
     * mode off it reports false even for an animator that was never cancelled.
     */
    public boolean isRotationRunning() {
        return rotating && rotationAnimator != null && rotationAnimator.isRunning();
    }

    /**
     * Does nothing while the mode is off or the animator already runs; getRotationView is called
     * first so the animator exists before its value is read.
     */
    public void startRotation() {
        getRotationView();
        if (rotating && !isRotationRunning()) {
            // continue from the current angle
            float value = (float) rotationAnimator.getAnimatedValue();
            // Resuming at 90 degrees, for example, runs the range 90 to 450, so the cover does not
            // snap back to 0 on each restart.
            rotationAnimator.setFloatValues(value, value + 360);
            rotationAnimator.start();
        }
    }

    public ImageListener getBackgroundTarget() {
        if (backgroundTarget == null) {
            backgroundTarget = new ImageListener<BitmapResource>() {
                @Override
                public void onResourceReady(BitmapResource resource, Transition<? super BitmapResource> transition) {
                    // Must come before setRotationMode(false): stopRotation cancels only when
                    // isRotationRunning holds, and that check fails once the mode is off.
                    stopRotation();
                    setRotationMode(false);
                    setCoverImage(null);
                    setBackgroundDrawable(new BitmapDrawable(resource.getBitmap()));
                }
            };
        }
        return backgroundTarget;
    }

    public ImageListener getCoverTarget() {
        if (coverTarget == null) {
            coverTarget = new ImageListener<BitmapResource>() {
                @Override
                public void onResourceReady(BitmapResource resource, Transition<? super BitmapResource> transition) {
                    setCoverImage(new BitmapDrawable(resource.getBitmap()));
                }
            };
        }
        return coverTarget;
    }

    /**
     * Requires the layout's icon_rotation and icon_center children to be inflated before the first
     * call, since the lookup and animator setup happen only once.
     */
    public ImageView getRotationView() {
        if (rotationView == null) {
            rotationView = findViewById(R.id.icon_rotation);
            centerView = findViewById(R.id.icon_center);
            // One full turn takes 25 seconds at constant speed and restarts at 0 forever, so the
            // spin looks continuous.
            rotationAnimator = ObjectAnimator.ofFloat(rotationView, ROTATION, 0f, 360);
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotationAnimator.setDuration(25000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
        }
        return rotationView;
    }

    /**
     * A null drawable marks the view as having no cover and hides both the rotating and the center
     * image.
     */
    public void setCoverImage(Drawable drawable) {
        getRotationView();
        hasCover = drawable != null;
        rotationView.setImageDrawable(drawable);
        // INVISIBLE rather than GONE keeps both images' space in the layout, so the frame does not
        // resize when the cover is cleared.
        rotationView.setVisibility(hasCover ? VISIBLE : INVISIBLE);
        centerView.setVisibility(hasCover ? VISIBLE : INVISIBLE);
    }

    public void setRotationMode(boolean rotating) {
        getRotationView();
        this.rotating = rotating;
    }
}
