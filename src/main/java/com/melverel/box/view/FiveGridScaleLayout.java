/*
 * Reads four scale factors from the ScaleLayout attributes once, at construction, builds mirrored
 * grow and shrink ScaleAnimations, and gives both to a ScaleFocusListener that is set as this
 * layout's focus listener.
 */
package com.melverel.box.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import com.melverel.box.androidclient.R;

public class FiveGridScaleLayout extends RelativeLayout {


    public FiveGridScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initScaleAnimation(context, attrs);
    }



    public void initScaleAnimation(Context context, AttributeSet attrs){
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ScaleLayout);
        // Defaults grow the view from 1.0 to 1.15, so it ends 15% larger.
        float startVertical = t.getFloat(R.styleable.ScaleLayout_fromScaleHeight, 1.0f);
        float startHorizontal = t.getFloat(R.styleable.ScaleLayout_fromScaleWidth, 1.0f);
        float endVertical = t.getFloat(R.styleable.ScaleLayout_toScaleHeight, 1.15f);
        float endHorizontal = t.getFloat(R.styleable.ScaleLayout_toScaleWidth, 1.15f);
        // Recycle only after all four reads, because the TypedArray can't be used afterwards.
        t.recycle();

        // Pivots of 0.5f RELATIVE_TO_SELF scale around the view's centre, so it grows outward
        // rather than from its top-left corner.
        ScaleAnimation  getFocusAnim = new ScaleAnimation(startVertical, endVertical, startHorizontal, endHorizontal, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // Uses the same factors swapped, so it runs from the end scale back to the start scale.
        ScaleAnimation loseFocusAnim = new ScaleAnimation(endVertical, startVertical, endHorizontal, startHorizontal, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        getFocusAnim.setDuration(50);
        // Without fillAfter the view would snap back to its unscaled size once the 50 ms run ends.
        getFocusAnim.setFillAfter(true);
        loseFocusAnim.setDuration(50);
        loseFocusAnim.setFillAfter(true);
        // Scales the layout up when it gains focus and back down when it loses it
        this.setOnFocusChangeListener(new ScaleFocusListener(this, getFocusAnim, loseFocusAnim));
    }


}
