/*
 * Hosts a video player inside a FrameLayout and connects it to a render view, a media controller
 * and an optional buffering indicator. The player type is chosen in init from the user settings.
 * Render views report surface changes through renderCallback, which binds or clears the player's
 * display. Player events drive the UI: prepare starts playback, buffering start pauses and shows
 * the indicator, and buffering end resumes. Download progress is posted through messageHandler to
 * handleMessage2 and passed on to downloadListener. setMediaController must run before the player
 * prepares, and pauseForBackground/resumeFromBackground share the interrupted and stopped flags.
 */
package com.melverel.box.video.play;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.view.DurationLoading;
import device.DeviceChecker;
import app.util2.DebugLog2;
import playback.DownloadListener;
import player.VideoPlayer;
import player.VideoPlayer.BufferingListener;
import player.VideoPlayer.CompletionListener;
import player.VideoPlayer.ErrorListener;
import player.VideoPlayer.InfoListener;
import player.VideoPlayer.PreparedListener;
import player.VideoPlayer.SeekCompleteListener;
import player.VideoPlayer.VideoSizeListener;
import app.player2.ExoVideoPlayer;
import app.player2.PlayerListenerImpl;
import render.RenderView;
import render.SurfaceRenderView;
import render.TextureRenderView;
import app.settings.UserSettings;
import app.ui.MessageHost;
import app.ui.WeakHandler;
import app.files2.MediaUtil;

public class VideoView extends FrameLayout implements MessageHost {

    /**
     * setRender compares these with renderView.getRenderViewType(), so an existing render view is
     * reused only when its reported type equals the requested constant.
     */
    private static final int RENDER_NONE = 0;
    private static final int RENDER_TEXTUREVIEW = 1;
    private static final int RENDER_SURFACEVIEW = 2;

    /**
     * Message codes posted to messageHandler and dispatched in handleMessage2.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_SPEED = 2;
    private static final int MSG_VIEW_READY = 3;

    /**
     * Info codes matched in onInfo; any other code is ignored there.
     */
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;

    final Context context;
    private Activity activity;
    private WeakHandler messageHandler;

    VideoPlayer mediaPlayer;
    private VideoMediaController mediaController;
    private RenderView renderView;
    private RenderView.RenderHolder renderHolder = null;
    private int renderMode = RENDER_TEXTUREVIEW;

    private int videoWidth, videoHeight;
    private int rotation;

    private boolean hardwareRender;
    /**
     * Static, so it is shared by every instance and holds the hardwareRender value of whichever
     * VideoView was attached last.
     */
    public static boolean hardwareActive;

    private DownloadListener downloadListener = null;

    private BufferingIndicator bufferingIndicator;

    /**
     * Set by a buffering start or a background pause, and cleared by onPrepared or
     * resumeFromBackground; stopped blocks the automatic restart on buffering end while in the
     * background.
     */
    private boolean interrupted = false;
    private boolean stopped = false;

    private int aspectRatio = 0;
    /**
     * Stays -1 until pauseForBackground records the render type to restore.
     */
    private int savedRenderType = -1;

    /**
     * Passed to the render view as the sample aspect ratio; nothing here changes them from 1:1.
     */
    private int sarNum = 1;
    private int sarDen = 1;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Held in fields so that init and resetPlayer register the same listener instances on each new
     * player.
     */
    PreparedListener preparedListener = player -> onPrepared(player);

    VideoSizeListener videoSizeListener = (player, width, height) -> onVideoSizeChanged(player, width, height);

    CompletionListener completionListener = player -> onCompletion(player);

    BufferingListener bufferingListener = (player, percent) -> onBufferingUpdate(player, percent);

    InfoListener infoListener = (player, what, extra) -> onInfo(player, what, extra);

    SeekCompleteListener seekListener = player -> onSeekComplete(player);


    /**
     * Errors are handled by PlayerListenerImpl, not by this view.
     */
    ErrorListener errorListener = new PlayerListenerImpl();

