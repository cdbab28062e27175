/*
 * Holds a context whose display configuration has been forced to density 320 and reads colors,
 * dimensions, drawables and strings through it. The bitmap and canvas helpers stamp the same
 * density. applyDensityContext must run before any getter, because until then appContext is null.
 */
package app.util2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ResourceUtil {
    private static Context appContext;

    public static Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(320);
        return bitmap;
    }

    public static Canvas createCanvas(Object paramObject) {
        Canvas canvas;
        // Any argument that is not a bitmap, null included, gives a canvas with no bitmap behind
        // it.
        if ((paramObject instanceof Bitmap)) {

            canvas = new Canvas((Bitmap) paramObject);
        } else {
            canvas = new Canvas();
        }

        canvas.setDensity(320);
        return canvas;
    }


    /**
     * Changes the shared Resources configuration in place, so every user of these resources sees
     * density 320. It also keeps the context for later lookups.
     */
    public static Context applyDensityContext(Context paramContext) {
        Resources resources = paramContext.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.densityDpi = 320;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        appContext = paramContext;
        return paramContext;
    }

    public static int getColor(int resId) {
        return appContext.getResources().getColor(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return appContext.getResources().getDimensionPixelSize(resId);
    }

    public static int getDimension(int resId) {
        // Truncates the float dimension, so 12.7 becomes 12, whereas getDimensionPixelSize rounds.
        return (int) appContext.getResources().getDimension(resId);
    }

    public static Drawable getDrawable(int resId) {
        return appContext.getResources().getDrawable(resId);
    }

    public static String getString(int resId) {
        return appContext.getString(resId);
    }

    public static String getStringWithArgs(int resId, Object... args) {
        return appContext.getString(resId, args);
    }

}
