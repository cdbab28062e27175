package com.melverel.box.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the drawable, then keeps only the pixels where the mask from createMask is opaque.
 */
public abstract  class MaskedImage extends ImageView{
    /**
     * PorterDuff xfermode to apply masking.
     */
    private static final Xfermode maskXfermode = new PorterDuffXfermode(
            PorterDuff.Mode.DST_IN);

    /**
     * Paint to be used for masked image.
     */
    private Paint maskPaint;

    /**
     * Mask bitmap. It should have the size of masked view and contain mask.
     */
    private Bitmap maskBitmap;

    public MaskedImage(Context context) {
        super(context);

    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Creates a mask for drawing masked image.
     * <p>
     * Mask will have the size of view, draw some shape in <tt>{@link android.graphics.Color#BLACK}</tt> color inside
     * and leave another areas with <tt>{@link android.graphics.Color#TRANSPARENT}</tt> color.
     * @return mask
     */
    public abstract Bitmap createMask();

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable img = getDrawable();

        if (img != null) {
            // Any exception, such as createBitmap rejecting a zero-size view, skips drawing this
            // frame.
            try {
                // Created once on first draw; bitmap filtering is off for the mask.
                if (maskPaint == null) {
                    maskPaint = new Paint();
                    maskPaint.setFilterBitmap(false);
                    maskPaint.setXfermode(maskXfermode);
                }

                // The offscreen layer keeps DST_IN acting on the image alone, not on what lies
                // behind the view. restoreToCount composites it back.
                final int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                        Canvas.ALL_SAVE_FLAG);

                // The drawable is stretched to the full view size; scaleType plays no part because
                // super.onDraw is not called.
                img.setBounds(0, 0, getWidth(), getHeight());
                img.draw(canvas);
                // The mask is cached and rebuilt only when null or recycled, so it keeps the size
                // of the first draw.
                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    maskBitmap = createMask();
                }

                canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
                canvas.restoreToCount(sc);
            } catch (Exception e) {
                // drawing with a recycled bitmap; skip this frame
            }
        }

    }
}
