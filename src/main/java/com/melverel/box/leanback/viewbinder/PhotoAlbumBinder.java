/*
 * Binds photo albums of one device to photo cells, titled by file name, with the cover loaded as a
 * bitmap by Glide. Focus handling and the auto-focus rule come from PhotoBinder.
 */
package com.melverel.box.leanback.viewbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.model.OneDeviceAlbumInfo;
import com.melverel.box.leanback.view.NavigationMenuBar;

import app.binder.BinderContext;

public class PhotoAlbumBinder extends PhotoBinder<OneDeviceAlbumInfo, PhotoAlbumBinder.PhotoAlbumHolder> {


    @Override
    protected boolean shouldAutoFocus() {
        // Auto-focus is on only once NavigationMenuBar.photoTipShown is true, which is the same
        // rule PhotoBinder applies.
        return NavigationMenuBar.photoTipShown;
    }

    @Override
    protected void onBindViewHolder(PhotoAlbumHolder holder, OneDeviceAlbumInfo data) {
        super.bindSelection(holder, data);
        holder.titleView.setText(data.getFileName());
        // The cover URL goes to Glide as it is, without a CacheKeyUrl wrapper, and the loading
        // placeholder shows until the bitmap arrives.
        Glide.with(holder.itemView.getContext()).load(data.getCoverUrl()).asBitmap().placeholder(R.drawable.img_loading_placeholder).into(holder.iconView);

    }

    @Override
    protected PhotoAlbumHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_of_photo, parent, false);
        return new PhotoAlbumHolder(itemView);
    }

    /**
     * Adds only the view lookups; the focus animation comes from PhotoHolder.
     */
    public class PhotoAlbumHolder extends PhotoHolder {
        public ImageView iconView;
        public TextView titleView;


        PhotoAlbumHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            titleView = itemView.findViewById(R.id.tv_title);

        }
    }

    public PhotoAlbumBinder(BinderContext context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }
}
