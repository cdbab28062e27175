/*
 * Blurs a bitmap with a stack blur, where each output channel is a triangle-weighted average of
 * the 2r+1 neighbours. Every row is blurred first into separate red, green and blue arrays, then
 * every column is blurred from those arrays back into the pixel array. The window slides by
 * updating running sums, so the work per pixel does not grow with the radius. Pixels past the
 * borders repeat the edge pixel, and the result is a new bitmap with the source's size and config.
 */
package app.blur;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 栈式模糊算法，模糊过程算法复杂度与模糊半径无关
 */
class StackBlurFilter implements BitmapBlurFilter {

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        int wm, hm;
        int i;
        int x, y;
        int pixels[];

        int rsum, gsum, bsum;
        int irsum, igsum, ibsum;
        int routsum, goutsum, boutsum;

        // Fractional radii are truncated, and anything below 1 (including 0 and negatives) becomes
        // 1, so the window always spans at least three pixels.
        int radiusInt = (int) radius;
        if (radiusInt < 1) {
            radiusInt = 1;
        }
        System.currentTimeMillis();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        wm = w - 1;//woff
        hm = h - 1;//hoff
        int wh = w * h;
        int div2 = radiusInt + radiusInt + 1;//wideNum
        int[] r2 = new int[wh];
        int[] g2 = new int[wh];
        int[] b2 = new int[wh];
        int p1, p2;
        int[] vmin = new int[Math.max(w, h)];
        // divsum ends up as (r+1)^2, the sum of the weights r+1-|i| over the window; for r=2 the
        // weights 1,2,3,2,1 add to 9.
        int divsum = (div2 + 1) >> 1;
        divsum *= divsum;
        // Lookup table replacing division: a weighted sum of at most 255*divsum maps straight to
        // its average, e.g. r=1 gives divsum 4 and 1024 entries, so dv[1020] is 255.
        int dv[] = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }
        int[][] stack = new int[div2][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radiusInt + 1;
        int wi = 0;
        int yw = 0;
        boolean hasAlphaChannel = false;
        for (y = 0; y < h; y++) {
            rsum = gsum = bsum = irsum = igsum = ibsum = routsum = goutsum = boutsum = 0;
            // Primes the window for the row's first pixel with indices clamped into the row, so
            // edge pixels repeat; entries with i>0 feed the incoming sum, the rest (centre
            // included) the outgoing sum.
            for (i = -radiusInt; i <= radiusInt; i++) {
                p2 = pixels[wi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radiusInt];
                sir[0] = (p2 & 0xff0000) >> 16;
                sir[1] = (p2 & 0x00ff00) >> 8;
                sir[2] = (p2 & 0x0000ff);
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    irsum += sir[0];
                    igsum += sir[1];
                    ibsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radiusInt;
            for (x = 0; x < w; x++) {
                // Once one pixel with alpha other than 255 is seen, later pixels are not checked.
                if (!hasAlphaChannel) {
                    hasAlphaChannel = Color.alpha(bitmap.getPixel(x, y)) != 255;
                }
                r2[wi] = dv[rsum];
                g2[wi] = dv[gsum];
                b2[wi] = dv[bsum];
                // Slides one step: a full outgoing layer leaves the weighted sum, then the oldest
                // stack slot is replaced by the pixel r+1 to the right, clamped to the last
                // column.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                stackstart = stackpointer - radiusInt + div2;
                sir = stack[stackstart % div2];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // The clamped source column depends only on x, so it is filled on the first row
                // and reused for all others.
                if (y == 0) {
                    vmin[x] = Math.min(x + radiusInt + 1, wm);
                }
                p1 = pixels[yw + vmin[x]];
                sir[0] = (p1 & 0xff0000) >> 16;
                sir[1] = (p1 & 0x00ff00) >> 8;
                sir[2] = (p1 & 0x0000ff);
                irsum += sir[0];
                igsum += sir[1];
                ibsum += sir[2];
                rsum += irsum;
                gsum += igsum;
                bsum += ibsum;
                // The new centre entry moves from the incoming to the outgoing sum, keeping the
                // triangle weights in step.
                stackpointer = (stackpointer + 1) % div2;
                sir = stack[(stackpointer) % div2];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                irsum -= sir[0];
                igsum -= sir[1];
                ibsum -= sir[2];

                wi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            rsum = gsum = bsum = irsum = igsum = ibsum = routsum = goutsum = boutsum = 0;
            // Starts r rows above the top; Math.max clamps those reads to row 0, and yw stops
            // advancing once i reaches the last row index, so short images repeat that row.
            yw = -w * radiusInt;
            for (i = -radiusInt; i <= radiusInt; i++) {
                wi = Math.max(0, yw) + x;
                sir = stack[i + radiusInt];
                sir[0] = r2[wi];
                sir[1] = g2[wi];
                sir[2] = b2[wi];
                rbs = r1 - Math.abs(i);
                rsum += r2[wi] * rbs;
                gsum += g2[wi] * rbs;
                bsum += b2[wi] * rbs;
                if (i > 0) {
                    irsum += sir[0];
                    igsum += sir[1];
                    ibsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                if (i < hm) {
                    yw += w;
                }
            }
            yw = x;
            stackpointer = radiusInt;
            for (y = 0; y < h; y++) {
                // pixels still holds the source colour at yw, so its alpha is kept when any
                // transparency was found; otherwise every pixel is written fully opaque.
                if (hasAlphaChannel) {
                    pixels[yw] = (pixels[yw] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                } else {
                    pixels[yw] = 0xff000000 | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                }
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                stackstart = stackpointer - radiusInt + div2;
                sir = stack[stackstart % div2];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Stored as a row offset (clamped row times width) so the column loop only
                    // adds x.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p1 = x + vmin[y];
                sir[0] = r2[p1];
                sir[1] = g2[p1];
                sir[2] = b2[p1];
                irsum += sir[0];
                igsum += sir[1];
                ibsum += sir[2];
                rsum += irsum;
                gsum += igsum;
                bsum += ibsum;
                stackpointer = (stackpointer + 1) % div2;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                irsum -= sir[0];
                igsum -= sir[1];
                ibsum -= sir[2];
                yw += w;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, bitmap.getConfig());
    }
}
