/*
 * Fills a music album tile with a fixed icon for special albums, otherwise a cover loaded by
 * Glide, plus the album name. The album the player is currently playing also gets an animation and
 * a darkened cover. Binding never requests focus, but the item at the current page keeps its
 * highlight. Play state is read from the MusicPlayerController singleton at bind time, so a change
 * in playback shows only after the item is rebound.
 */
package com.melverel.box.leanback.viewbinder;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import music.MusicAlbum;
import app.binder.BinderContext;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.music2.MusicPlayerController;
import app.image.CacheKeyUrl;

public class MusicAlbumViewBinder extends BaseItemViewBinder<MusicAlbum, MusicAlbumViewBinder.MusicAlbumViewHolder> {

	/**
	 * A colour matrix that subtracts 80 from red, green and blue and keeps alpha; a channel of 200
	 * becomes 120, and values below 80 clamp to 0.
	 */
	ColorMatrixColorFilter grayFilter;

	public MusicAlbumViewBinder(BinderContext clickListener, RecyclerView recyclerView) {
		super(clickListener, recyclerView);
		this.autoRequestFocus = false;

		ColorMatrix cm = new ColorMatrix();
		float matrix[] = {1, 0, 0, 0, -80,
				0, 1, 0, 0, -80,
				0, 0, 1, 0, -80,
				0, 0, 0, 1, 0};
		cm.set(matrix);
		grayFilter = new ColorMatrixColorFilter(cm);
	}

	@Override
	protected void onBindViewHolder(MusicAlbumViewHolder holder, MusicAlbum item) {
		super.bindSelection(holder, item);

		MusicPlayerController playerController = MusicPlayerController.getInstance();
		// 根据歌曲信息更新播放状态
		MusicAlbum musicAlbum = playerController.getPlaylist();
		// Playing only when the player's album has the same id as this one and the player is
		// playing; a null playlist means nothing is playing.
		boolean isPlaying = musicAlbum != null && musicAlbum.getId().equals(item.getId())
				&& playerController.isPlaying();

		// Stays 0 only on the cover-URL branch, which loads through Glide instead of a fixed
		// resource.
		int defaultIconResId = 0;

		if (item.isIdOne()) {// 最近添加
			defaultIconResId = R.mipmap.box_music_time;
		} else if (item.isIdMinusOne()) {// 顶部收藏
			defaultIconResId = R.mipmap.box_music_star;
		} else if (item.isIdTwo()) {// 经典老歌
			defaultIconResId = R.mipmap.box_music_old;
		} else if (item.isPrivateSort()) {// 私有排序需要显示一个与排序歌单的图标
			defaultIconResId = R.mipmap.box_music_list;
		} else if (!TextUtils.isEmpty(item.getCoverImageUrl())){
			Glide.with(holder.itemView.getContext())
					.load(CacheKeyUrl.create(item.getCoverImageUrl()))
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.dontAnimate()
					.error(R.mipmap.ic_of_music_play_default_icon2)
					.into(holder.albumIcon);
		} else {
			defaultIconResId = R.mipmap.ic_of_music_play_default_icon2;
		}

		// Glide.clear cancels any load a previous binding started on this view, so a late cover
		// cannot replace the fixed icon.
		if (defaultIconResId !=0 ){
			Glide.clear(holder.albumIcon);
			holder.albumIcon.setImageResource(defaultIconResId);
		}

		holder.albumName.setText(item.getName());

		// Stored so callers can ask the holder through isPlaying().
		holder.playing = isPlaying;
		if (isPlaying) {
			AnimationDrawable playOrStop;
			boolean stillPlaying = playerController.isPlaying();
			holder.albumPlayingIcon.setVisibility(View.VISIBLE);
			Drawable background = holder.albumPlayingIcon.getBackground();
			// The animation and the darkening filter are applied only when the playing icon's
			// background is an AnimationDrawable.
			if (background instanceof AnimationDrawable) {
				playOrStop = (AnimationDrawable) background;
				if (stillPlaying) {
					playOrStop.start();
				} else {
					playOrStop.stop();
				}
				holder.albumIcon.setColorFilter(grayFilter);
			}

		} else {
			holder.albumPlayingIcon.setVisibility(View.GONE);
			// Clearing the filter undoes darkening left over from a previous playing binding.
			holder.albumIcon.setColorFilter(null);
		}

	}

	@Override
	protected MusicAlbumViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
		View itemView = inflater.inflate(R.layout.item_of_musicalbum, viewGroup, false);
		return new MusicAlbumViewHolder(itemView);
	}

	public class MusicAlbumViewHolder extends BaseItemViewHolder {

		ImageView albumIcon;
		ImageView albumPlayingIcon;
		TextView albumName;

		boolean playing;

		public MusicAlbumViewHolder(View itemView) {
			super(itemView);
			albumIcon = (ImageView) itemView.findViewById(R.id.album_icon);
			albumPlayingIcon = (ImageView) itemView.findViewById(R.id.album_playing_icon);
			albumName = (TextView) itemView.findViewById(R.id.album_name);
		}

		public boolean isPlaying() {
			return playing;
		}
	}
}
