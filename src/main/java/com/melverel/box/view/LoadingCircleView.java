/*
 * A circular progress view. onDraw draws a ring, a translucent fill inside it and a progress arc,
 * then centered text in the middle. Progress -1 switches to message mode, where the arc is skipped
 * and textMsg is drawn in place of the percent. The colour, size and width setters only store
 * values and do not request a redraw. The methods that take a resource id resolve a colour from
 * resources, and the Sim variants take a raw colour. setProgress is the only method shown that
 * redraws.
 */
package com.melverel.box.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class LoadingCircleView extends View {

    private final Paint paint;
    private final Context context;

    private int max = 100;
    private int progress = 0;

    private int ringWidth;
    private int ringColor;
    private int fillColor;
    private int progressColor;
    private int textSize;
    private int textColor;
    private String progressText;
    private String textMsg = null;
    private Resources resources;

    public LoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        paint = new Paint();
        resources = context.getResources();
        paint.setAntiAlias(true);

        this.ringWidth = dipToPx(context, 5.0f);
        this.ringColor = Color.BLACK;
        this.fillColor = 0x66000000;
        this.progressColor = Color.WHITE;
        this.textColor = Color.parseColor("#bebebe");
        this.textSize = dipToPx(getContext(), 14.0F);
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public synchronized int getMax() {
        return this.max;
    }

    public synchronized int getProgress() {
        return this.progress;
    }

    /**
     * i is both the center and the outer radius, and j moves the stroke inward by half its width.
     * With width 100 and a ring of 10 px, i is 50 and j is 45, so the stroke covers 40 to 50.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 实心圆的 半径
        int i = getWidth() / 2;
        // 空心圆的半径
        int j = i - this.ringWidth / 2;

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.ringColor);
        this.paint.setStrokeWidth(this.ringWidth);
        canvas.drawCircle(i, i, j, this.paint);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(this.ringWidth);
        // The fill is drawn after the ring with the same radius j, so it lies over the inner half
        // of the stroke.
        canvas.drawCircle(i, i, j, fillPaint);

        //如果显示自定义消息则不画图
        if (this.progress >= 0) {
            RectF rect = new RectF(i - j, i - j, i + j, i + j);

            this.paint.setColor(this.progressColor);
            // Integer sweep from 260 degrees: progress 25 of 100 gives 90 degrees, and a max of 0
            // gives no arc.
            canvas.drawArc(rect, 260.0F, this.max > 0 ? this.progress * 360 / this.max : 0, false, this.paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.textColor);
        paint.setStrokeWidth(0.0F);
        paint.setTextSize(this.textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        // 显示 传入的文本
        if(this.progress < 0) {
            float textWidth = paint.measureText(this.textMsg);
            // Adding half the text size to the baseline puts the text roughly at the vertical
            // center.
            canvas.drawText(this.textMsg, i - textWidth / 2.0F, i + this.textSize / 2, paint);
        } else { // 显示加载进度
            // Equal to progress × 100 / max: 25 of 100 gives "25%". With max 0 and progress 0 the
            // division gives NaN, which casts to 0 and shows "0%".
            this.progressText = ((int) (this.progress / (this.max * 10.0D) * 1000.0D) + "%");
            float textWidth = this.paint.measureText(this.progressText);
            canvas.drawText(this.progressText, i - textWidth / 2.0F, i + this.textSize / 2, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * A negative max becomes 0, and progress is cut down to the new max.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (this.progress > max) {
            this.progress = max;
        }
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are ignored except -1. With max 100, 150 is dropped and -1 turns on
        // message mode.
        if (((progress < 0) || (progress > this.max)) && (progress != -1)) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public static int dipToPx(Context context, float dip) {
        // Adds 0.5 so the cast rounds: 5 dip at density 1.5 gives 8 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setProgressColor(int colorRes) {
        this.progressColor = resources.getColor(colorRes);
    }

    public void setRingColor(int colorRes) {
        this.ringColor = resources.getColor(colorRes);
    }

    public void setRingWidthDip(int dip) {
        this.ringWidth = dipToPx(context, dip);
    }

    public void setSimProgressColor(int color) {
        this.progressColor = color;
    }

    public void setSimRingColor(int color) {
        this.ringColor = color;
    }

    public void setTextColor(int colorRes) {
        this.textColor = resources.getColor(colorRes);
    }

    public void setTextMsg(String msg) {
        this.textMsg = msg;
    }

    public void setTextSize(int dip) {
        this.textSize = dipToPx(this.context, dip);
    }

}