    /**
     * Progress is posted as Messages so handleMessage2 updates the indicator and downloadListener
     * on the handler's thread; until setBufferingView runs, nothing is sent, so downloadListener
     * gets no updates either.
     */
    DownloadListener progressListener = new DownloadListener() {
        @Override
        public void onProgress(int progress) {
            if (bufferingIndicator != null) {
                Message.obtain(messageHandler, MSG_PROGRESS, progress, 0).sendToTarget();
            }
        }

        @Override
        public void onSpeed(int speed, int progress) {
            if (bufferingIndicator != null) {
                Message.obtain(messageHandler, MSG_SPEED, speed, progress).sendToTarget();
            }
        }
    };


    /**
     * Each callback ignores holders from a render view that is no longer current, such as one that
     * setRenderView has just swapped out.
     */
    RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {

        @Override
        public void onSurfaceChanged(RenderView.RenderHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView)
                return;

            renderHolder = holder;
            // Binding waits for a size change rather than creation, so the player gets a surface
            // whose size is known.
            bindSurfaceHolder(mediaPlayer, holder);
        }

        @Override
        public void onSurfaceDestroyed(RenderView.RenderHolder holder) {
            if (holder.getRenderView() != renderView)
                return;

            renderHolder = null;
            clearSurface();
        }

