/*
 * A RadioButton that restyles itself on focus and checked changes through one applyState method
 * with three codes: 0 normal, 1 focused, 2 checked. Both listeners are installed in initView; the
 * focus listener lets checked win over focus, and the checked listener drops to normal on uncheck
 * even while the button still has focus. Text sizes and the normal color come from resources.
 */
package com.melverel.box.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.melverel.box.androidclient.R;

public class BoxRadioButton extends RadioButton {
    private int shadowColor = 0xff0089fb;
    private int shadowDx = 2;
    private int shadowDy = 2;
    private int shadowRadius = 25;
    private int checkedTextSize;
    private int normalTextSize;
    private int normalTextColor;
    private int checkedTextColor = 0xffffffff;
    private boolean initialized = false;
    /**
     * Starts at 0 though no normal styling has been applied, so a first applyState(0) returns
     * early and the look from the layout stays until another state is entered.
     */
    private int currentState = 0;


    public BoxRadioButton(Context context) {
        super(context);
        initView();
    }

    public BoxRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BoxRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        if (!initialized) {
            normalTextColor = getResources().getColor(R.color.side_textview_normal_textcolor);
            normalTextSize = (int) getResources().getDimension(R.dimen.side_textview_normal_textsize);
            checkedTextSize = (int) getResources().getDimension(R.dimen.side_textview_checked_textsize);

            // These are single-listener setters, so any later setOnFocusChangeListener or
            // setOnCheckedChangeListener call from outside replaces these listeners and stops the
            // restyling.
            setOnFocusChangeListener(new FocusChangeListener());
            this.setOnCheckedChangeListener(new CheckedChangeListener());
            initialized = true;
        }
    }


    private class FocusChangeListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Example: a checked button losing focus still gets state 2, so the checked look
            // survives focus moving away.
            if (isChecked()) {
                applyState(2);
            } else if (hasFocus) {
                applyState(1);
            } else {
                applyState(0);
            }
        }
    }

    private class CheckedChangeListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            if (isChecked) {
                applyState(2);
            } else {
                applyState(0);
            }
        }
    }

    // 0: normal, 1: focused, 2: checked
    private void applyState(int state) {
        // Repeated events with the same code return here, so size, color and shadow are not
        // reapplied.
        if (currentState == state) {
            return;
        }
        currentState = state;
        if (state == 1) {
            setTextColor(checkedTextColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, checkedTextSize);
            // Focused uses a gray shadow and checked a blue one; both use the larger text size.
            setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.GRAY);
        } else if (state == 2) {
            setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            setTextColor(checkedTextColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, checkedTextSize);
        } else {
            // Zero radius with a transparent color clears any shadow from states 1 or 2.
            setShadowLayer(0.0f, 0.0f, 0.0f, 0x00ffffff);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            setTextColor(normalTextColor);
        }
    }
}
