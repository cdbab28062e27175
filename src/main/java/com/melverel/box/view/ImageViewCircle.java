/*
 * Supplies MaskedImage's mask: a view-sized ARGB bitmap with a filled black oval touching all four
 * edges, left transparent elsewhere. The image therefore shows as a circle in a square view, or as
 * an ellipse otherwise.
 */
package com.melverel.box.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ImageViewCircle extends MaskedImage {

    public ImageViewCircle(Context context) {
        super(context);
    }

    public ImageViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        final Bitmap mask;

        mask = Bitmap.createBitmap( getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(mask);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.BLACK);

        final float w = getWidth();
        final float h = getHeight();

        canvas.drawOval(new RectF(0, 0, w, h), paint);
        return mask;
    }
}
