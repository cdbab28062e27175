/*
 * Computes the measured size the render views pass to setMeasuredDimension, from the fields they
 * set and the parent's measure specs. measure() picks the case by aspect mode, and fit() scales
 * one side to match the ratio.
 */
package render;

import android.view.View;

/**
 * Works out a render view's measured size from the video size, SAR, rotation and aspect mode.
 */
class MeasureHelper {
    int videoWidth, videoHeight, sarNum, sarDen, rotation, aspectRatio;
    int measuredWidth, measuredHeight;

    void measure(int widthSpec, int heightSpec) {
        int w = videoWidth, h = videoHeight;
        // At 90 or 270 degrees the view is drawn turned, so the parent's width limit applies to
        // the view's height; the XOR steps swap the two specs.
        if (rotation == 90 || rotation == 270) {
            widthSpec ^= heightSpec;
            heightSpec ^= widthSpec;
            widthSpec ^= heightSpec;
        }
        int maxW = View.getDefaultSize(w, widthSpec);
        int maxH = View.getDefaultSize(h, heightSpec);
        if (aspectRatio == 3 || w <= 0 || h <= 0) {
            measuredWidth = maxW;
            measuredHeight = maxH;
            return;
        }
        float videoRatio = (float) w / h;
        // The sample aspect ratio stretches the ratio, e.g. 720x576 with 16:15 gives 1.25 * 16 /
        // 15 = 1.33; modes 4 and 5 then override it.
        if (sarNum > 0 && sarDen > 0) {
            videoRatio = videoRatio * sarNum / sarDen;
        }
        if (aspectRatio == 4) {
            videoRatio = 16f / 9f;
        } else if (aspectRatio == 5) {
            videoRatio = 4f / 3f;
        }
        // Wrap mode keeps the video's own size and scales it down only if either side would be
        // cut.
        if (aspectRatio == 2) {
            measuredWidth = Math.min(w, maxW);
            measuredHeight = Math.min(h, maxH);
            if (measuredWidth < w || measuredHeight < h) {
                fit(maxW, maxH, videoRatio, false);
            }
            return;
        }
        fit(maxW, maxH, videoRatio, aspectRatio == 1);
    }

    private void fit(int maxW, int maxH, float videoRatio, boolean fill) {
        // Example: 1920x1080 (ratio 1.78) in 1080x1080 is wider, so fit gives 1080x607 and fill
        // gives 1920x1080.
        boolean wider = videoRatio > (float) maxW / maxH;
        if (wider != fill) {
            measuredWidth = maxW;
            measuredHeight = (int) (maxW / videoRatio);
        } else {
            measuredHeight = maxH;
            measuredWidth = (int) (maxH * videoRatio);
        }
    }
}
