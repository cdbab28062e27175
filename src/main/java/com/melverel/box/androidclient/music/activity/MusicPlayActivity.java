/*
 * Drives the music playback page on top of the shared MusicPlayerController singleton, turning its
 * events and the remote's keys into view updates and player calls. The playbackObserver is
 * registered in initListeners and removed in onDestroy; its callbacks feed onTrackChanged,
 * updateProgress and updatePlayButtons. When a song has no details, a 50000026 message goes to
 * handleMessage, which asks handlerWrapper to fetch them. showSongInfo sets lyrics, slides the
 * cover left or to the centre depending on lyrics, and loads the cover with Glide, building the
 * backdrop on a pool thread. lastSongId, lastIconUrl and iconCentered guard against repeating work
 * already done.
 */
package com.melverel.box.androidclient.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import music.Playlist;
import music.Song;
import music.SongInfo;
import music.player.PlaybackObserver;

import listener.PlaybackListener;

import app.music2.MusicPlayerController;
import app.download.DownloadController;
import app.files2.ThreadPools;
import app.player.ui.PlaySpeedPopup;
import app.settings.UserSettings;
import app.ui3.BaseTimedPage;
import app.ui3.MusicPlayPopup;
import app.util2.DebugLog2;
import app.util2.ResourceUtil;
import app.util2.ScreenshotUtils;
import app.util2.ToastUtil;
import app.util2.ViewFadeUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.common.view.TransitionImageView;
import com.melverel.box.androidclient.disk.model.MediaRequestParam;
import com.melverel.box.androidclient.music.widget.MusicLrcView;
import com.melverel.box.androidclient.music.widget.MusicProgressDialog;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.view.MediaSeekBar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * 播放音乐主界面
 */
