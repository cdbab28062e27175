/*
 * Binds PhotoSlideShowActivity's three views from a root view and clears them again, holding the
 * activity until unbind.
 */
package com.melverel.box.androidclient.photogallery;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.view.OnePhotoShowView;
import com.melverel.box.androidclient.photogallery.view.PhotoSlideShowView;

public class PhotoSlideShowActivity_ViewBinding implements Unbinder {
    private PhotoSlideShowActivity target;

    /**
     * Every lookup is required, so a missing id or wrong view type fails here; the quoted field
     * names are used in the error message.
     */
    public PhotoSlideShowActivity_ViewBinding(PhotoSlideShowActivity target, View source) {
        this.target = target;
        target.gallery = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'gallery'", PhotoSlideShowView.class);
        target.imageSwitcher = Utils.findRequiredViewAsType(source, R.id.image_switcher, "field 'imageSwitcher'", OnePhotoShowView.class);
        target.photoLoadingProgress = Utils.findRequiredView(source, R.id.photo_loading_progress, "field 'photoLoadingProgress'");
    }

    @Override
    public void unbind() {
        PhotoSlideShowActivity target = this.target;
        // A second unbind throws, because the first one nulls target before clearing the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.gallery = null;
        target.imageSwitcher = null;
        target.photoLoadingProgress = null;
    }
}
