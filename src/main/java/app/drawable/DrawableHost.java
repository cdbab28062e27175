/*
 * Describes a view-like target that can show if it is visible, take a background drawable and
 * padding, and report a scale factor.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public interface DrawableHost {
    boolean isShown();

    void setBackground(Drawable drawable);

    void setPadding(int left, int top, int right, int bottom);

    float getScale();
}
