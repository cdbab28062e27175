/*
 * Binds user music albums to grid cells, picking either a bundled icon or a cover image loaded by
 * Glide, and marking the album the player is currently playing. onBindViewHolder reads the
 * MusicPlayerController singleton on every bind. When that album is playing, the cell shows the
 * Lottie animation and the darkening filter; otherwise it clears both, because holders are
 * recycled. Each holder handles its own focus: it scales in on gaining focus and scales the
 * previously selected view back out.
 */
package com.melverel.box.leanback.viewbinder;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melverel.box.androidclient.R;

import app.binder.BinderContext;
import app.image.CacheKeyUrl;
import app.music2.MusicPlayerController;
import focus.FocusAnimator;
import music.MusicAlbum;

public class MusicAlbumBinder extends BaseItemViewBinder<MusicAlbum, MusicAlbumBinder.MusicAlbumHolder> {
    private final FocusAnimator focusAnimator = FocusAnimator.getInstance();
    /**
     * Built once in the constructor and shared by every holder this binder creates.
     */
    ColorMatrixColorFilter grayColorFilter;


    public MusicAlbumBinder(BinderContext context, RecyclerView recyclerView) {
        super(context, recyclerView);
        autoRequestFocus = false;
        setKeepSelection(false);
        // Darkens the album cover of the album that is playing
        ColorMatrix cm = new ColorMatrix();
        // Keeps each of R, G and B as it is and adds -80 to it, leaving alpha alone; a channel of
        // 200 becomes 120, and anything below 80 clamps to 0.
        float[] cm_data = new float[]{1, 0, 0, 0, -80, 0, 1, 0, 0, -80, 0, 0, 1, 0, -80, 0, 0, 0, 1, 0};
        cm.set(cm_data);
        grayColorFilter = new ColorMatrixColorFilter(cm);
    }


    @Override
    protected void onBindViewHolder(MusicAlbumHolder holder, MusicAlbum data) {

        super.bindSelection(holder, data);

        @DrawableRes int iconResourceId;

        // The checks run in order and the first match wins, so an album that passes isIdOne gets
        // its bundled icon even if it also has a cover URL.
        if (data.isIdOne()) {
            iconResourceId = R.mipmap.box_music_time;
        } else if (data.isIdMinusOne()) {
            iconResourceId = R.mipmap.box_music_star;
        } else if (data.isIdTwo()) {
            iconResourceId = R.mipmap.box_music_old;
        } else if (data.isPrivateSort()) {
            iconResourceId = R.mipmap.box_music_list;
        } else if (!TextUtils.isEmpty(data.getCoverImageUrl())) {
            // Zero means Glide owns the image, so the block below skips clearing it.
            iconResourceId = 0;
            Glide.with(holder.itemView.getContext()).load(CacheKeyUrl.create(data.getCoverImageUrl())).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate().error(R.drawable.music_album_default).into(holder.albumIcon);
        } else {
            iconResourceId = R.drawable.music_album_default;
        }

        if (iconResourceId != 0) {
            // Clearing cancels any cover load still pending on this recycled view, so a late cover
            // cannot overwrite the bundled icon.
            Glide.clear(holder.albumIcon);
            holder.albumIcon.setImageResource(iconResourceId);
        }

        holder.albumName.setText(data.getName());

        MusicPlayerController playerController = MusicPlayerController.getInstance();
        MusicAlbum playList = playerController.getPlaylist();

        // A matching playlist counts only while the player reports it is playing; a paused album
        // is treated like any other.
        boolean current = playList != null && playList.getId().equals(data.getId())
                && playerController.isPlaying();
        // Stored so that isCurrent can report the state after binding.
        holder.selected = current;
        if (current) {
            boolean playing = playerController.isPlaying();
            holder.animationView.setVisibility(View.VISIBLE);
            if (playing) {
                holder.animationView.playAnimation();
            } else {
                holder.animationView.pauseAnimation();
            }
            holder.albumIcon.setColorFilter(grayColorFilter);
        } else {
            holder.animationView.setVisibility(View.GONE);
            // The filter must be reset here, because a recycled holder may still carry the dark
            // filter from a playing album.
            holder.albumIcon.setColorFilter(null);
        }


    }

    @Override
    protected MusicAlbumHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_music_user_album, parent, false);
        return new MusicAlbumHolder(itemView);
    }

    /**
     * onFocusChange replaces the base handler and does not call super.
     */
    public class MusicAlbumHolder extends BaseItemViewBinder.BaseItemViewHolder {
        ImageView albumIcon;
        TextView albumName;
        LottieAnimationView animationView;
        boolean selected;

        public MusicAlbumHolder(View convertView) {
            super(convertView);

            albumIcon = convertView.findViewById(R.id.album_icon);
            albumName = convertView.findViewById(R.id.album_name);
            animationView = convertView.findViewById(R.id.animation_view);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                focusAnimator.focusIn(v).start();

                // When selectItem returns a view, it is animated out so that it does not stay
                // scaled up next to the new focus.
                View oldSelected = selectItem(this);
                if (oldSelected != null) {
                    focusAnimator.focusOut(oldSelected).start();
                }

            } else {
                focusAnimator.focusOut(v).start();
                // Losing focus also drops the selected state, so a cell that is not focused does
                // not keep its selected look.
                if (itemView.isSelected())
                    itemView.setSelected(false);
            }
        }

        public boolean isCurrent() {
            return selected;
        }

    }


}
