package app.blur;

import android.graphics.Bitmap;

/**
 * 模糊算法接口
 */
interface BitmapBlurFilter {
    /**
     * 模糊
     *
     * @param originalBitmap 原图
     * @param blurRadius     图像半径
     * @return 已经模糊的图像
     */
    Bitmap blur(Bitmap originalBitmap, float blurRadius);
}
