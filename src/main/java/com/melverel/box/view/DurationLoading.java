/*
 * A rotating loading icon. The constructor adds an ImageView centered horizontally and builds an
 * endless linear rotation for it. toggleLoading(false) shows the view and starts the spin,
 * toggleLoading(true) hides the view and clears the spin, and stopSpin only clears the spin.
 */
package com.melverel.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melverel.box.androidclient.R;

/**
 * 旋转加载进度条
 */

public class DurationLoading extends RelativeLayout {

    private Context context;
    private ImageView imageView;
    private Animation rotation;


    public DurationLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    private void initViews(Context context) {
        this.context = context;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);

        imageView = new ImageView(context);
        // Gives the image the id 1.
        imageView.setId(Integer.parseInt("1"));
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.mipmap.loading);

        /**添加ImageView*/
        addView(imageView);

        /**旋转的动画*/
        rotation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn per 1000 ms around the image's center, with a repeat count of -1 so it never
        // ends, at a steady speed.
        rotation.setDuration(1000);
        rotation.setFillAfter(true);
        rotation.setRepeatCount(-1);
        rotation.setInterpolator(new LinearInterpolator());
    }

    private void hide() {
        setVisibility(GONE);
        if (imageView != null)
            imageView.clearAnimation();
    }

    /** 停止 */
    public void stopSpin() {
        // Unlike hide, this leaves the view's visibility unchanged.
        if (imageView != null)
            imageView.clearAnimation();
    }

    public void toggleLoading(boolean finished) {
        if(finished) {
            hide();
        } else {
            setVisibility(View.VISIBLE);
            imageView.startAnimation(rotation);
        }

    }
}
