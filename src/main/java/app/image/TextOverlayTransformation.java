/*
 * Draws a line of text over a copy of a bitmap for Glide. The constructors set up an anti-aliased
 * paint with the given colour (white by default) and text size 24. The chainable setters change
 * the size and top-left offsets before use. transform copies the source into a same-sized pooled
 * or new bitmap and draws the text, and getId folds every setting into the cache key.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import app.util2.ResourceUtil;

/**
 * 文字水印效果
 */
public class TextOverlayTransformation extends BitmapTransformation {

    private final String text;
    private final int color;

    private int offsetX = 0, offsetY = 0;

    private int textSize = 24;
    private Paint textPaint;

    public TextOverlayTransformation(Context context, String text) {
        this(context, text, Color.WHITE);
    }

    public TextOverlayTransformation(Context context, String text, int color) {
        super(context);
        this.text = text;
        this.color = color;

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(color);
    }

    /**
     * 设置字体大小
     */
    public TextOverlayTransformation setTextSize(int size){
        this.textSize = size;
        // The paint was set up in the constructor, so it must be updated here too, or the new size
        // would only change the id.
        this.textPaint.setTextSize(this.textSize);
        return this;
    }

    public TextOverlayTransformation setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public TextOverlayTransformation setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null){
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = ResourceUtil.createCanvas(bitmap);
        // A null source rect with a destination rect equal to the bitmap size copies the source
        // one to one.
        canvas.drawBitmap(toTransform, null, new Rect(0, 0, width, height), null);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting it moves the baseline down. With offsetY = 0, the top
        // of the text (plus leading) lines up with the bitmap's top edge instead of being clipped
        // above it.
        float baseline = offsetY + fm.leading - fm.ascent;
        canvas.drawText(text, offsetX, baseline, textPaint);
        return bitmap;
    }

    @Override
    public String getId() {
        // The id combines the class name, colour, text, text size and offsets.
        return this.getClass().getName() + color + text + "_" + textSize + "_" + offsetX + "_" + offsetY;
    }

}
