/*
 * Glide transformation that scales a bitmap, keeping its aspect ratio, until it covers the target
 * size, then crops it. The scaled image is always centred across and aligned top, centre or bottom
 * down the target, per CropType. The output bitmap comes from Glide's pool when one fits and is
 * handed back wrapped so the pool can reclaim it. getId gives a key that differs whenever the size
 * or crop type differs.
 */
package app.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CropTransformation implements Transformation<Bitmap> {
    
    private int width;
    private int height;
    private CropType cropType;
    private BitmapPool bitmapPool;
    
    public CropTransformation(Context context, int width, int height, CropType cropType) {
        this(Glide.get(context).getBitmapPool(), width, height, cropType);
    }
    
    public CropTransformation(BitmapPool pool, int width, int height, CropType cropType) {
        this.bitmapPool = pool;
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }
    
    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // A zero size means the source's own size. It is resolved for this call only, so each
        // source uses its own size.
        int width = (this.width == 0 ? source.getWidth() : this.width);
        int height = (this.height == 0 ? source.getHeight() : this.height);
        // A source with no known config falls back to ARGB_8888 for the output.
        Bitmap.Config config = (source.getConfig() != null) ? source.getConfig() : Bitmap.Config.ARGB_8888;
        // A pooled bitmap of the same size and config is reused; only when none is available is a
        // new one allocated.
        Bitmap toReuse = bitmapPool.get(width, height, config);
        Bitmap transformed = toReuse != null ? toReuse : Bitmap.createBitmap(width, height, config);
        // The larger of the two ratios makes the image cover the target, so one axis overflows.
        // Source 200x100 into 100x100: scale is max(0.5, 1) = 1, scaled size 200x100, left = -50,
        // and 50 pixels are cut from each side.
        float scale = Math.max((float) width / (float) source.getWidth(), (float) height / (float) source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (width - scaledWidth) / 2;
        float top = getOffset(scaledHeight, height);
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Canvas canvas = new Canvas(transformed);
        // A null source rect draws the whole source, scaled into targetRect; anything outside the
        // canvas is clipped.
        canvas.drawBitmap(source, null, targetRect, null);
        return BitmapResource.obtain(transformed, bitmapPool);
    }
    
    // Vertical offset of the scaled image for the chosen crop type.
    private float getOffset(float scaledHeight, int targetHeight) {
        // Target 100 high, scaled height 300: CENTER gives -100, BOTTOM -200, and TOP falls to the
        // default 0, keeping the top edge.
        switch (cropType) {
            case CENTER:
                return (targetHeight - scaledHeight) / 2;
            case BOTTOM:
                return targetHeight - scaledHeight;
            default:
                return 0;
        }
    }
    
    @Override
    public String getId() {
        // Built from width, height and crop type, so transformations with different settings get
        // different ids.
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
    
    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }
}
