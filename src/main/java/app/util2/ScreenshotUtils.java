/*
 * Turns screenshots into blurred backgrounds. A bitmap can be center-cropped to a width-to-height
 * ratio, often the display's, and then blurred through BitmapBlurer. A window can also be captured
 * at a tenth of its size and blurred.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melverel.box.androidclient.DiskApplication;

import app.blur.BitmapBlurer;

public class ScreenshotUtils {

    /**
     *
     * @param screenshot 原屏幕截屏
     * @param blurredRadius 模糊的半径
     * @return 模糊过的图片
     */
    public static Bitmap blur(Bitmap screenshot, int blurredRadius) {
        BitmapBlurer blurer = new BitmapBlurer(screenshot);
        return blurer.blur(blurredRadius);
    }

    /**
     *
     * @param screenshot 原屏幕截屏
     * @param expectRatio 期望长宽比例
     * @param blurredRadius 模糊的半径
     * @return 模糊过的图片
     */
    public static Bitmap cropToAspectRatio(Bitmap screenshot, float expectRatio, int blurredRadius) {
        int finalWidth;
        int finalHeight;
        // Ratios from 0.95 to 1.05 skip cropping. Otherwise the crop keeps the full width and
        // derives the height, or keeps the full height when that overflows; a 1080x1920 bitmap at
        // 16/9 becomes 1080x607, taken from row 656 down.
        if (expectRatio < 0.95f || expectRatio > 1.05f) {
            //剪切成期望比例
            finalWidth = screenshot.getWidth();
            finalHeight = (int) (finalWidth / expectRatio);
            if (finalHeight > screenshot.getHeight()) {
                finalHeight = screenshot.getHeight();
                finalWidth = (int) (finalHeight * expectRatio);
            }
            int widthOffSet = (screenshot.getWidth() - finalWidth) / 2;
            int heightOffSet = (screenshot.getHeight() - finalHeight) / 2;
            Bitmap endBitmap = ResourceUtil.createBitmap(finalWidth, finalHeight);
            Canvas canvas = new Canvas(endBitmap);
            Rect originRect = new Rect(widthOffSet, heightOffSet, widthOffSet + finalWidth, heightOffSet + finalHeight);
            Rect targetRect = new Rect(0, 0, finalWidth, finalHeight);
            canvas.drawBitmap(screenshot, originRect, targetRect, null);
            // The input bitmap is not recycled here, and the returned bitmap is the input itself
            // when neither cropping nor blurring applies.
            screenshot = endBitmap;
        }
        if (blurredRadius > 0) {
            screenshot = blur(screenshot, blurredRadius);
        }
        return screenshot;
    }

    /**
     *
     * @param screenshot 原屏幕截屏
     * @param blurredRadius 模糊的半径
     * @return 模糊过的图片
     */
    public static Bitmap cropToScreenRatio(Bitmap screenshot, int blurredRadius) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) DiskApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        if (size.x == 0 || size.y == 0) {    //极端情况
            return cropToAspectRatio(screenshot, 16f / 9, blurredRadius);
        }
        // Width over height, so a portrait 1080x2340 display gives about 0.46 and a tall crop.
        float expectRatio = size.x * 1.0f / size.y;
        return cropToAspectRatio(screenshot, expectRatio, blurredRadius);
    }

    public static Bitmap captureWindow(Window window) {
        try {
            Bitmap tmpResult = null;
            Bitmap result = null;

            View decorView = window.getDecorView();
            decorView.setDrawingCacheEnabled(true);
            decorView.setDrawingCacheQuality(0);
            // The cache bitmap is recycled once the scaled copy exists, and then the cache is
            // destroyed, so the view's drawing cache is released. At a scale of 0.1, a 1080x2340
            // window yields 108x234 before blurring with radius 5. A null cache or any exception
            // gives null.
            tmpResult = decorView.getDrawingCache(true);
            if(tmpResult != null) {
                final float scale = 0.1f;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale); //长和宽放大缩小的比例
                result = Bitmap.createBitmap(tmpResult, 0, 0, tmpResult.getWidth(), tmpResult.getHeight(), matrix, false);
                tmpResult.recycle();
            }
            decorView.destroyDrawingCache();

            if (result != null) {
                return blur(result, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
