/*
 * Cross-fades between images using two stacked ImageViews inflated from one layout. Each new
 * drawable goes into the layer that is not showing, then the two layers fade over 600 ms, and the
 * new layer becomes current and is brought to the front.
 */
package com.melverel.box.androidclient.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melverel.box.androidclient.R;

import app.util2.ViewFadeUtils;

/**
 * 一个Layout里用两个View：layer1, layer2 交替显示：切换图片时，新图设置到非当前的图层，再执行layer1,2的渐变效果
 */

public class TransitionImageView extends FrameLayout {
    private ImageView layer1, layer2;
    private ImageView currentLayer;
    private Context context;
    private LayoutInflater inflater;

    public TransitionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.common_transition_bg, this, true);
        layer1 = findViewById(R.id.layer1);
        layer2 = findViewById(R.id.layer2);
        // Because layer2 starts as current, the first image goes into layer1.
        currentLayer = layer2;
    }

    public void setImageDrawable(Drawable drawable) {
        if (currentLayer == layer1) {
            layer2.setImageDrawable(drawable);
            ViewFadeUtils.fade(layer1, false, 600);
            ViewFadeUtils.fade(layer2, true, 600);
            currentLayer = layer2;
        } else {
            layer1.setImageDrawable(drawable);
            ViewFadeUtils.fade(layer2, false, 600);
            ViewFadeUtils.fade(layer1, true, 600);
            currentLayer = layer1;
        }
        // A FrameLayout draws its last child on top, so this keeps the incoming image above the
        // outgoing one.
        currentLayer.bringToFront();
    }

    /**
     * Returns the drawable of the layer set most recently, not of a layer that is still fading
     * out.
     */
    public Drawable getDrawable() {
        return currentLayer.getDrawable();
    }
}
