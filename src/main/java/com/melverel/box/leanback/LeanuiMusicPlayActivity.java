/*
 * Drives a full-screen music playback screen for remote-control navigation, copying the shared
 * MusicPlayerController's state into the cover, seek bar, time labels, lyrics and a backdrop
 * image. Player events arrive through playerListener, which is registered in onResume and removed
 * in onPause. refreshSongInfo either shows the SongInfo the song already carries or asks an
 * AlbumLoader for it, and the loader's callback comes back to showSongInfo. The cover then goes
 * from Glide into AlbumCoverTarget, onto a thread pool for cropping, and back through the handler
 * to set the backdrop, with a check at each step that the song is still the current one. The
 * seeking flag, shared by the seek bar callback and playerListener, stops player progress from
 * overwriting the bar right after a seek.
 */
package com.melverel.box.leanback;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.LRCView;
import com.melverel.box.leanback.view.MusicAlbumCoverView;
import com.melverel.box.view.MediaSeekBar;

import app.files2.ClockTextUpdater;
import app.files2.MediaUtil;
import app.files2.ThreadPools;

import music.Playlist;
import music.Song;
import music.SongInfo;

import music.player.PlaybackObserver;

import app.music2.AlbumLoader;
import app.music2.MusicPlayerController;

import app.ui.BaseActivity;

import app.util2.ResourceUtil;
import app.util2.ScreenshotUtils;
import app.util2.TimeUtils;

import app.transform.CropTransformation;
import app.transform.RoundedCornersTransformation;

/**
 * Serves as the focus listener for both the cover container and the seek bar; onFocusChange tells
 * them apart by view id.
 */
