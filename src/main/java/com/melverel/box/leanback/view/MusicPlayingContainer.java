/*
 * Shows the playing track's name, its lyrics and a rounded album cover inside a LinearLayout. bind
 * must run first to look up the child views. setListening(true) then registers a playback callback
 * with MusicPlayerManager that drives the view: state changes toggle visibility, a newly prepared
 * track reloads its info, and progress ticks scroll the lyrics. When the playing item has no
 * detail yet, the PlayingListener is asked for it, and updateMusicInfo applies a detail only if it
 * belongs to the current track.
 */
package com.melverel.box.leanback.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.MusicPlayerManager;
import com.melverel.box.androidclient.music.model.MusicDetail;
import com.melverel.box.androidclient.music.model.MusicItem;
import com.melverel.box.androidclient.music.service.callback.PlaybackCallback;
import com.melverel.box.utils.ResourceUtils;

import app.transform.CropTransformation;
import app.transform.RoundedCornersTransformation;

/**
 * 功能：正在播放的音乐显示
 */
public class MusicPlayingContainer extends LinearLayout {

    private LRCView lrcView;
    private TextView musicNameView;
    private View albumCoverView;

    private PlayingListener listener;
    /**
     * Added and removed by setListening; each callback touches lrcView, so bind must have been
     * called first.
     */
    private PlaybackCallback playbackListener = new PlaybackCallback() {

        @Override
        public boolean onPlayerStateChanged() {
            updateVisibility();
            lrcView.seekTo(0);
            return true;
        }

        @Override
        public void onPrepared(String uri, MediaPlayer mediaPlayer) {
            // Old lyrics are cleared before refresh, so the previous track's lines do not show
            // while the new detail loads.
            lrcView.setLrcInfo(null);
            refresh();
            lrcView.seekTo(0);
        }

        @Override
        public void onProgress(int position) {
            // Integer division rounds the position down to a multiple of 100, e.g. 12345 becomes
            // 12300.
            lrcView.seekTo(position / 100 * 100);
        }
    };

    public MusicPlayingContainer(Context context) {
        super(context);
    }

    public MusicPlayingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlayingContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MusicPlayingContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Call after the children exist; the other methods use these fields without null checks.
     */
    public void bind(PlayingListener listener) {
        albumCoverView = findViewById(R.id.album_cover);
        lrcView = (LRCView) findViewById(R.id.music_lrc);
        musicNameView = (TextView) findViewById(R.id.playing_music_name);
        this.listener = listener;
        lrcView.setItemLayoutId(R.layout.item_of_music_lrc);
    }

    /**
     * 功能：更新可视化状态
     */
    public void updateVisibility() {
        MusicItem currentItem = MusicPlayerManager.getInstance().getCurrentItem();
        MusicPlayerManager.getInstance().syncState();
        // INVISIBLE rather than GONE keeps the container's space in the layout while nothing
        // plays.
        if (currentItem != null) {
            setVisibility(View.VISIBLE);
            refresh();
            musicNameView.setSelected(true);
        } else {
            setVisibility(View.INVISIBLE);
            musicNameView.setSelected(false);
        }
    }

    public void setListening(boolean listening) {
        MusicPlayerManager mgr = MusicPlayerManager.getInstance();
        if (listening) {
            // Adds or removes the same playbackListener instance, so a later removal matches the
            // earlier add.
            mgr.addCallback(playbackListener);
        } else {
            mgr.removeCallback(playbackListener);
        }
    }

    /**
     * 功能：更新音乐信息和歌词
     */
    public void updateMusicInfo(MusicDetail musicDetail) {
        // A null detail, or a detail without an item, is ignored.
        if (musicDetail == null || musicDetail.getMusicItem() == null) {
            return;
        }
        // Lyrics and cover are applied only when the detail belongs to the current track, so a
        // late detail for an earlier track cannot replace them.
        MusicItem currentItem = MusicPlayerManager.getInstance().getCurrentItem();
        if (!musicDetail.getMusicItem().equals(currentItem)) {
            return;
        }
        lrcView.setLrcInfo(musicDetail.getLrcInfo());
        // Lyrics start at the player's current position rather than zero, since the detail may
        // arrive mid-track.
        lrcView.seekTo(MusicPlayerManager.getInstance().getProgress());

        final String coverUrl = musicDetail.getCoverUrl();

        if (!TextUtils.isEmpty(coverUrl)) {
            // The cover is center-cropped to a coverSize square, then all its corners are rounded
            // with radius x8.
            final int coverSize = ResourceUtils.getDimensionPixelSize(R.dimen.x320);
            // Loading through the application context ties the request to the app lifecycle rather
            // than to an activity.
            Glide.with(getContext().getApplicationContext())
                    .load(coverUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.box_music_cd)
                    .bitmapTransform(new Transformation[]{
                            new CropTransformation(getContext().getApplicationContext(), coverSize, coverSize, CropTransformation.CropType.CENTER),
                            new RoundedCornersTransformation(getContext().getApplicationContext(), ResourceUtils.getDimensionPixelSize(R.dimen.x8), 0, RoundedCornersTransformation.CornerType.ALL)
                    })
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation transition) {
                            // The untyped SimpleTarget receives an Object, so only Drawable
                            // results are applied.
                            if (o instanceof Drawable) {
                                albumCoverView.setBackgroundDrawable((Drawable) o);
                            }
                        }
                    });
        } else {
            // With no cover URL the default CD image is used.
            albumCoverView.setBackgroundDrawable(ResourceUtils.getDrawable(R.mipmap.box_music_cd));
        }
    }

    private void refresh() {
        // Needs a current item, because getCurrentItem() is dereferenced directly; updateMusicInfo
        // returns at once while the detail is still null.
        updateMusicInfo(MusicPlayerManager.getInstance().getCurrentItem().getDetail());
        MusicItem currentItem = MusicPlayerManager.getInstance().getCurrentItem();
        MusicDetail detail = currentItem.getDetail();
        musicNameView.setText(currentItem.getName());
        // With a detail, its lyrics and cover are applied; without one, the lyrics are cleared and
        // the listener is asked to load the detail.
        if (detail != null) {
            updateMusicInfo(detail);
        } else {
            lrcView.setLrcInfo(null);
            if (listener != null) {
                //加载一首正在播放的音频详情
                listener.onPlayingMusic(currentItem);
            }
        }
    }

    /**
     * Callback for loading the detail of a playing item that has none yet.
     */
    public interface PlayingListener {
        void onPlayingMusic(MusicItem musicItem);
    }
}