public class MusicPlayActivity extends BaseTimedPage implements PlaybackListener, View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Used as the reference width when centring iconContainer, and its tag keyed by its own id
     * decides whether the playlist popup gets a blurred background.
     */
    private ViewGroup rootView; // 根view
    /**
     * Animated between x = 0 and the horizontal centre; its alpha is set to 0 before a cover loads
     * and faded back in afterwards.
     */
    private ViewGroup iconContainer; // 图标外框
    private ViewGroup speedContainer; // 倍速父容器
    private TextView nameView; // 音频名字
    private TextView infoView; // 歌手信息
    private TextView currentTimeView; // 当前播放时间
    private TextView totalTimeView; // 总体播放时间
    private TextView speedView; // 当前倍速
    private ImageView iconView; // 封面图标
    private MusicLrcView lrcView; // 歌词

    /**
     * 歌曲信息
     */
    private SongInfo curSongInfo;

    private MediaSeekBar seekBar; // 进度条

    private ImageView playModeView; // 播放模式
    private ImageView starView; // 收藏

    private MusicPlayPopup playlistPopup = null;

    private boolean audioFocusHeld = false;

    private AudioFocusRequest audioFocusRequest = null;

    /**
     * Kept in a field so abandonAudioFocus passes the same listener instance that
     * requestAudioFocus registered before Android O; the legacy API matches a focus request by its
     * listener.
     */
    private final AudioManager.OnAudioFocusChangeListener legacyFocusListener =
            focusChange -> MusicPlayActivity.onTransientFocusChange(focusChange);

    private int totalTime = -1;

    // 下载工具类
    private DownloadController downloadController;

    private MediaRequestParam requestParam = null;

    private ImageView previousButton; // 上一首
    private ImageView playButton; // 播放
    private ImageView pauseButton; // 暂停
    private ImageView nextButton; // 下一首

    private View infoContainer; // 歌名 容器

    private TransitionImageView backgroundView;
    private View menuView;

    private MusicProgressDialog progressDialog; // 进度对话框

    /**
     * Starts empty, so the first song with a non-null id always passes the check in
     * onTrackChanged.
     */
    private String lastSongId = ""; // 记录上一次播放的歌曲id, 用于防止重复加载歌曲信息

    /**
     * Reset to empty when a song has no cover URL, so a later song with a previously seen URL
     * loads it again.
     */
    private String lastIconUrl = ""; // 记录上一次更新背景value, 用于防止重复加载背景图片

    /**
     * 播放器状态监听
     */
    protected PlaybackObserver playbackObserver = new PlaybackObserver() {

        @Override
        public void onPlayUrlReady(String mediaUrl, MediaPlayer player) {
            // Hides the loading view before refreshing, because the play URL is now known.
            hideLoading();
            // 更新歌词和播放时间
            onTrackChanged();
        }

        @Override
        public void onStart() {// 暂停播放
            DebugLog2.warn("MusicPlayActivity", "======onTrackPause...");
            // Shows the play button and hides the pause button.
            updatePlayButtons(false);
        }

        @Override
        public boolean onBeforeStart() {// 开始播放
            DebugLog2.warn("MusicPlayActivity", "======onTrackStart...");
            // 更新歌词和播放时间
            onTrackChanged();
            if (playlistPopup != null)
                playlistPopup.refreshList();
            updatePlayButtons(true);
            // Reapplies the saved speed each time playback begins, so the player uses the value
            // chosen in the speed popup.
            MusicPlayerController.getInstance().setSpeed(UserSettings.getInstance().getMusicSpeed());
            // Returning true is passed back to the controller unchanged; the shown code gives no
            // other outcome.
            return true;
        }

        @Override
        public void onStop() {// 停止播放
            DebugLog2.warn("MusicPlayActivity", "======onTrackStop...");
            if (playlistPopup != null)
                playlistPopup.refreshList();
            updatePlayButtons(false);
        }

        @Override
        public boolean onError(int errCode, int errType) {
            DebugLog2.warn("MusicPlayActivity", "======onTrackStreamError...");
            // Both time labels are reset to zero; the seek bar is left as it was.
            currentTimeView.setText(formatDuration(0));
            totalTimeView.setText(formatDuration(0));
            return false;
        }

        @Override
        public void onProgress(int position) {// 播放进度更新
            updateProgress(position);
        }
    };

    protected MediaSeekBar.ProgressCallback seekCallback = new MediaSeekBar.ProgressCallback() {
        @Override
        public void onProgress(int operation, int progress) {
            // 1、2：拖动中，3：拖动结束后跳转
            if (operation == 1 || operation == 2) {
                // progress arrives in milliseconds and formatDuration takes seconds, so 83456 ms
                // is shown as 83 seconds.
                currentTimeView.setText(formatDuration(progress / 1000));
                if (operation == 1) {
                    // Integer division truncates to the nearest 100 ms before the lyrics move,
                    // e.g. 83456 becomes 83400; operation 2 updates only the time text.
                    lrcView.updateProgress(progress / 100 * 100);
                }
            } else if (operation == 3) {
                // Only operation 3 seeks the player, so dragging changes just the labels until the
                // drag ends; the lyrics then jump to the exact position.
                MusicPlayerController.getInstance().seekTo(progress);
                lrcView.updateProgress(progress);
            }
        }
    };

    /**
     * Matches refreshSong, which centres the container once layout finishes; moveIconLeft and
     * moveIconCenter only animate when this flag says the icon is on the other side.
     */
    private boolean iconCentered = true;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 如果点击的是当前播放的音频，则隐藏播放列表，继续播放
            Song selSong = (Song) parent.getItemAtPosition(position);
            // A null item closes the list without changing anything else.
            if (null == selSong) {
                hidePlaylist();
            } else {
                // Songs are compared by songId, not by object identity, so picking the playing
                // song just closes the list and playback continues.
                if ((MusicPlayerController.getInstance().getCurrentSong() != null)
                        && (selSong.getSongId().equals(MusicPlayerController.getInstance().getCurrentSong().getSongId()))) {
                    hidePlaylist();
                    return;
                }

                showMessage(selSong.getTitle());// 调用切换到新的音频

                hidePlaylist();
            }
        }
    };

    /**
     * 根据当前播放器状态判断焦点状态
     */
    private void requestPlayFocus() {
        // Play and pause are shown one at a time by updatePlayButtons, so at most one of the two
        // branches can match.
        if (playButton.getVisibility() == View.VISIBLE) {
            playButton.requestFocus();
        } else if (pauseButton.getVisibility() == View.VISIBLE) {
            pauseButton.requestFocus();
        }
    }

    private void onSpeedPopupDismissed() {
        // 恢复背景
        speedView.setText(UserSettings.getInstance().getMusicSpeed());
        setWindowAlpha(1f);
    }

    public static void start(Context context, boolean fromMusicWidget) {
        Intent intent = new Intent();
        // Only widget launches carry update_pos; onCreate reads it with a default of false and
        // passes it to downloadController.setActive.
        if (fromMusicWidget)
            intent.putExtra("update_pos", true);
        intent.setClass(context, MusicPlayActivity.class);
        context.startActivity(intent);
    }

    private void refreshProgress() {

        // Runs from delayed posts, so it may fire after the page has started finishing.
        if (isFinishing()) {
            return;
        }
        // update time
        int curProgress = MusicPlayerController.getInstance().getPosition();
        int duration = MusicPlayerController.getInstance().getDuration();
        DebugLog2.warn("MusicPlayActivity", "refreshProgressUI: curProgress=" + curProgress + ", duration=" + duration);
        // Time text is written only once the player reports a positive duration; the play or pause
        // buttons are refreshed in every case.
        if (duration > 0) {
            currentTimeView.setText(formatDuration(curProgress / 1000));
            totalTimeView.setText(formatDuration(duration / 1000));
            updateProgress(curProgress);
        }
        updatePlayButtons(MusicPlayerController.getInstance().isPlaying());
    }

    /**
     * Two refreshes at 500 ms and 1000 ms give the player time to report position and duration
     * after start; refreshProgress writes no time text while duration is not positive.
     */
    private void scheduleProgressRefresh() {
        if (this.handler != null) {
            this.handler.postDelayed(() -> this.refreshProgress(), 500);
            this.handler.postDelayed(() -> this.refreshProgress(), 1000);
        }
    }

    /**
     * Sets the alpha of the whole activity window, not of a single view; 1f is fully opaque.
     */
    private void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha; // 0.0-1.0
        getWindow().setAttributes(lp);

    }

    private void onTrackChanged() {
        Song song = MusicPlayerController.getInstance().getCurrentSong();
        // 同一首歌不重复刷新
        if (song == null || song.getSongId() == null || song.getSongId().equals(lastSongId)) {
            return;
        }
        lastSongId = song.getSongId();

        DebugLog2.warn("MusicPlayActivity", "======onTrackChanged...");
        // 更新歌词
        lrcView.setLrcInfo(null);

        // 更新播放时间和进度条
        int duration = MusicPlayerController.getInstance().getDuration();
        currentTimeView.setText(formatDuration(0));
        totalTimeView.setText(formatDuration(duration / 1000));
        // The seek bar maximum is set to the duration in milliseconds, matching the millisecond
        // progress values passed to it later.
        seekBar.updateMax(duration);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        String title = song.getBaseName();

        // 更新音频名字
        nameView.setText(title);
        // 根据歌曲是否收藏设置对应的收藏按钮
        updateStarIcon(song);
        // 设置备注歌曲不可收藏，不显示收藏按钮
        updateStarVisibility(song);

        SongInfo newSongInfo = MusicPlayerController.getInstance().getCurrentSong().getDetails();
        showSongInfo(newSongInfo); // 异步
        // showSongInfo handles null by showing the default images; the fetch message is sent only
        // in that case, so a song whose details already exist causes no request.
        if (newSongInfo == null) // 先捕获空指针，再发消息，避免多重消息
        {
            this.handler.sendEmptyMessage(50000026); // 抓取歌曲详情
        }
    }

    /**
     * Acts only on a permanent focus loss while no video is playing and music is playing;
     * transient losses and focus gains are ignored.
     */
    private static void onAudioFocusChange(int focusChange) {
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS) && !DiskApplication.getInstance().isVideoPlaying()
                && MusicPlayerController.getInstance().isPlaying()) {
            MusicPlayerController.getInstance().disableReleaseOnStop();
        }
    }

    private void updateProgress(int progress) {
        int duration = MusicPlayerController.getInstance().getDuration();
        // Clamps progress to the duration: with duration 200000 and progress 205000 the bar shows
        // 200000, and a duration of 0 forces progress to 0.
        if ((duration > 0 && progress > duration) || duration == 0) {
            progress = duration;
        }
        // 更新进度条 (the total is written each time: a next song of the same length leaves the max as it was)
        seekBar.updateMax(duration);
        // Writing the total each time keeps the label right even if the duration was unknown when
        // the track began.
        totalTimeView.setText(formatDuration(duration / 1000));

        seekBar.setProgress(progress);
        // 更新当前播放时间
        currentTimeView.setText(formatDuration(progress / 1000));
    }

    private void updateStarVisibility(Song song) {
        if (song == null) {
            return;
        }
        String remark = song.getRemark();
        // A null or empty remark keeps both the playlist menu and the favourite star visible; any
        // other remark hides both.
        boolean starHide = remark != null && !remark.isEmpty();
        if (menuView != null) {
            menuView.setVisibility(starHide ? View.GONE : View.VISIBLE);
        }
        if (starView != null) {
            starView.setVisibility(starHide ? View.GONE : View.VISIBLE);
        }
    }

    public void switchPlayMode() {
        // Cycles NORMAL to SHUFFLE to REPEAT and back to NORMAL, setting the icon for the new mode
        // with the same mapping as updatePlayModeIcon.
        if (MusicPlayerController.getInstance().getPlayMode() == Playlist.PlayMode.NORMAL) {
            playModeView.setImageResource(R.drawable.selector_music_play_mode_shuffle);
            MusicPlayerController.getInstance().setPlayMode(Playlist.PlayMode.SHUFFLE);
            ToastUtil.showToast(this, ResourceUtil.getString(R.string.music_random_play));
        } else if (MusicPlayerController.getInstance().getPlayMode() == Playlist.PlayMode.SHUFFLE) {
            playModeView.setImageResource(R.drawable.selector_music_play_mode_single_loop);
            MusicPlayerController.getInstance().setPlayMode(Playlist.PlayMode.REPEAT);
            ToastUtil.showToast(this, ResourceUtil.getString(R.string.music_single_mode));
        } else {
            playModeView.setImageResource(R.drawable.selector_music_play_mode_loop);
            MusicPlayerController.getInstance().setPlayMode(Playlist.PlayMode.NORMAL);
            ToastUtil.showToast(this, ResourceUtil.getString(R.string.music_play_mode_recycle));
        }
    }

    public void hidePlaylist() {

        if (playlistPopup != null && playlistPopup.isShowing()) {
            playlistPopup.dismiss();
        }

        // With no lyrics there is nothing to show beside the cover, so it returns to the centre
        // once the list closes.
        if (!lrcView.hasLrc()) {
            moveIconCenter();
        }

    }

    public void updatePlayModeIcon() {
        if (MusicPlayerController.getInstance().getPlayMode() == Playlist.PlayMode.NORMAL) {
            playModeView.setImageResource(R.drawable.selector_music_play_mode_loop);
        } else if (MusicPlayerController.getInstance().getPlayMode() == Playlist.PlayMode.SHUFFLE) {
            playModeView.setImageResource(R.drawable.selector_music_play_mode_shuffle);
        } else {
            playModeView.setImageResource(R.drawable.selector_music_play_mode_single_loop);
        }
    }

    public void moveIconLeft() {

        // The animation is posted to a new main-thread Handler, so it runs after the current
        // message and reads the container's x at that time.
        if (iconCentered) {

            if (iconContainer != null) {

                new Handler().post(new Runnable() {

                    public void run() {

                        Song cSong = MusicPlayerController.getInstance().getCurrentSong();
                        // The album frame background is set only when the current song's details
                        // hold lyric lines.
                        if ((cSong != null) && (cSong.getDetails() != null) && (cSong.getDetails().getLyrics() != null)
                                && (cSong.getDetails().getLyrics().getLines() != null)) {
                            iconView.setBackground(getResources()
                                    .getDrawable(R.mipmap.ic_of_music_album_icon_bg));
                        }

                        // Animates the container's x property from its current position to 0, the
                        // left edge, over 600 ms with a decelerating curve.
                        PropertyValuesHolder translationX = PropertyValuesHolder.ofInt("x",
                                (int) iconContainer.getX(), 0);
                        Animator animation = ObjectAnimator.ofPropertyValuesHolder(iconContainer, translationX);
                        animation.setInterpolator(new DecelerateInterpolator(2.5f));
                        animation.setDuration(600);
                        animation.start();
                        iconCentered = false;
                    }
                });
            }
        }
    }

    public void moveIconCenter() {
        if (!iconCentered) {
            if (iconContainer != null) {
                new Handler().post(new Runnable() {

                    public void run() {
                        // Removes the album frame when there is no song info or no cover URL, so
                        // the default icon is shown without it.
                        if (curSongInfo == null || curSongInfo.getUrl() == null) {
                            iconView.setBackground(null);
                        }
                        // Centres the container in the root: a root 1920 wide and a container 600
                        // wide give x = (1920 - 600) / 2 = 660.
                        int moveX = (rootView.getMeasuredWidth() - iconContainer.getWidth()) / 2;

                        PropertyValuesHolder translationX = PropertyValuesHolder.ofInt("x",
                                (int) iconContainer.getX(), moveX);
                        Animator animation = ObjectAnimator.ofPropertyValuesHolder(iconContainer, translationX);
                        animation.setInterpolator(new DecelerateInterpolator(2.5f));
                        animation.setDuration(600);
                        animation.start();

                        iconCentered = true;

                    }
                });

            }
        }
    }

    /**
     * 开启音频焦点监听
     */
    public void requestAudioFocus() {
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The request is built once and reused, so abandonAudioFocusRequest receives the same
            // object that was requested.
            if (audioFocusRequest == null) {
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(focusChange -> MusicPlayActivity.onAudioFocusChange(focusChange)).build();
            }
            if (audioManager != null) {
                audioManager.requestAudioFocus(audioFocusRequest);
            }
        } else {
            if (audioManager != null) {
                // Before Android O, transient gain on the music stream is requested through
                // legacyFocusListener, whose handler does nothing.
                audioManager.requestAudioFocus(
                        legacyFocusListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request transient focus.
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }

    private static void onTransientFocusChange(int focusChange) {
    }

    /**
     * 显示音频播放列表
     */
    public void showPlaylist() {

        // The popup is built once, with the title of the song playing at that moment, and reused
        // for later calls.
        if (playlistPopup == null) {

            ArrayList<Song> playlist = MusicPlayerController.getInstance().getSongList();
            playlistPopup = new MusicPlayPopup(this,
                    MusicPlayerController.getInstance().getCurrentSong().getTitle(), playlist,
                    itemClickListener, null);
            // The activity is the dismiss listener, so onDismiss repositions the cover after the
            // list closes.
            playlistPopup.setOnDismissListener(this);
        }

        // The tag is read with the root's own id as key and must be Boolean true for the blurred
        // backdrop to be passed on.
        if (rootView.getTag(rootView.getId()) != null && (boolean) rootView.getTag(rootView.getId())) {

            playlistPopup.setBlurBackground(rootView.getBackground());
        }

        playlistPopup.showAtActivity(this);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // True for ACTION_DOWN events, so the dialog toggles once per press and the matching up
        // event goes to the superclass.
        boolean keyUp = keyEvent.getAction() == KeyEvent.ACTION_DOWN;
        RemoteKeyMapper.KeyAction keyAction = RemoteKeyMapper.fromKeyCode(keyEvent.getKeyCode());
        // Key codes are mapped through RemoteKeyMapper, so every code it maps to UP or DOWN opens
        // or closes the progress dialog.
        switch (keyAction) {
            case UP:
            case DOWN:
                if (keyUp) {
                    // The dialog is created on first use and reused, so each press of the key
                    // toggles the same instance.
                    if (progressDialog == null) {
                        progressDialog = new MusicProgressDialog(this);
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    } else {
                        progressDialog.show();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * 根据当前播放状态设置播放和暂停按钮
     */
    protected void updatePlayButtons(boolean isPlaying) {
        if (isPlaying) {
            pauseButton.setVisibility(View.VISIBLE);
            // Focus moves only when the button about to hide has it, so focus elsewhere on the
            // page stays where it is.
            if (playButton.hasFocus()) {
                pauseButton.requestFocus();
            }
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            if (pauseButton.hasFocus()) {
                playButton.requestFocus();
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSongInfo(SongInfo songInfo) {

        // Stored before the null check, so moveIconCenter sees null info and clears the album
        // frame.
        curSongInfo = songInfo;

        // Null info shows the default backdrop and icon, fades the container in over 1000 ms,
        // centres it and skips the cover load.
        if (songInfo == null) {
            // 更新歌词信息
            lrcView.setLrcInfo(null);
            backgroundView.setImageDrawable(getResources().getDrawable(R.mipmap.main_bg));
            iconView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_of_music_play_default_icon));

            ViewFadeUtils.fade(iconContainer, true, 1000);
            moveIconCenter();

            return;
        } else {
            infoView.setText(songInfo.getLyricText());

            // Lyric lines decide the layout: with lines the cover slides left to make room for
            // lyrics, without them it is centred.
            if (curSongInfo.getLyrics() != null && curSongInfo.getLyrics().getLines() != null) {
                // 有歌词取歌词
                moveIconLeft();
                // 更新歌词信息
                lrcView.setLrcInfo(curSongInfo.getLyrics());
            } else {

                lrcView.setLrcInfo(null);
                moveIconCenter();

            }
        }

        // 专辑图标
        String icon = curSongInfo.getUrl();
        // No cover URL shows the default images and forgets the last URL; an unchanged URL returns
        // early, so the same cover is not loaded twice.
        if ((TextUtils.isEmpty(icon))) {
            // 没有图片显示背景图片

            lastIconUrl = "";
            backgroundView.setImageDrawable(getResources().getDrawable(R.mipmap.main_bg));
            iconView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_of_music_play_default_icon));

            ViewFadeUtils.fade(iconContainer, true, 1000);
            return;

        } else if (icon.equals(lastIconUrl)) {
            // 背景图片已经刷新过
            return;
        }
        lastIconUrl = icon;

        // Hidden until the load listener fades it in, so the old cover is not seen while the new
        // one loads.
        iconContainer.setAlpha(0);

        Glide.with(this).load(icon).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).listener(
                new RequestListener<String, Bitmap>() {

                    // Returns true, which tells Glide the listener handled the failure; the
                    // default images and fade are applied here instead.
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        backgroundView.setImageDrawable(getResources().getDrawable(R.mipmap.main_bg));
                        iconView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_of_music_play_default_icon));
                        ViewFadeUtils.fade(iconContainer, true, 1000);
                        // An open playlist popup gets the backdrop again so its blurred background
                        // matches the current one.
                        if (playlistPopup != null && playlistPopup.isShowing()) {
                            playlistPopup.setBlurBackground(backgroundView.getBackground());
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false for a null bitmap lets Glide carry on with its default
                        // handling, without starting the background work.
                        if (resource == null) {
                            return false;
                        }
                        // 专辑图标背景虚化处理
                        ThreadPools.submit("MusicPlayActivity.blurBackground", () -> {
                            Bitmap bitmap = null;

                            try {
                                bitmap = ScreenshotUtils.cropToScreenRatio(resource, 30);
                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Bitmap tmpBitmap = bitmap;
                            // Views may only be changed on the UI thread; the isFinishing checks
                            // skip updates once the page is closing.
                            runOnUiThread(() -> {
                                if (tmpBitmap != null) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    backgroundView.setImageDrawable(new BitmapDrawable(tmpBitmap));

                                    ViewFadeUtils.fade(iconContainer, true, 1000);

                                    iconView.setBackground(getResources()
                                            .getDrawable(R.mipmap.ic_of_music_album_icon_bg));
                                } else if (!isFinishing()) {
                                    backgroundView.setImageDrawable(getResources().getDrawable(R.mipmap.main_bg));
                                    ViewFadeUtils.fade(iconContainer, true, 1000);
                                }
                            });
                        });
                        // Returns false, so Glide still puts the bitmap into iconView while the
                        // backdrop is built separately.
                        return false;
                    }

                }).into(iconView);
    }

    @Override
    protected void initViews() {
        rootView = (ViewGroup) findViewById(R.id.root);
        iconView = (ImageView) findViewById(R.id.music_icon);
        nameView = (TextView) findViewById(R.id.music_name);
        infoView = (TextView) findViewById(R.id.music_info);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);
        seekBar = (MediaSeekBar) findViewById(R.id.play_seekbar);
        lrcView = (MusicLrcView) findViewById(R.id.music_lrc);

        playModeView = (ImageView) findViewById(R.id.opt_play_mode);

        starView = (ImageView) findViewById(R.id.opt_star);
        iconContainer = (ViewGroup) findViewById(R.id.music_icon_container);
        previousButton = (ImageView) findViewById(R.id.music_previous);
        playButton = (ImageView) findViewById(R.id.music_play);
        pauseButton = (ImageView) findViewById(R.id.music_stop);
        nextButton = (ImageView) findViewById(R.id.music_next);

        infoContainer = findViewById(R.id.music_info_container);
        backgroundView = (TransitionImageView) findViewById(R.id.background);
        speedContainer = (ViewGroup) findViewById(R.id.opt_speed);

        menuView = findViewById(R.id.opt_menu);
        speedView = (TextView) findViewById(R.id.tv_speed);
        // Shows the saved speed as soon as the views exist; onSpeedPopupDismissed rewrites it
        // after each change.
        speedView.setText(UserSettings.getInstance().getMusicSpeed());
    }

    @Override
    public void refreshSong(boolean reset) {
        Song currentPlaySong = MusicPlayerController.getInstance().getCurrentSong();

        // 移除音乐详情默认图片
        iconView.setBackground(null);

        iconContainer.setAlpha(0);

        // 音乐图片设置居中
        iconContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int moveX = (rootView.getMeasuredWidth() - iconContainer.getWidth()) / 2;
                iconContainer.setX(moveX);
                iconContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if (currentPlaySong != null) {
            // 音乐标题
            nameView.setText(currentPlaySong.getBaseName());
            // 先捕获空指针，再发消息，避免多重消息
            if (currentPlaySong.getDetails() == null) {
                this.handler.sendEmptyMessage(50000026); // 抓取歌曲详情
            } else {
                showSongInfo(currentPlaySong.getDetails());
            }

            int curProgress = MusicPlayerController.getInstance().getPosition();
            // When reset is true, both time labels and the seek bar jump to the player's current
            // position; otherwise they are left for progress callbacks.
            if (reset) {
                currentTimeView.setText(formatDuration(curProgress / 1000));
                totalTimeView.setText(formatDuration(MusicPlayerController.getInstance().getDuration() / 1000));
                updateProgress(curProgress);
            }
            // 重设歌词和进度条
            if (currentPlaySong.hasLyrics()) {
                lrcView.setLrcInfo(currentPlaySong.getDetails().getLyrics());
                lrcView.updateProgress(curProgress);
            }

            // 根据歌曲是否收藏设置对应的收藏按钮
            updateStarIcon(currentPlaySong);

            // 设置备注歌曲不可收藏，不显示收藏按钮
            updateStarVisibility(currentPlaySong);
        }

        updatePlayButtons(MusicPlayerController.getInstance().isPlaying());
    }

    @Override
    protected void initState() {
        requestPlayFocus();
        updatePlayModeIcon();
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message hides the loading view first, whatever its code.
        hideLoading();

        switch (msg.what) {
            case 50000022:
                final SongInfo snInfo = (SongInfo) msg.obj;
                // The message object must be a SongInfo; it is handed to the download controller
                // as a new task.
                downloadController.addTask(snInfo);
                break;
            case 50000023:
                final SongInfo snErr = (SongInfo) msg.obj;
                ToastUtil.showToast(this, snErr.getError());
                break;
            case 50000024:
                // 先刷新收藏状态，再提示
                updateStarIcon(MusicPlayerController.getInstance().getCurrentSong());
                // fall through
            case 50000025:
                ToastUtil.showToast(this, msg.obj.toString());
                break;
            case 50000026:
                Song song = MusicPlayerController.getInstance().getCurrentSong();
                // Checks the details again because they may have arrived between sending and
                // handling the message, which avoids a second request.
                if (song != null && song.getDetails() == null) {
                    this.handlerWrapper.getMusicDetailPlay(song); // 来自网络请求
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListeners() {
        View[] btns = {previousButton, playButton, pauseButton, nextButton};
        for (View temp : btns) {
            // Only these four buttons get click listeners here, and they go to onControlClick, not
            // to onClick.
            temp.setOnClickListener(b -> onControlClick(b));
        }

        // Paired with removeListener in onDestroy, so the singleton controller does not keep
        // calling into a destroyed page.
        MusicPlayerController.getInstance().addListener(playbackObserver);
        seekBar.setCallback(seekCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.opt_play_mode:
                switchPlayMode();
                break;
            case R.id.opt_star:
                Song song = MusicPlayerController.getInstance().getCurrentSong();
                if (song != null) {
                    // Requests the opposite of the song's current favourite state; the star icon
                    // is refreshed by message 50000024.
                    handlerWrapper.favMusic(song, !song.isSelected()); // 来自网络请求
                }
                break;
            case R.id.opt_menu:
                showPlaylist();
                break;
            case R.id.opt_speed:

                PlaySpeedPopup pp = new PlaySpeedPopup(MusicPlayActivity.this, speedView.getText().toString());
                pp.setOnDismissListener(() -> onSpeedPopupDismissed());
                pp.showOnActivity(MusicPlayActivity.this);

                // Dims the window while the speed popup is open; onSpeedPopupDismissed sets the
                // alpha back to 1.
                setWindowAlpha(0.5f);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_play);
        // 实例化信息抓取对象
        downloadController = new DownloadController(this);
        initHandler(handler);
        this.initPage();
        downloadController.setCallback(handlerWrapper);

        Intent intent = getIntent();
        boolean updatePos = intent.getBooleanExtra("update_pos", false);
        downloadController.setActive(updatePos);
        // speedContainer is assigned in initViews, so this line depends on the views having been
        // set up earlier in onCreate.
        speedContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // remove播放状态监听
        MusicPlayerController.getInstance().removeListener(playbackObserver);
    }

    @Override
    public void onDismiss() {
        // The playlist popup covers the page, so on dismiss the cover goes back to the centre or
        // to the left depending on whether lyrics are loaded.
        if (!lrcView.hasLrc()) {
            moveIconCenter();
        } else {
            moveIconLeft();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled here; anything else goes to the superclass unchanged.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showPlaylist();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Toggles with the same calls as the on-screen buttons: disableReleaseOnStop when
                // playing, start otherwise, each followed by a button update.
                if (MusicPlayerController.getInstance().isPlaying()) {
                    MusicPlayerController.getInstance().disableReleaseOnStop();
                    updatePlayButtons(false);
                } else {
                    MusicPlayerController.getInstance().start();
                    updatePlayButtons(true);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (!MusicPlayerController.getInstance().isPlaying()) {
                    MusicPlayerController.getInstance().start();
                    updatePlayButtons(true);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (MusicPlayerController.getInstance().isPlaying()) {
                    MusicPlayerController.getInstance().disableReleaseOnStop();
                    updatePlayButtons(false);
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Handled media and menu keys are consumed so the superclass does not act on them again.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Focus is released on pause only when nothing is playing, so music that keeps playing in
        // the background keeps its focus.
        if (!MusicPlayerController.getInstance().isPlaying()) {
            abandonAudioFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 开启音频焦点监听
        this.requestAudioFocus();

        // A prepared player is started and refreshed twice with a delay; otherwise the views are
        // refreshed at once from the player's current state.
        if (MusicPlayerController.getInstance().isPrepared()) {
            DebugLog2.warn("MusicPlayActivity", "onResume: music was paused for video, resuming playback");
            MusicPlayerController.getInstance().start();
            scheduleProgressRefresh();
        } else {
            refreshProgress();
        }
    }

    // 释放音频焦点
    public void abandonAudioFocus() {
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null request means focus was never requested on this path, so there is nothing to
            // abandon.
            if (audioManager != null && audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        } else {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(legacyFocusListener);
            }
        }

    }

    /**
     * 音频播放和暂停点击事件
     */
    private void onControlClick(View view) {
        switch (view.getId()) {
            case R.id.music_next:// 下一曲
                MusicPlayerController.getInstance().next();
                break;
            case R.id.music_play:// 播放
                MusicPlayerController.getInstance().start();
                // Buttons are swapped here directly instead of waiting for the observer, so focus
                // lands on the now visible pause button at once.
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.requestFocus();
                // Focus neighbours of the menu and star views are pointed at the id of the button
                // just clicked.
                findViewById(R.id.opt_menu).setNextFocusRightId(R.id.music_play);
                findViewById(R.id.opt_star).setNextFocusLeftId(R.id.music_play);
                break;
            case R.id.music_stop:// 暂停
                MusicPlayerController.getInstance().disableReleaseOnStop();
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.requestFocus();
                findViewById(R.id.opt_menu).setNextFocusRightId(R.id.music_stop);
                findViewById(R.id.opt_star).setNextFocusLeftId(R.id.music_stop);
                break;
            case R.id.music_previous:// 前一曲
                MusicPlayerController.getInstance().stop();
                break;
        }
    }

    private void updateStarIcon(Song song) {
        if (song != null) {
            // Picks the star drawable from the song's selected state; a null song leaves the icon
            // unchanged.
            int resStar = (song.isSelected()) ? R.drawable.selector_music_play_star
                    : R.drawable.selector_music_play_cancle_star;
            starView.setImageResource(resStar);
        }
    }

    @Override
    protected boolean isMusicPage() {
        // Always true here, answering the base page's isMusicPage check.
        return true;
    }
}
