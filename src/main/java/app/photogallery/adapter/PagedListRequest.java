package app.photogallery.adapter;

import android.graphics.Rect;

/**
 * Item geometry of a photo list, read by the photo layout managers to place and scroll items.
 */
public interface PagedListRequest {
    Rect getItemRect(int position);

    int getContentWidth();

    /**
     * Normal (large) items take the first scale factor, the others the second.
     */
    boolean isPhotoItem(int position);
}
