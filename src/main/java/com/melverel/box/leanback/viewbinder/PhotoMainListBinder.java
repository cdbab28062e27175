/*
 * Binds the main photo list items to photo cells, titled by the item's formatted date. Items that
 * are not expired load an image built by buildImageUrl, wrapped in CacheKeyUrl; expired items skip
 * the URL. Focus and auto-focus behavior come from PhotoBinder, and the cells reuse the
 * item_of_photo layout.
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
import com.melverel.box.androidclient.photogallery.adapter.MainListUIItem;

import app.binder.BinderContext;
import app.image.CacheKeyUrl;

public class PhotoMainListBinder extends PhotoBinder<MainListUIItem, PhotoMainListBinder.PhotoMainListHolder> {




    @Override
    protected void onBindViewHolder(PhotoMainListHolder holder, MainListUIItem data) {
        super.bindSelection(holder, data);
        // The title is the item's formatDate result rather than a name or a location.
        holder.titleView.setText(data.formatDate(true));


        // Expired items never call buildImageUrl, but the load still goes into iconView, which
        // replaces any earlier request left on this recycled view.
        if (data.isExpired()) {
            Glide.with(holder.itemView.getContext()).load("").asBitmap().placeholder(R.drawable.img_loading_placeholder).into(holder.iconView);
        } else {
            String iconUrl = data.buildImageUrl();
            // Same loading chain as the location binder: a CacheKeyUrl-wrapped URL, a bitmap, and
            // a loading placeholder.
            Glide.with(holder.itemView.getContext()).load(CacheKeyUrl.create(iconUrl)).asBitmap().placeholder(R.drawable.img_loading_placeholder).into(holder.iconView);
        }


    }

    @Override
    protected PhotoMainListHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_of_photo, parent, false);
        return new PhotoMainListHolder(itemView);
    }


    /**
     * Adds only the view lookups; focus animation is inherited from PhotoHolder.
     */
    public class PhotoMainListHolder extends PhotoHolder {
        public ImageView iconView;
        public TextView titleView;


        PhotoMainListHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    public PhotoMainListBinder(BinderContext context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }
}
