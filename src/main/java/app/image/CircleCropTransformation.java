/*
 * Crops a bitmap to a centered circle for Glide and can draw an anti-aliased ring border.
 * transform ignores the requested output size and hands off to cropCircle. cropCircle cuts a
 * centered square, paints it through a clamped shader into a pooled or new bitmap, then strokes
 * the border. getId includes the border width and colour, so instances with different borders get
 * separate cache entries.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形裁剪
 */
public class CircleCropTransformation extends BitmapTransformation {

    private float borderWidth;
    private Paint borderPaint;

    public CircleCropTransformation(Context context) {
        super(context);
    }

    public CircleCropTransformation(Context context, int borderSize, int borderColor) {
        super(context);
        // With borderSize ≤ 0, borderWidth stays 0 and borderPaint stays null, which turns off
        // both the size reduction and the border stroke.
        if(borderSize > 0) {
            borderWidth = borderSize;
            borderPaint = new Paint();
            borderPaint.setDither(true);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        //更改宽为圆形宽 - 边框的一半宽度
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));
        //裁剪
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        // The square side is the shorter edge minus half the border width, and the square is
        // centered. A 200x300 source with a 10px border gives size 195, x 2, y 52.
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Reuses a pooled bitmap of the same size and config when Glide has one; otherwise a new
        // one is allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;
        // Filling the circle with the shader leaves the corners transparent. The border stroke is
        // centered on radius r - borderWidth/2, so its outer edge touches the bitmap edge.
        canvas.drawCircle(r, r, r, paint);
        //Add Border
        if(borderPaint != null)
            canvas.drawCircle(r, r, r - (borderWidth / 2), borderPaint);
        return result;
    }

    @Override
    public String getId() {
        return borderPaint == null ? getClass().getName()
                : getClass().getName() + "_" + borderWidth + "_" + borderPaint.getColor();
    }
}
