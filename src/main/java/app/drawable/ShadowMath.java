/*
 * Static size helpers that add an offset scaled by (1 − cos 45°), about 0.2929, when their flag is
 * set.
 */
package app.drawable;

import app.base.ShadowBase;

public class ShadowMath extends ShadowBase {
    static final double COS_45_DEGREES = Math.cos(Math.toRadians(45.0d));

    protected ShadowMath() {
        super(null);
    }

    /**
     * For example, size 10 with offset 4 gives about 11.17; without the flag, the size is returned
     * unchanged.
     */
    public static float applyShadowOffset(float size, float offset, boolean useOffset) {
        if (useOffset) {
            return (float) (((double) size) + (((double) offset) * (1.0d - COS_45_DEGREES)));
        }
        return size;
    }

    /**
     * The base is always multiplied by 1.5: an original of 10 gives 15, or about 15.88 with a
     * scale of 3 and the flag set.
     */
    public static float applyScaledOffset(float original, float scale, boolean useScale) {
        if (useScale) {
            return (float) ((original * 1.5f) + (((double) scale) * (1.0d - COS_45_DEGREES)));
        }
        return 1.5f * original;
    }
}
