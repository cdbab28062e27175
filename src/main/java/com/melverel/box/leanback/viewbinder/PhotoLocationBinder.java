/*
 * Binds photo locations to photo cells, showing the location name and one photo from it. The image
 * URL is wrapped by CacheKeyUrl before Glide loads it as a bitmap with a loading placeholder, and
 * focus behavior comes from PhotoBinder.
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
import com.melverel.box.androidclient.photogallery.model.OneLocationInfo;

import app.binder.BinderContext;
import app.image.CacheKeyUrl;

public class PhotoLocationBinder extends PhotoBinder<OneLocationInfo, PhotoLocationBinder.PhotoLocationHolder> {


    @Override
    protected void onBindViewHolder(PhotoLocationHolder holder, OneLocationInfo data) {
        super.bindSelection(holder, data);
        holder.titleView.setText(data.getLocation());
        String iconUrl = data.getPhotoUrl();
        // Wrapping the URL in CacheKeyUrl hands Glide that object instead of the raw string, so
        // caching goes by what it provides.
        Glide.with(holder.itemView.getContext()).load(CacheKeyUrl.create(iconUrl)).asBitmap().placeholder(R.drawable.img_loading_placeholder).into(holder.iconView);

    }

    @Override
    protected PhotoLocationHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Shares the item_of_photo layout with the other photo binders, so the holder looks up the
        // same image_icon and tv_title ids.
        View itemView = inflater.inflate(R.layout.item_of_photo, parent, false);
        return new PhotoLocationHolder(itemView);
    }


    /**
     * Adds only the view lookups on top of PhotoHolder's focus animation.
     */
    public class PhotoLocationHolder extends PhotoHolder {
        public ImageView iconView;
        public TextView titleView;


        PhotoLocationHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    public PhotoLocationBinder(BinderContext context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }
}
