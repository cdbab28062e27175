/*
 * Draws an animated loading arc that redraws itself frame after frame while visible. Each onDraw
 * advances one step: the arc grows clockwise from 300 degrees by 10 degrees per frame up to 240
 * degrees, then shrinks, drawn backwards from 240 degrees, down to 60, and the two phases
 * alternate.
 */
package com.melverel.box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melverel.box.androidclient.R;

public class LoadingView extends View {
    RectF bounds = new RectF();
    Paint paint;
    private final int sweepStep = 10;
    private int sweepAngle = 0;
    private int strokeWidth = 14;
    private final int growingState = 0;
    private final int shrinkingState = 1;
    private int phase = growingState;

    public LoadingView(Context context) {
        super(context);
        initPaint();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        // Replaces the default of 14 with the x14 dimension, so the stroke scales with the
        // resource value.
        strokeWidth = (int) getResources().getDimension(R.dimen.x14);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF0099FF);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the arc's rectangle by one stroke width on each side so the centred stroke stays
        // inside the view.
        bounds.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        if (phase == growingState) {
            sweepAngle += sweepStep;
            // From 0 the sweep runs 10, 20 … 240; the step to 250 is clamped to 240 and flips the
            // phase.
            if (sweepAngle > 240) {
                sweepAngle = 240;
                phase = shrinkingState;
            }
            canvas.drawArc(bounds, 300, sweepAngle, false, paint);
        } else if (phase == shrinkingState) {
            sweepAngle -= sweepStep;
            // Counting down 230, 220 … 60, the value 60 is kept and flips back to growing.
            if (sweepAngle <= 60) {
                sweepAngle = 60;
                phase = growingState;
            }
            canvas.drawArc(bounds, 240, -sweepAngle, false, paint);
        }
        // Each frame schedules the next one only while visible, so hiding the view ends the loop
        // after its current draw.
        if (getVisibility() == VISIBLE) {
            postInvalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            removeCallbacks(null);
        }
        super.setVisibility(visibility);
    }
}
