/*
 * A TextView with three visual states whose colors and sizes come from the BoxTextView XML
 * attributes. setState applies shadow, color and size; setScreen calls setState and then sets a
 * background image for checked or clears it for normal; setChannel changes only background and
 * color, leaving shadow and size as they were. Only the two-argument constructor exists, so the
 * view can only be created with an attribute set, as by layout inflation.
 */
package com.melverel.box.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

public class BoxTextView extends TextView {
    private TextState currentState = TextState.normalState;
    private int shadowColor = 0xff0089fb;
    private int shadowDx = 2;
    private int shadowDy = 2;
    private int shadowRadius = 25;
    private int checkedTextColor = 0xffffffff;
    private int normalTextColor = 0xffffffff;
    /**
     * Sizes stay 0 when their attributes are absent, so setTextSize would apply a zero pixel size
     * for that state.
     */
    private int checkedTextSize = 0;
    private int normalTextSize = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public BoxTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoxTextView, 0, 0);
        int n = a.getIndexCount();
        // getIndex visits only the attributes actually set, so fields without an attribute keep
        // the defaults above.
        for(int i = 0;i<n;i++){
            int attr = a.getIndex(i);
            switch (attr){
                case R.styleable.BoxTextView_boxCheckedTextColor:
                    checkedTextColor = a.getColor(attr,0xffffffff);
                    break;
                case R.styleable.BoxTextView_boxNormalTextColor:
                    normalTextColor = a.getColor(attr,0xffffffff);
                    break;
                case R.styleable.BoxTextView_boxCheckedTextSize:
                    checkedTextSize = a.getDimensionPixelSize(attr,checkedTextSize);
                    break;
                case R.styleable.BoxTextView_boxNormalTextSize:
                    normalTextSize = a.getDimensionPixelSize(attr,normalTextSize);
                    break;
            }
        }
        a.recycle();
        // Applying the normal state last makes the XML normal size and color take effect at once.
        setState(TextState.normalState);
    }

    public TextState getState() {
        return currentState;
    }

    public void setState(TextState state) {
        this.currentState = state;
        if (TextState.checkedState == currentState) {
            setShadowLayer(shadowRadius,shadowDx ,shadowDy,shadowColor);
            setTextColor(checkedTextColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, checkedTextSize);
        } else if (TextState.movingState == currentState) {
            setTextColor(checkedTextColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, checkedTextSize);
        } else if (TextState.normalState == currentState) {
            setShadowLayer(0.0f, 0.0f, 0.0f, shadowColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            setTextColor(normalTextColor);
        }

        invalidate();
    }

    public void setScreen(TextState state) {
        setState(state);
        // This repeats what setState did; afterwards checked swaps the text color to
        // normalTextColor while keeping setState's shadow and size, and moving keeps setState's
        // look with no background change.
        this.currentState = state;
        if (TextState.checkedState == currentState) {
            setBackgroundResource(R.mipmap.ic_new_select_state);
            setTextColor(normalTextColor);
        } else if (TextState.normalState == currentState) {
            // Removes any selection background left from an earlier checked state.
            setBackgroundDrawable(null);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            setTextColor(normalTextColor);
        }

        invalidate();
    }

    /**
     * Unlike setScreen this does not call setState, so shadow and text size remain from whatever
     * was applied last.
     */
    public void setChannel(TextState state) {
        this.currentState = state;
        if (TextState.checkedState == currentState) {
            setBackgroundResource(R.mipmap.ic_new_select_state);
            setTextColor(normalTextColor);
        } else if (TextState.movingState == currentState) {
            setBackgroundResource(R.mipmap.ic_new_move_state);
            setTextColor(normalTextColor);
        } else if (TextState.normalState == currentState) {
            setBackgroundDrawable(null);
            setTextColor(normalTextColor);
        }

        invalidate();
    }

    public enum TextState {
        normalState, checkedState, movingState;
    }
}