public class LeanuiMusicPlayActivity extends BaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.tv_time) TextView tvTime;
    @BindView(R.id.background) ImageSwitcher background;
    @BindView(R.id.icon_play_mode) ImageView iconPlayMode;
    @BindView(R.id.name_play_mode) TextView namePlayMode;
    @BindView(R.id.ll_cover_container) View coverCntainer;
    @BindView(R.id.album_cover) MusicAlbumCoverView album_cover;
    @BindView(R.id.playing_music_name) TextView playingMusicName;
    @BindView(R.id.progress_playing) MediaSeekBar progressPlaying;
    @BindView(R.id.tv_time_current) TextView tvTimeCurrent;
    @BindView(R.id.tv_time_duration) TextView tvTimeDuration;
    @BindView(R.id.music_lrc) LRCView lrcView;
    @BindView(R.id.icon_paused) ImageView iconPaused;
    @BindView(R.id.icon_prev) ImageView iconPrev;
    @BindView(R.id.icon_next) ImageView iconNext;

    private ClockTextUpdater timeTicker;

    /**
     * Set true while a seek made from the bar settles; playerListener.onProgress ignores player
     * updates while it is set, and a delayed runnable clears it 1000 ms later.
     */
    protected boolean seeking = false;

    private AlbumLoader lyricLoader;
    /**
     * Kept in a field so that the same listener is handed to the loader when refreshSongInfo
     * creates it.
     */
    AlbumLoader.LyricLoadListener lyricCallback =this::onSongInfoLoaded;

    /**
     * Receives the shared controller's events only between onResume, which adds it, and onPause,
     * which removes it.
     */
    private PlaybackObserver playerListener=new PlaybackObserver(){
        @Override
        public boolean onStarted() {
            // The pause icon is hidden as soon as prev or next is pressed, so it is made visible
            // again here when the new song starts.
            iconPaused.setVisibility(View.VISIBLE);
            refreshPlaybackState();
            iconPaused.setImageDrawable(ResourceUtil.getDrawable(R.mipmap.box_music_stop));
            album_cover.startRotation();
            return true;
        }
        @Override
        public void onPaused(){
            super.onPaused();
            album_cover.stopRotation();
            iconPaused.setImageDrawable(ResourceUtil.getDrawable(R.mipmap.box_music_play));

        }

        @Override
        public void onProgress(int curr){
            if(seeking)
                return;
            // Rounds down to a multiple of 100 ms before it reaches the lyrics, so 12345 becomes
            // 12300, while the label shows whole seconds, 12.
            lrcView.setCurrentTime(curr/100*100);
            progressPlaying.setProgress(curr);
            tvTimeCurrent.setText(TimeUtils.formatDuration(curr/1000));
        }

        @Override
        public void onSongChanged(String music, MediaPlayer mediaPlayer) {
            // Resets the bar and both labels to zero before loading the new song's lyrics and
            // cover, so the previous song's numbers do not linger.
            refreshPlaybackState();
            tvTimeDuration.setText(TimeUtils.formatDuration(0));//reset
            tvTimeCurrent.setText(TimeUtils.formatDuration(0));//reset
            progressPlaying.setProgress(0);
            refreshSongInfo();
        }
        @Override
        public void onStopped() {
            super.onStopped();
            album_cover.stopRotation();
        }
    };

    @Override
    protected boolean usesHandler() { return true; }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leanui_music_play);

        timeTicker=new ClockTextUpdater(tvTime);

        coverCntainer.setOnFocusChangeListener(this);
        progressPlaying.setOnFocusChangeListener(this);
        progressPlaying.setPadding(0,0,0,0);
        lrcView.setItemLayoutId(R.layout.item_of_music_lrc);

        album_cover.setCoverImage(ResourceUtil.getDrawable(R.mipmap.box_music_cd));
        album_cover.setRotationMode(false);

        // The bar reports progress with a code: 1 and 2 only move the current-time label, 1 also
        // moves the lyrics, and 3 commits a seek on the player.
        progressPlaying.setCallback(new MediaSeekBar.ProgressCallback() {
            @Override
            public void onProgress(int what, int curr) {
                Runnable resetSeeking=() -> seeking=false;
                if(what==1||what==2){
                    tvTimeCurrent.setText(TimeUtils.formatDuration(curr/1000));
                    if (what==1) {
                        lrcView.setCurrentTime(curr/100*100);
                    }
                }else if (what==3) {
                    // seek the player, and ignore player progress updates for a second
                    seeking=true;
                    // Seeks and then calls play, so a seek made while paused also resumes
                    // playback.
                    MusicPlayerController.getInstance().seekTo(curr);
                    lrcView.seekTo(curr);
                    MusicPlayerController.getInstance().play();
                    handler.postDelayed(resetSeeking, 1000l);
                }
            }
        });

        //设置播放模式
        updatePlayModeView();
        View modeLayout=findViewById(R.id.ll_play_mode);
        MediaUtil.setViewsNotFocusable(modeLayout, coverCntainer, progressPlaying);
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicPlayerController.getInstance().getPlayMode()== Playlist.PlayMode.NORMAL) {
                    MusicPlayerController.getInstance().setPlayMode(Playlist.PlayMode.SHUFFLE);
                } else if (MusicPlayerController.getInstance().getPlayMode()== Playlist.PlayMode.SHUFFLE) {
                    MusicPlayerController.getInstance().setPlayMode(Playlist.PlayMode.REPEAT);
                } else {
                    MusicPlayerController.getInstance().setPlayMode(Playlist.PlayMode.NORMAL);
                }
                updatePlayModeView();
            }
        });
        // Setup the background image switcher 背景图
        background.setFactory(() -> {
            ImageView imageView = new ImageView(LeanuiMusicPlayActivity.this);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT));
            return imageView;
        });
        background.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
        background.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));

        ((ImageView) background.getCurrentView()).setImageDrawable(getResources().getDrawable(R.color.globalBg));

    }

    /**
     * Uses the same three cases as the click cycle, with every mode other than NORMAL and SHUFFLE
     * showing the single-song icon and label.
     */
    private void updatePlayModeView() {
        if (MusicPlayerController.getInstance().getPlayMode() == Playlist.PlayMode.NORMAL) {
            iconPlayMode.setImageResource(R.mipmap.box_music_list_loop);
            namePlayMode.setText(R.string.music_play_mode_recycle);
        } else if (MusicPlayerController.getInstance().getPlayMode() == Playlist.PlayMode.SHUFFLE) {
            iconPlayMode.setImageResource(R.mipmap.box_music_suiji);
            namePlayMode.setText(R.string.music_random_play);
        } else {
            iconPlayMode.setImageResource(R.mipmap.box_music_danqu);
            namePlayMode.setText(R.string.music_single_mode);
        }
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (v.getId()==progressPlaying.getId()) {
            playingMusicName.setSelected(false);

            // Animates from 0 to 100 over 150 ms, and each value is used as a percentage of the
            // height range.
            ValueAnimator valueAnimator=ValueAnimator.ofInt(0, 100);
            valueAnimator.setDuration(150);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int maxHeight=ResourceUtil.getDimensionPixelSize(R.dimen.x56);
                private int minHeight=ResourceUtil.getDimensionPixelSize(R.dimen.x10);
                private int heightRange=maxHeight-minHeight;
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value=(Integer) animation.getAnimatedValue();
                    // For example, with a range of 46 px and a value of 50, diff is 23, so on
                    // focus the bar sits 23 px above minHeight and on focus loss 23 px below
                    // maxHeight.
                    int diff=heightRange*value/100;
                    ViewGroup.LayoutParams layoutParams=progressPlaying.getLayoutParams();
                    if (hasFocus) {
                        layoutParams.height=minHeight+diff;
                    } else {
                        layoutParams.height=maxHeight-diff;
                    }
                    progressPlaying.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.start();
        }else if (v.getId()==coverCntainer.getId()) {
            // The title is marked selected only while the cover has focus, and the prev and next
            // icons fade in or out with it.
            playingMusicName.setSelected(hasFocus);
            ViewCompat.animate(iconNext).alpha(hasFocus?1f:0f).setDuration(150).start();
            ViewCompat.animate(iconPrev).alpha(hasFocus?1f:0f).setDuration(150).start();
        }
    }

    @Override public boolean onKeyDown(int keyCode, android.view.KeyEvent keyEvent) {
        // Maps the raw code first, so D-pad, soft-key and keyboard variants all select the same
        // branch.
        RemoteKeyMapper.KeyAction key = RemoteKeyMapper.fromKeyCode(keyEvent.getKeyCode());
        if (coverCntainer.isFocused()) {
            MusicPlayerController musicPlayerController=MusicPlayerController.getInstance();
            if (key==RemoteKeyMapper.KeyAction.OK) {
                togglePlayPause();
                return true;
            } else if (key==RemoteKeyMapper.KeyAction.LEFT) {
                // Made visible again by playerListener.onStarted once the next song begins.
                iconPaused.setVisibility(View.GONE);//immediately remove
                musicPlayerController.playPrevious();
                return true;
            }else if (key==RemoteKeyMapper.KeyAction.RIGHT) {
                iconPaused.setVisibility(View.GONE);//immediately remove
                musicPlayerController.playNext();
                return true;
            }
        }else if (progressPlaying.isFocused()) {
            if (key==RemoteKeyMapper.KeyAction.OK) {
                togglePlayPause();
                return true;
            }
        }
        // Keys that no branch handles, and any key while another view has focus, go on to the
        // default handling.
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Calls play when the controller is not playing; when it is playing, the only call made is
     * disableReleaseOnStop.
     */
    private void togglePlayPause() {
        MusicPlayerController controller=MusicPlayerController.getInstance();
        if (controller.isPlaying()) {
            controller.disableReleaseOnStop();
        } else {
            controller.play();
        }
    }


    @Override protected void onPause() {
        super.onPause();
        timeTicker.stop();
        // Removing the listener here pairs with addListener in onResume, so no events reach this
        // screen while it is in the background.
        MusicPlayerController.getInstance().removeListener(playerListener);
    }

    @Override protected void onResume() {
        super.onResume();
        timeTicker.start();
        MusicPlayerController.getInstance().addListener(playerListener);
        // Pulls the full state at once, because events that fired while the listener was detached
        // were missed.
        refreshPlaybackState();
        refreshSongInfo();
        // Starting with focus on the cover means OK, left and right act as play/pause, previous
        // and next straight away.
        coverCntainer.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
    /**
     * With no current song it returns without touching any view; otherwise it converts the
     * millisecond duration and position to seconds for the labels.
     */
    private void refreshPlaybackState() {
        MusicPlayerController musicPlayerController = MusicPlayerController.getInstance();
        Song playingSong = musicPlayerController.getCurrentSong();
        boolean isPlaying = musicPlayerController.isPlaying();

        if (playingSong == null) {
            return;
        }
        if (isPlaying) {
            album_cover.startRotation();
            iconPaused.setImageDrawable(ResourceUtil.getDrawable(R.mipmap.box_music_stop));
        } else {
            album_cover.stopRotation();
            iconPaused.setImageDrawable(ResourceUtil.getDrawable(R.mipmap.box_music_play));
        }
        playingMusicName.setText(playingSong.getTitle());
        progressPlaying.setMax(musicPlayerController.getDuration());
        progressPlaying.setProgress(musicPlayerController.getPosition());
        tvTimeDuration.setText(TimeUtils.formatDuration(musicPlayerController.getDuration() / 1000));
        tvTimeCurrent.setText(TimeUtils.formatDuration(musicPlayerController.getPosition() / 1000));
    }

    private void refreshSongInfo() {
        Song playingSong = MusicPlayerController.getInstance().getCurrentSong();
        if (playingSong == null) {
            return;
        }
        SongInfo songInfo = playingSong.getSongInfo();
        if (songInfo != null) {
            showSongInfo(songInfo);
        } else {
            // Clears the old lyrics while the loader works, then creates the loader once and
            // reuses it for later songs.
            lrcView.setLrcInfo(null);
            if (lyricLoader == null) {
                lyricLoader = new AlbumLoader(LeanuiMusicPlayActivity.this);
                lyricLoader.setLoadListener(lyricCallback);
            }
            lyricLoader.load(playingSong);
        }
    }

    /**
     * Called both directly and from the loader's callback, so it may receive info for a song that
     * is no longer playing.
     */
    public void showSongInfo(SongInfo songInfo) {
        if (songInfo == null || songInfo.getSong()==null) {
            return;
        }
        Song playingSong=MusicPlayerController.getInstance().getCurrentSong();
        // The info is applied only if it belongs to the song that is playing now.
        if (!playingSong.equals(songInfo.getSong())) {
            return;
        }
        lrcView.setLrcInfo(songInfo.getLrcInfo());
        // Jumps the lyrics to the player's current position, since the song may already be partway
        // through when its info arrives.
        lrcView.setCurrentTime(MusicPlayerController.getInstance().getPosition());
        String url = songInfo.getCoverUrl();
        if (!TextUtils.isEmpty(url)) {
            int coverSize=ResourceUtil.getDimensionPixelSize(R.dimen.x320);
            // Clears the cover before starting two loads: a square center crop with rounded
            // corners for the cover view, and an uncropped rounded copy that feeds the backdrop.
            album_cover.setCoverImage(null);
            Glide.with(getApplicationContext()).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropTransformation(getApplicationContext(), coverSize, coverSize, CropTransformation.CropType.CENTER),
                            new RoundedCornersTransformation(getApplicationContext(),
                                    ResourceUtil.getDimensionPixelSize(R.dimen.x8), 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(album_cover.getBackgroundTarget());
            Glide.with(getApplicationContext()).load(url)
                    .bitmapTransform(new RoundedCornersTransformation(getApplicationContext(),
                            ResourceUtil.getDimensionPixelSize(R.dimen.x8), 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(new AlbumCoverTarget(songInfo.getSong().getId()));

        } else {
            // With no cover URL, it shows the default art and disc, and a null bitmap leads to the
            // default backdrop.
            album_cover.setBackgroundDrawable(ResourceUtil.getDrawable(R.mipmap.box_music_bg));
            album_cover.setCoverImage(getResources().getDrawable(R.mipmap.box_music_cd));
            scheduleAlbumCover(songInfo.getSong().getId(), null);
        }

    }

    /**
     * The song argument is not used, because showSongInfo checks the info against the current song
     * itself.
     */
    private void onSongInfoLoaded(Song playingSong, SongInfo songInfo) {
        showSongInfo(songInfo);
    }

    /**
     * Remembers the id of the song the cover was requested for, so a result that arrives after the
     * song has changed can be ignored.
     */
    private class AlbumCoverTarget extends SimpleTarget<GlideBitmapDrawable> {
        final String songId;
        public AlbumCoverTarget(String songId) {
            this.songId=songId;
        }

        @Override
        public void onResourceReady(GlideBitmapDrawable resource, GlideAnimation<? super GlideBitmapDrawable> transition) {
            Song song=MusicPlayerController.getInstance().getCurrentSong();
            if(songId.equals(song.getId())) {
                scheduleAlbumCover(this.songId, resource.getBitmap());
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable placeholder) {
            // A failed load goes through the same path as a missing cover, which ends in the
            // default backdrop if the song is still current.
            scheduleAlbumCover(this.songId, null);
        }
    }

    /**
     * Hands the work to the thread pool under the given task name, so cropping does not run on the
     * caller's thread.
     */
    private void scheduleAlbumCover(String songId, Bitmap cover) {
        ThreadPools.submit("MusicMainActivity2.onAlbumSelectChanged", () -> {
            applyAlbumCover(songId, cover);
        });
    }

    private void applyAlbumCover(String songId, Bitmap cover) {
        // Gives up early if the song changed while the task waited in the pool, or if the activity
        // is finishing.
        if(!songId.equals(MusicPlayerController.getInstance().getCurrentSong().getId())){
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (cover == null) {
            handler.post(this::showDefaultBackground);
            return;
        }
        Song currentSong=MusicPlayerController.getInstance().getCurrentSong();
        // Cropping can take time, so finishing and the current song are checked again afterwards
        // before anything is posted.
        cover = ScreenshotUtils.cropToScreenRatio(cover,0);
        if (isFinishing()){
            return;
        }
        currentSong=MusicPlayerController.getInstance().getCurrentSong();

        // If cropping returns null, nothing is posted and the backdrop keeps its current image.
        if (cover != null
                && songId.equals(currentSong.getId())) {
            final Bitmap newCover=cover;
            // View changes go back through the handler, while this method runs on a pool thread.
            handler.post(() -> showBlurredBackground(newCover));
        }
    }

    private void showDefaultBackground(){
        background.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.globalBg)));
    }

    private void showBlurredBackground(Bitmap cover) {
        background.setImageDrawable(new BitmapDrawable(cover));
    }
}
