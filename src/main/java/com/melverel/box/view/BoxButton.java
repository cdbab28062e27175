/*
 * A Button with three looks chosen through setState: checked gives a blue shadow, white text and
 * the larger size; moving gives white text at the larger size; normal removes the shadow and
 * restores the normal size and the resource text color. Both text sizes are read from dimension
 * resources at construction and applied as pixels.
 */
package com.melverel.box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.melverel.box.androidclient.R;

public class BoxButton extends Button {
    private ButtonState currentState = ButtonState.normalState;
    private int shadowColor = 0xff0089fb;
    private int shadowDx = 2;
    private int shadowDy = 2;
    private int shadowRadius = 25;
    private int checkedTextSize;
    private int normalTextSize;
    private int checkedTextColor = 0xffffffff;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public BoxButton(Context context) {
        super(context);
        initTextSizes();
    }

    public BoxButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextSizes();
    }

    public BoxButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextSizes();
    }

    private void initTextSizes() {
        // getDimension already returns pixels, so the truncated values are later passed with
        // COMPLEX_UNIT_PX instead of being scaled again.
        normalTextSize = (int) getResources().getDimension(R.dimen.side_textview_normal_textsize);
        checkedTextSize = (int) getResources().getDimension(R.dimen.side_textview_checked_textsize);
    }


    public ButtonState getState() {
        return currentState;
    }

    public void setState(ButtonState state) {
        this.currentState = state;
        if (ButtonState.checkedState == currentState) {
            setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            setTextColor(checkedTextColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, checkedTextSize);
        } else if (ButtonState.movingState == currentState) {
            setTextColor(checkedTextColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, checkedTextSize);
        } else if (ButtonState.normalState == currentState) {
            // A zero radius removes the shadow layer.
            setShadowLayer(0.0f, 0.0f, 0.0f, shadowColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            setTextColor(getResources().getColor(R.color.side_textview_normal_textcolor));
        }

        invalidate();
    }


    public enum ButtonState {
        normalState, checkedState, movingState;
    }
}
