package app.drawable;

import android.graphics.drawable.Drawable;

public interface DrawableHost {
    boolean isShown();

    void setBackground(Drawable drawable);

    void setPadding(int i, int i2, int i3, int i4);

    float getScale();
}
