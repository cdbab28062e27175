/*
 * Holds a source bitmap and blurs it with a stack blur on each blur call, returning a new bitmap
 * each time.
 */
package app.blur;

import android.graphics.Bitmap;

/**
 * 模糊Bitmap
 */
public class BitmapBlurer {
    private final Bitmap source;
    private Bitmap blurred;
    private final BitmapBlurFilter filter;

    public BitmapBlurer(Bitmap source) {
        this.source = source;
        this.filter = new StackBlurFilter();
    }

    public Bitmap blur(int blurRadius) {
        return blurred = filter.blur(source, blurRadius);
    }
}
