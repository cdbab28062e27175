/*
 * Shows a small now-playing icon with a playback animation and a round crop of the current song's
 * cover. A PlaybackObserver, created in the constructor and registered in initView, reacts to
 * player events: it shows or hides the view, starts or pauses the Lottie animation, and queues
 * cover loading on a WeakHandler. handleMessage2 receives those messages, retrying every 500 ms
 * until the song's details exist before loading the cover with Glide. initView must run before any
 * player event or focus change, because the handler and both child views are assigned there. Each
 * visibility change posts a FlagEvent so other screens learn whether the player is shown.
 */
package com.melverel.box.leanback.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.event.FlagEvent;
import app.image.CircleCropTransformation;
import app.music2.MusicPlayerController;
import app.transform.CropTransformation;
import app.ui.MessageHost;
import app.ui.WeakHandler;
import app.util2.ResourceUtil;

import music.Song;
import music.SongInfo;

import com.airbnb.lottie.LottieAnimationView;
import com.melverel.box.androidclient.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import music.player.PlaybackObserver;


public class MusicMiniPlayerView extends FrameLayout implements MessageHost {

    private LottieAnimationView animationView;

    private ImageView musicIcon;

    private PlaybackObserver playerListener;

    private WeakHandler handler;

    /**
     * Declared final with constant values, so both message codes can serve as case labels in
     * handleMessage2.
     */
    private final int retryMessage = 2;

    private final int loadCoverMessage = 3;

    /**
     * Set through setForceHide; while true, playback starting does not make the view visible.
     */
    private boolean forceHidden = false;

    public MusicMiniPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The observer is built here but only registered in initView, and its callbacks use
        // handler, animationView and musicIcon, which initView assigns.
        playerListener = new PlaybackObserver() {
            @Override
            public void onPlayUrlReady(String url, MediaPlayer player) {
                // Clears any retry or cover load still queued for the previous song, so a late
                // message cannot put an old cover over the new one.
                handler.removeMessages(retryMessage);
                handler.removeMessages(loadCoverMessage);
                Song song = MusicPlayerController.getInstance().getCurrentSong();
                String coverUrl = "";
                if (song != null) {
                    coverUrl = song.getSourceTag();
                }
                // With a source tag the cover loads from it directly; without one the icon is
                // cleared and refreshCover is queued at once, which falls back to the song
                // details' URL.
                if (!TextUtils.isEmpty(coverUrl)) {
                    handler.sendMessage(Message.obtain(handler, loadCoverMessage, coverUrl));
                } else {
                    musicIcon.setImageResource(0);
                    handler.sendEmptyMessage(retryMessage);
                }

                animationView.playAnimation();
            }

            @Override
            public boolean onBeforeStart() {
                animationView.playAnimation();
                // Only a GONE view is made visible, and never while force-hidden; an INVISIBLE
                // view is left as it is.
                if (!forceHidden && getVisibility() == GONE) {
                    setVisibility(VISIBLE);
                }
                // Always returns true, letting playback start go ahead.
                return true;
            }

            @Override
            public void onStop() {
                super.onStop();
                handler.removeMessages(retryMessage);
                animationView.pauseAnimation();
                // Stopping hides the whole view and, through the setVisibility override, posts a
                // false FlagEvent.
                setVisibility(GONE);
            }

            @Override
            public void onStart() {
                animationView.pauseAnimation();
            }
        };
    }

    /**
     * Without a current song nothing is queued, which ends the retry loop; with a song whose
     * details are still null it re-queues itself every 500 ms until they arrive.
     */
    private void refreshCover() {
        Song song = MusicPlayerController.getInstance().getCurrentSong();
        if (song == null) {
            return;
        }
        SongInfo songInfo = song.getDetails();
        if (songInfo == null) {
            // details not loaded yet, try again shortly
            handler.sendEmptyMessageDelayed(retryMessage, 500);
        } else {
            loadCoverImage(songInfo.getUrl());
        }
    }

    /**
     * An empty URL leaves the current icon as it is.
     */
    private void loadCoverImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int coverSize = ResourceUtil.getDimensionPixelSize(R.dimen.x84);
        // The source image is cached on disk, cropped to a centered square sized by the x84
        // dimension, then circle-cropped with the x2 dimension and white; the placeholder shows
        // until the result arrives.
        Glide.with(getContext().getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.box_music_cd_little)
                .bitmapTransform(
                        new CropTransformation(
                                getContext().getApplicationContext(), coverSize, coverSize, CropTransformation.CropType.CENTER),
                        new CircleCropTransformation(getContext().getApplicationContext(), ResourceUtil.getDimensionPixelSize(R.dimen.x2), Color.WHITE))
                .into(musicIcon);
    }

    /**
     * Must be called once after inflation, because setAnimationFocus and refreshCover below rely
     * on the handler and views assigned in the first lines; NavigationMenuBar calls it from its
     * initViews.
     */
    public void initView() {
        handler = new WeakHandler(this);
        animationView = findViewById(R.id.animation_view);
        musicIcon = findViewById(R.id.icon_music);
        MusicPlayerController.getInstance().addListener(playerListener);
        // Picks the animation that matches the current focus and starts it if music already plays.
        setAnimationFocus(hasFocus());
        refreshCover();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view leaves with its screen, so the listener that initView registered goes too.
        MusicPlayerController.getInstance().removeListener(playerListener);
        super.onDetachedFromWindow();
    }

    /**
     * Both codes lead back into the cover-loading path: a retry rereads the current song, while a
     * load message carries its URL as msg.obj.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case retryMessage:
                refreshCover();
                break;
            case loadCoverMessage:
                loadCoverImage((String) msg.obj);
                break;
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Called from initView and from NavigationMenuBar's focus listener with the mini-player item's
     * focus state.
     */
    public void setAnimationFocus(boolean focus) {
        animationView.cancelAnimation();
        animationView.setAnimation(focus ? R.raw.music_icon_anim_select : R.raw.music_icon_anim_normal);
        // Switching the animation resource also runs playAnimation() again when music is already playing.
        if (MusicPlayerController.getInstance().isPlaying()) {
            animationView.playAnimation();
        }
    }

    /**
     * Clearing the flag restores visibility only while music is playing; otherwise the current
     * visibility is kept.
     */
    public void setForceHide(boolean gone) {
        this.forceHidden = gone;
        if (gone) {
            setVisibility(GONE);
        } else if (MusicPlayerController.getInstance().isPlaying()) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Posts on every call, also when the visibility does not change; INVISIBLE and GONE both
        // post false.
        EventBus.getDefault()
                .post(new FlagEvent(visibility == VISIBLE));
    }

}
