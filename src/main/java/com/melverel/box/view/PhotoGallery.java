/*
 * Photo gallery whose left and right D-pad presses still move the gallery, but return false so the
 * key event continues to later handlers.
 */
package com.melverel.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

public class PhotoGallery extends Gallery {

    public PhotoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left/right keys are handled by the gallery but reported as unhandled
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // The gallery's own result is discarded.
            super.onKeyDown(keyCode, event);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
