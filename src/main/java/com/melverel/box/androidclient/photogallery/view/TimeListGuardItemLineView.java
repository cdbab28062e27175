/*
 * Draws a timeline marker: a square icon centered in the view, with optional horizontal line
 * segments at mid-height running from each edge toward it. Bit 0x01 of lineFlags enables the left
 * segment and 0x02 the right, and the icon switches between the normal and selected bitmap with
 * the view's selected state.
 */
package com.melverel.box.androidclient.photogallery.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.melverel.box.androidclient.R;

public class TimeListGuardItemLineView extends View {

    private Paint linePaint;
    private int lineColor = 0x99FFFFFF;
    private float lineWidth = 2.0f;

    /**
     * Both segments are drawn by default.
     */
    private int lineFlags = 0x03;

    private BitmapDrawable normalDrawable;
    private BitmapDrawable selectedDrawable;

    private int normalSize;
    private int selectedSize;

    public TimeListGuardItemLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        Resources resource = context.getResources();
        // The dimension resource replaces the 2.0f default stroke width.
        lineWidth = resource.getDimension(R.dimen.x2);
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);

    }

    /**
     * With is_clear, only the given bits are cleared, e.g. flags 0x03 with flag 0x01 give 0x02;
     * without it the flags are replaced outright.
     */
    public void setLineFlags(int flag, boolean is_clear) {
        if (is_clear) {
            this.lineFlags = ~flag & this.lineFlags;
        } else {
            this.lineFlags = flag;
        }
    }

    /**
     * Only a BitmapDrawable is kept; any other drawable is ignored and the previous icon and size
     * remain. size is the icon's side in pixels.
     */
    public void setNormalIcon(Drawable drawable, int size) {
        if(drawable instanceof BitmapDrawable){
            normalDrawable = (BitmapDrawable) drawable;
            normalSize = size;
        }
    }

    public void setSelectedIcon(Drawable drawable, int size) {
        if(drawable instanceof BitmapDrawable){
            selectedDrawable = (BitmapDrawable) drawable;
            selectedSize = size;
        }
    }

    /**
     * Redraws on state changes so a change of selection swaps the icon.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int center_height = height / 2;
        int center_width = width / 2;

        if ((lineFlags & 0x01) != 0) {
            float startX = 0;
            // The gap around the icon uses normalSize even while the selected icon is drawn.
            float stopX = center_width - normalSize/2;
            float startY = center_height;
            float stopY = center_height;
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }

        if ((lineFlags & 0x02) != 0) {
            float startX = center_width + normalSize/2;
            float stopX = width;
            float startY = center_height;
            float stopY = center_height;
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }

        BitmapDrawable drawable = this.isSelected() ? selectedDrawable : normalDrawable;
        int size = this.isSelected() ? selectedSize : normalSize;

        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            int middle_start_x = (width - size)/2;
            int middle_start_y = (height - size)/2;
            // The whole bitmap is stretched into a size-by-size square centered in the view.
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(middle_start_x, middle_start_y, middle_start_x + size, middle_start_y + size);
            canvas.drawBitmap(bitmap, src, dst, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