        @Override
        public void onSurfaceCreated(RenderView.RenderHolder holder, int width, int height, int format) {
            if (holder.getRenderView() != renderView)
                return;
        }

    };

    /**
     * A null holder detaches the player's display; exceptions from that are logged and swallowed
     * so surface teardown cannot throw.
     */
    private void bindSurfaceHolder(VideoPlayer mp, RenderView.RenderHolder holder) {
        if (mp == null)
            return;

        if (holder == null) {
            try {
                mp.setDisplay(null);
            } catch (Exception e) {
                DebugLog2.debug("VideoView", "Error in bindSurfaceHolder setDisplay: " + e.getMessage());
            }
            return;
        }

        holder.bindPlayer(mp);
    }

    /**
     * Reads the size from the mediaPlayer field rather than mp, and calls mediaController without
     * a null check, so setMediaController must have been called before the player prepares.
     */
    private void onPrepared(VideoPlayer mp) {
        // getting size of the video
        interrupted = false;

        if (bufferingIndicator != null) {
            bufferingIndicator.reset();
        }

        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        // A zero width or height leaves the render view's previous size in place.
        if (videoWidth != 0 && videoHeight != 0) {
            if (renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
                renderView.setSarSize(sarNum, sarDen);
            }
        }

        mediaPlayer.start();
        mediaController.setSuspended(false, true);
    }

    /**
     * Unlike onPrepared, this also reapplies the saved aspect setting after updating the size.
     */
    private void onVideoSizeChanged(VideoPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;

        if (videoWidth != 0 && videoHeight != 0) {
            if (renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
                renderView.setSarSize(sarNum, sarDen);
            }

            setVideoLayout(UserSettings.getInstance().getAspectRatio());
        }
    }

    /**
     * Without hardware rendering, any request other than RENDER_NONE becomes a texture view; for
     * example RENDER_SURFACEVIEW (2) is downgraded to RENDER_TEXTUREVIEW (1).
     */
    private void setRender(int render) {
        // without hardware rendering only the texture view is allowed
        if (!hardwareRender && render != RENDER_NONE)
            render = RENDER_TEXTUREVIEW;

        boolean needUpdate = (renderView == null || renderView.getRenderViewType() != render);

        if (!needUpdate)// no need to destroy and recreates
            return;

        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_TEXTUREVIEW:
                setRenderView(new TextureRenderView(getContext()));
                break;
            case RENDER_SURFACEVIEW:
                // A surface view is bound to the player and sized from it straight away, using a
                // 1:1 sample ratio, before setRenderView adds it to the layout.
                SurfaceRenderView surface = new SurfaceRenderView(getContext());
                if (mediaPlayer != null) {
                    surface.getSurfaceHolder().bindPlayer(mediaPlayer);
                    surface.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    surface.setSarSize(1, 1);
                    surface.setAspectRatio(aspectRatio);
                }

                setRenderView(surface);
                break;
            default:
                break;
        }
    }

    /**
     * The old view's display is detached and its callback removed before the view is taken out, so
     * its destroy event cannot clear the new holder.
     */
    private void setRenderView(RenderView renderView) {
        if (this.renderView != null) {
            if (mediaPlayer != null) {

                try {
                    mediaPlayer.setDisplay(null);
                } catch (Exception e) {
                    DebugLog2.debug("VideoView", "Error clearing display in setRenderView: " + e.getMessage());
                }
            }

            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(renderCallback);
            this.renderView = null;
            removeView(renderUIView);
        }

        if (renderView == null)
            return;

        // The new view gets aspect, size and sample ratio before it is added, so its first layout
        // uses them; nonpositive sizes are skipped.
        this.renderView = renderView;
        renderView.setAspectRatio(aspectRatio);
        if (videoWidth > 0 && videoHeight > 0)
            renderView.setVideoSize(videoWidth, videoHeight);
        if (sarNum > 0 && sarDen > 0)
            renderView.setSarSize(sarNum, sarDen);

        View renderUIView = this.renderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);
        // The screen stays on for as long as a render view is attached.
        renderUIView.setKeepScreenOn(true);

        this.renderView.addRenderCallback(renderCallback);
        // Callbacks are registered only after the view is in the hierarchy and this.renderView
        // already points to it, so the holder check in renderCallback accepts its events.
        this.renderView.setVideoRotation(rotation);
    }


    /**
     * Completion needs no action here.
     */
    private static void onCompletion(VideoPlayer mp) {
    }

    /**
     * Percent updates are dropped while the indicator is hidden.
     */
    private void onBufferingUpdate(VideoPlayer mp, int percent) {
        if (bufferingIndicator != null && bufferingIndicator.isShowing()) {
            bufferingIndicator.setProgress(percent);
        }
    }

    /**
     * Returns true for every code, handled or not.
     */
    private boolean onInfo(VideoPlayer mp, int what, int extra) {
        switch (what) {
            case MEDIA_INFO_BUFFERING_START://video player buffering
                // Not a "buffering while playing" event because we pause it on
                // this event
                mp.pause();
                interrupted = true;
                if (bufferingIndicator != null)
                    bufferingIndicator.show();

                if (mediaController != null)
                    mediaController.setShowPauseIcon(false);
                break;
            case MEDIA_INFO_BUFFERING_END:
                if (bufferingIndicator != null)
                    bufferingIndicator.hide();

                if (mediaController != null)
                    mediaController.setShowPauseIcon(true);
                // Playback restarts only if the view is not backgrounded and the player reports
                // paused or playing; that branch also assumes mediaController is set.
                if (!stopped && (mp.isPaused() || mp.isPlaying())) {
                    mp.start();
                    mediaController.hideController();
                }
                break;
        }
        return true;
    }

    private void onSeekComplete(VideoPlayer mp) {
        DebugLog2.verbose("HH", "OnSeekCompleteListener");
        mediaController.hideController();
    }

    /**
     * Requires a render view; the stored rotation, not the argument, is applied and returned.
     */
    public int rotate(int rotation) {
        rotation = computeRotation(rotation);
        renderView.setVideoRotation(this.rotation);
        setVideoLayout(UserSettings.getInstance().getAspectRatio());
        return this.rotation;
    }

    /**
     * Changes nothing unless hardware rendering is on and the value differs from the current one.
     * Right angles are taken as they are, and any other value steps 90 degrees. For example, from
     * 270 a request of 45 gives 360, which wraps to 0.
     */
    public int computeRotation(int rotation) {
        if (hardwareRender && rotation != this.rotation) {
            if (rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270)
                this.rotation = rotation;
            else
                this.rotation += 90;

            if (this.rotation >= 360)
                this.rotation = this.rotation % 360;

            rotation = this.rotation;
        }
        return rotation;
    }

    /**
     * Runs on messageHandler, which receives the messages posted by progressListener and
     * resumeFromBackground.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                // MSG_PROGRESS carries the progress in arg1; MSG_SPEED the speed in arg1 and the
                // progress in arg2.
                if (bufferingIndicator.isShowing())
                    bufferingIndicator.setProgress(msg.arg1);

                if (downloadListener != null)
                    downloadListener.onProgress(msg.arg1);
                break;
            case MSG_SPEED:
                // The speed is written even while the indicator is hidden, so it is current when
                // the indicator appears.
                bufferingIndicator.setSpeed(msg.arg1);

                if (downloadListener != null)
                    downloadListener.onSpeed(msg.arg1, msg.arg2);
                break;

            // Posted one second after a resume, so the player restarts only once the restored
            // render view has had time to get a surface.
            case MSG_VIEW_READY:
                if (mediaPlayer != null && (mediaPlayer.isPaused() || mediaPlayer.isPlaying()))
                    mediaPlayer.start();
                break;
        }
    }

    /**
     * Does nothing when the current player is already an ExoVideoPlayer; otherwise it stops the
     * old player and replaces it with one, rebinding the current surface and controller.
     */
    public void resetPlayer() {
        if (mediaPlayer instanceof ExoVideoPlayer)
            return;

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
        }
        mediaPlayer = new ExoVideoPlayer(context);
        mediaPlayer.setOnPreparedListener(preparedListener);

        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnSeekCompleteListener(seekListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnDownloadListener(progressListener);
        bindSurfaceHolder(mediaPlayer, renderHolder);
        if (mediaController != null) {
            mediaController.setMediaPlayer(mediaPlayer);
        }
    }

    /**
     * Skipped in the layout editor, where it would otherwise create a real player.
     */
    void init() {
        if (isInEditMode()) {
            return;
        }

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        this.messageHandler = new WeakHandler<>(this);

        videoWidth = 0;
        videoHeight = 0;
        // hardwareRender is still false before attachment, and RENDER_NONE leaves no render view
        // until setRenderOn is called.
        setRender(RENDER_NONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        MediaUtil.setViewsNotFocusable(this);
        requestFocus();

        // Any nonzero player setting selects BoxVideoPlayer (the hardware player); zero selects ExoVideoPlayer.
        if (UserSettings.getInstance().getVideoPlayer() != 0) {
            mediaPlayer = new BoxVideoPlayer(context);

        } else {
            mediaPlayer = new ExoVideoPlayer(context);
        }
        mediaPlayer.setOnPreparedListener(preparedListener);

        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnSeekCompleteListener(seekListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnDownloadListener(progressListener);

        // Volume keys then adjust the music stream while this activity is in front.
        if (context instanceof Activity)
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Computed on each attach, because isHardwareAccelerated only reflects the window once the
        // view is attached; it also requires a nonzero player setting and a positive device check.
        hardwareRender = UserSettings.getInstance().getVideoPlayer() != 0 && DeviceChecker.isXiaomiSunDevice() && isHardwareAccelerated();
        hardwareActive = hardwareRender;
    }

    public void setMediaController(VideoMediaController controller) {
        mediaController = controller;
        // The controller anchors to the parent when there is one, so it can span more than the
        // video area.
        View anchorView = this.getParent() instanceof View ?
                (View) this.getParent() : this;
        mediaController.setAnchorView(anchorView);
        mediaController.setMediaPlayer(getMediaPlayer());
    }

    /**
     * Stores the layout setting and applies the matching aspect ratio mode to the render view.
     *
     * @param aspectRatio the video layout setting
     */
    public void setVideoLayout(int aspectRatio) {
        UserSettings.getInstance().setAspectRatio(aspectRatio);
        if (renderView == null)
            return;

        // Maps the setting to a render view mode: 0 stays 0, 2 stays 2, 3 becomes 5, 4 stays 4,
        // and any other value, such as 1, becomes 3. The setting is saved even when no render view
        // exists.
        switch (aspectRatio) {
            case 0:
                renderView.setAspectRatio(0);
                break;
            case 2:
                renderView.setAspectRatio(2);
                break;
            case 3:
                renderView.setAspectRatio(5);
                break;
            case 4:
                renderView.setAspectRatio(4);
                break;
            default:
                renderView.setAspectRatio(3);
                break;
        }
    }

    public VideoPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isHardwarePlayer() {
        return mediaPlayer instanceof BoxVideoPlayer;
    }

    /**
     * Only a playing player is paused; its render type is recorded and the render view removed,
     * and interrupted marks it for resumeFromBackground.
     */
    public void pauseForBackground() {
        stopped = true;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            savedRenderType = renderView == null ? RENDER_NONE : renderView.getRenderViewType();
            setRender(RENDER_NONE);
            interrupted = true;
        }
    }

    public void resumeFromBackground() {
        stopped = false;
        if (interrupted) {
            interrupted = false;
            setRender(savedRenderType);

            // With player setting 1, seeking to the current position resumes output; any other
            // setting restarts through a delayed MSG_VIEW_READY.
            if (UserSettings.getInstance().getVideoPlayer() == 1) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
            } else {
                messageHandler.sendEmptyMessageDelayed(MSG_VIEW_READY, 1000L);
            }
        }
    }

    /**
     * Called on surface destruction; it drops the holder, hides the controller and detaches the
     * display so the player does not draw to a dead surface.
     */
    public void clearSurface() {
        renderHolder = null;
        if (mediaController != null) {
            mediaController.hideController();
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(null);
            } catch (Exception e) {
                DebugLog2.debug("VideoView", "Error setting display to null: " + e.getMessage());
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBufferingView(View view) {
        bufferingIndicator = new BufferingIndicator(view);
    }


    /**
     * Register a callback to be invoked when the download progress changed.
     *
     * @param l The callback that will be run
     */
    public void setOnDownloadListener(DownloadListener l) {
        downloadListener = l;
    }


    /**
     * Wraps a buffering layout that must contain the progress, speed and duration-loading views
     * looked up in its constructor.
     */
    class BufferingIndicator {
        private View rootView;

        private TextView progressText, speedText;

        private DurationLoading durationLoading;

        private String speedTitle;

        BufferingIndicator(View root) {
            rootView = root;
            rootView.setVisibility(View.GONE);
            progressText = rootView.findViewById(R.id.tv_buffering_progress);
            speedText = rootView.findViewById(R.id.tv_buffering_speed);
            durationLoading = rootView.findViewById(R.id.duration_loading);
            speedTitle = context.getString(R.string.video_play_buffering_speed_title);
            reset();
        }

        void hide() {
            rootView.setVisibility(View.GONE);
            // Hiding also resets the progress text to 0, so the next show starts from zero.
            durationLoading.toggleLoading(true);
            progressText.setText("0");
        }

        void reset() {
            progressText.setText("0");
            speedText.setText("");
        }

        void show() {
            rootView.setVisibility(View.VISIBLE);
            durationLoading.toggleLoading(false);
        }

        boolean isShowing() {
            return rootView != null && rootView.getVisibility() == View.VISIBLE;
        }

        void setProgress(int progress) {
            progressText.setText(Integer.toString(progress));
        }

        void setSpeed(int speed) {
            speedText.setText(speedTitle + MediaUtil.formatSpeed(speed));
        }
    }

    /**
     * Turning it on requests a surface view, which setRender downgrades to a texture view when
     * hardware rendering is off.
     */
    public void setRenderOn(boolean on) {
        setRender(on ? RENDER_SURFACEVIEW : RENDER_NONE);
    }

    /**
     * Needs an activity, taken from an Activity context in init or given through setActivity.
     */
    @Override
    public boolean isActive() {
        return !activity.isFinishing();
    }
}
