/*
 * An ImageView that paints a state-list selector drawable over its own image, so states such as
 * pressed or focused show as an overlay across the whole view. initView loads the selector once,
 * drawableStateChanged pushes the view's current state into it, and onSizeChanged sets the bounds
 * that onDraw uses after the image itself is drawn.
 */
package com.melverel.box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melverel.box.androidclient.R;

public class BaseImageView extends ImageView {
    public BaseImageView(Context context) {
        super(context);
        initView();
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private Drawable stateDrawable;
    private boolean bgCanChange = true;
    private Rect drawBounds = new Rect();

    private void initView() {
        setBackgroundColor(0);//alpha with zero
        setPadding(0, 0, 0, 0);
        stateDrawable = getResources().getDrawable(R.drawable.image_view_selector);
        stateDrawable.setCallback(this);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // When bgCanChange is false the overlay keeps its last state, because no new state is
        // pushed and no redraw is requested.
        if (bgCanChange) {
            if (stateDrawable.isStateful()) {
                stateDrawable.setState(getDrawableState());
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds come from onSizeChanged; until the first size change they are 0,0,0,0, so the
        // overlay draws nothing.
        stateDrawable.setBounds(drawBounds);
        stateDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawBounds.set(0, 0, w, h);
    }

    public void setBgCanChange(boolean bgCanChange) {
        this.bgCanChange = bgCanChange;
    }
}
