/*
 * Builds a tab made of a vertical stack: an optional invisible spacer, a text title and an
 * indicator image underneath. The constructor reads the text sizes and the spacer flag from XML
 * attributes, creates the child views and adds them in that order. setSelected passes the
 * selection state on to both children and switches the title between the normal and the selected
 * size and colour.
 */
package com.melverel.box.androidclient.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.util2.ResourceUtil;

public class TabButton extends LinearLayout {
    /**
     * Both sizes are in pixels, because setTextSize is always called with COMPLEX_UNIT_PX; the
     * defaults of 28 and 30 apply only when the attribute is absent.
     */
    private int normalTextSize = 28;
    private int selectedTextSize = 30;

    private TextView titleView;
    private ImageView iconView;
    private LinearLayout.LayoutParams titleParams;
    private LinearLayout.LayoutParams iconParams;

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        boolean prevVisible = false;
        // The case labels 0, 1 and 2 are positions inside the TabButton styleable array, so they
        // must follow the order in which its attributes are declared.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0: // normal text size
                    // getDimension returns a float in pixels and the cast truncates it, so 28.7
                    // becomes 28.
                    normalTextSize = (int) typedArray.getDimension(attr, 28);
                    break;
                case 1: // selected text size
                    selectedTextSize = (int) typedArray.getDimension(attr, 30);
                    break;
                case 2: // placeholder above the title
                    prevVisible = typedArray.getBoolean(attr, false);
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();

        // The children are created before the edit-mode return, so the layout editor gets the
        // views but none of them is sized or added.
        initViews(context, attrs);
        if (isInEditMode()) {
            return;
        }

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);

        titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The spacer reuses these parameters, giving it the same full width and x16 height as the
        // icon, so the title sits between two rows of equal height.
        iconParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimension(R.dimen.x16));

        if (prevVisible) {
            View preIcon = new View(context, attrs);
            addView(preIcon, iconParams);
            // The spacer is INVISIBLE rather than GONE, so it still takes up its height in the
            // layout.
            preIcon.setVisibility(INVISIBLE);
        }
        addView(titleView, titleParams);
        addView(iconView, iconParams);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(true);
        setClickable(true);

        titleView.setPadding(ResourceUtil.getDimension(R.dimen.x14), 0, ResourceUtil.getDimension(R.dimen.x14), 0);
        // Applies the normal size and the unselected colour, so a new button always starts in the
        // unselected look.
        setSelected(false);
    }

    private void initViews(Context context, AttributeSet attrs) {
        titleView = new TextView(context, attrs);
        iconView = new ImageView(context, attrs);
        iconView.setImageResource(R.drawable.personal_selected);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Passes the state on to both children so that their state-dependent drawables follow, then
     * sets the title to the selected size in white or the normal size in grey.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setSelected(selected);
        titleView.setSelected(selected);
        if (selected) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            titleView.setTextColor(0xFFFFFFFF);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            titleView.setTextColor(0xFFA5B2C9);
        }
    }

    public void setText(int resId) {
        titleView.setText(resId);
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
