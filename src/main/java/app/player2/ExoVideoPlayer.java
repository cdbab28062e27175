/*
 * Plays HLS streams through a Media3 ExoPlayer behind the VideoPlayer base class. setDataSource()
 * builds the player lazily, play() loads a stream with the app's cookie and user agent, and a
 * Player.Listener turns Media3 state changes, errors, size changes and the first rendered frame
 * into the base class's state fields and listener callbacks. start(), pause() and stop() move the
 * shared state field, and stop() releases the player, so a later play needs setDataSource() again.
 * With hardware decoding on, a main-thread handler checks two seconds after each play whether a
 * frame was drawn, and logs if none was.
 */
package app.player2;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.media3.exoplayer.hls.HlsMediaSource;

import com.melverel.box.video.play.VideoPlayActivity;

import app.settings.UserSettings;
import app.http.HttpClient;
import playback.VideoItem;
import player.VideoPlayer;
import app.trace.UrlTracker;
import device.AppConfig;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.HashMap;


public class ExoVideoPlayer extends VideoPlayer {

    private ExoPlayer mediaPlayer;

    /**
     * Read once from the user settings in the constructor; a changed setting applies only to
     * players created afterwards.
     */
    private boolean hardwareDecodeEnabled = false;

    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Subtracted from every position getCurrentPosition reports; reset to 0 whenever the player
     * becomes ready.
     */
    private int seekBaseOffset = 0;
    /**
     * -1 means inactive; while non-negative, getCurrentPosition counts it down once per call.
     */
    private int seekCountdown = -1;

    public ExoVideoPlayer(Context context) {
        super(context);
        hardwareDecodeEnabled = UserSettings.getInstance().isVideoDecodeHard();
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public void setDataSource(VideoItem item) {
        // Builds the player on first use; play() returns early until this has run, and again after
        // stop() has released it.
        initPlayer();
        dataSource = item;
        playCallback.onDataSourceSet(item);
    }

    @Override
    public void seekTo(int seekTime) {
        // Outside a playback state the target is only remembered, and getCurrentPosition reports
        // it until playback starts.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(seekTime);
        }
        seekPosition = seekTime;
    }

    @TargetApi(VERSION_CODES.JELLY_BEAN)
    void initPlayer() {
        // Runs only while no player exists, so repeated setDataSource calls reuse one instance and
        // its listener.
        if (mediaPlayer == null) {
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    25_000,   // Min buffer
                    90_000,   // Max buffer
                    2_500,    // Buffer for playback
                    5_000     // Buffer after rebuffer
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

            DefaultRenderersFactory trackSelector = new DefaultRenderersFactory(context);

            // Configure decoding based on the user setting
            if (hardwareDecodeEnabled) {
                // Hardware decoding mode
                trackSelector
                        .setExtensionRendererMode(0)
                        .setEnableDecoderFallback(true)
                        .setAllowedVideoJoiningTimeMs(5_000);

                // Extension renderers are off (mode 0), decoder fallback lets Media3 try the next
                // decoder when one fails to start, and scaling mode 1 scales the video to fit the
                // surface.
                mediaPlayer = new ExoPlayer.Builder(context)
                        .setRenderersFactory(trackSelector)
                        .setLoadControl(loadControl)
                        .setVideoScalingMode(1)
                        .build();
            } else {
                // This branch keeps the builder's default renderers and scaling; no decoder choice
                // is forced here.
                mediaPlayer = new ExoPlayer.Builder(context)
                        .setLoadControl(loadControl)
                        .build();
            }

            // Usage 1 and content type 3 are Media3's media usage and movie content; passing true
            // lets the player handle audio focus.
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(1).setContentType(3).build();
            mediaPlayer.setAudioAttributes(audioAttributes, true);
            mediaPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // Media3 states 3 and 4 are READY and ENDED; idle and buffering changes fall
                    // through with no action.
                    if (playbackState != 3) {
                        if (playbackState == 4) {
                            // End of stream marks completion and cancels the pending black-screen
                            // check before both listeners are told.
                            completed = true;
                            clearCallbacks();
                            if (onCompletionListener != null) {
                                onCompletionListener.onCompletion(ExoVideoPlayer.this);
                            }
                            if (playCallback != null) {
                                playCallback.onCompletion(dataSource);
                            }
                        }
                    } else {
                        // Runs on each entry into READY, including after a seek or rebuffer, so
                        // state returns to 2, the offset clears and both prepared callbacks fire
                        // each time.
                        state = 2;
                        seekBaseOffset = 0;
                        duration = (int) mediaPlayer.getDuration();
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(ExoVideoPlayer.this);
                        }
                        if (playCallback != null) {
                            playCallback.onPrepared();
                        }
                    }
                }

                @Override
                public void onRenderedFirstFrame() {
                    // Tells the pending black-screen check that a frame was drawn, and
                    // clearCallbacks drops that check.
                    firstFrameShown = true;
                    clearCallbacks();
                    Log.d("DecoderMonitor", "Bug #4449: \u89c6\u9891\u9996\u5e27\u6e32\u67d3\u6210\u529f");
                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                    videoWidth = videoSize.width;
                    videoHeight = videoSize.height;
                    // Either side at 4K size is enough, e.g. 3840x1600 or 2880x2160 both count.
                    is4K = videoSize.width >= 3840 || videoSize.height >= 2160;
                    if (is4K) {
                        Log.d("DecoderMonitor",
                                "Bug #4449: \u68c0\u6d4b\u52304K\u89c6\u9891 (" + videoSize.width + "x" + videoSize.height + ")");
                        // The codec list is probed only for 4K with hardware decoding on, and the
                        // result only adds a log line.
                        if (hardwareDecodeEnabled && !canDecodeSize(videoSize.width, videoSize.height)) {
                            Log.w("DecoderMonitor",
                                    "Bug #4449: \u8bbe\u5907\u53ef\u80fd\u4e0d\u652f\u6301 " + videoSize.width + "x" + videoSize.height
                                    + " \u786c\u89e3\u7801\uff0c\u5982\u9047\u9ed1\u5c4f\u8bf7\u5207\u6362\u8f6f\u89e3\u7801");
                        }
                    }
                    if (onVideoSizeChangedListener != null) {
                        onVideoSizeChangedListener.onVideoSizeChanged(ExoVideoPlayer.this, videoSize.width, videoSize.height);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    // Stored before the callbacks run so listeners can read it; code 4001,
                    // Media3's decoder initialisation failure, only adds log lines.
                    errorCode = error.errorCode;
                    clearCallbacks();
                    if (error.errorCode == 4001) {
                        Log.e("DecoderMonitor",
                                "Bug #4449: \u89e3\u7801\u5668\u521d\u59cb\u5316\u5931\u8d25\uff0c\u5c1d\u8bd5\u56de\u9000\u5230\u8f6f\u89e3\u7801");
                        if (is4K && hardwareDecodeEnabled) {
                            Log.w("DecoderMonitor",
                                    "Bug #4449: 4K\u89c6\u9891\u786c\u89e3\u7801\u5931\u8d25\uff0c\u5efa\u8bae\u4f7f\u7528\u8f6f\u89e3\u7801");
                        }
                    }
                    if (playCallback != null) {
                        playCallback.onError(error.errorCode, 0);
                    }
                    if (onErrorListener != null) {
                        onErrorListener.onError(ExoVideoPlayer.this, error.errorCode, 0);
                    }
                }
            });
            // A surface set before the player existed is attached now.
            if (display != null) {
                attachSurface();
            }
        }
    }

    @Override
    public void setStartPosition(long position) {
        super.setStartPosition(position);
    }

    @Override
    public void play(VideoItem item, int position) {
        try {
            // Requires setDataSource() first; after stop() the player is null and this returns
            // silently.
            if (dataSource == null || mediaPlayer == null) {
                return;
            }
            String uri = item.getUrl();
            this.startPosition = position;

            UrlTracker.track(uri);

            this.state = 0;
            this.completed = false;
            this.sourceChanged = true;
            this.positionReset = true;
            this.freshPlay = true;

            // Clears the previous stream and the per-stream fields before the new source is set.
            resetPlayer();

            HashMap<String, String> headers = new HashMap<>();
            // Sent on every playlist and segment request through the data source's default request
            // properties.
            headers.put("Cookie", HttpClient.currentCookie());
            headers.put("User-Agent", HttpClient.userAgent);

            Uri videoUri = Uri.parse(uri);
            // With the test server on, the stream is asked of it too, as HttpClient does it.
            String testServer = System.getProperty("box.server");
            // Example: with the test server set, a stream with path /v/a.m3u8 and query k=1
            // becomes testServer + "/v/a.m3u8?k=1", and X-Box-Host carries the original host.
            if (AppConfig.useTestServer && !TextUtils.isEmpty(testServer)) {
                headers.put("X-Box-Host", videoUri.getHost());
                videoUri = Uri.parse(testServer + videoUri.getEncodedPath()
                        + (videoUri.getEncodedQuery() == null ? "" : "?" + videoUri.getEncodedQuery()));
            }

            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setDefaultRequestProperties(headers);

            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(videoUri)
                    .build();

            // Every item is treated as HLS; chunkless preparation lets the player prepare from the
            // playlist without first fetching media segments.
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(mediaItem);

            mediaPlayer.setMediaSource(mediaSource);
            attachSurface();
            // state stays 1 while preparing; the listener moves it to 2 on READY.
            state = 1;
            mediaPlayer.prepare();

            // A negative position skips the seek, while 0 seeks explicitly to the start.
            if (position >= 0) {
                mediaPlayer.seekTo(position);
            }

            // Does nothing when hardware decoding is off.
            scheduleBlackScreenCheck();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the source sets state -1 and reports code 2000 with extra
            // 0.
            state = -1;
            if (onErrorListener != null) {
                onErrorListener.onError(this, 2000, 0);
            }
        }
        // Runs on both paths, so the next start() is never treated as resuming after a long pause.
        pauseTime = 0;
    }

    public void onStopped() {
    }

    @Override
    public void setSpeed(float speed) {
        // stop() released the player (after an error, say): the next prepare applies the saved speed
        if (mediaPlayer != null) mediaPlayer.setPlaybackSpeed(speed);
    }

    @Override
    public boolean isPaused() {
        return state == 4;
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            pauseTime = System.currentTimeMillis();
            mediaPlayer.pause();
            // pauseTime is recorded whenever the player is in a playback state, but only state 3
            // moves to 4 and fires onPause, so repeated pauses notify once.
            if (state == 3) {
                state = 4;
                playCallback.onPause();
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        display = surfaceHolder;
        attachSurface();
    }

    @Override
    public void setSurface(Surface surface) {
        display = surface;
        attachSurface();
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            // Resumes if never paused or paused for up to 300 000 ms; after 301 000 ms inside
            // VideoPlayActivity it stays paused and posts PlayerReleaseEvent instead. In other
            // contexts a long pause makes this call do nothing, but pauseTime is cleared so the
            // next start() plays.
            if (pauseTime <= 0 || System.currentTimeMillis() - pauseTime <= 60 * 5 * 1000) {
                mediaPlayer.play();
                // Only the move into state 3 fires onStart, so starting an already playing player
                // does not notify again.
                if (state != 3) {
                    state = 3;
                    playCallback.onStart();
                }
            } else if (context instanceof VideoPlayActivity) {
                mediaPlayer.pause();
                PlayerReleaseEvent.post();
            }
            pauseTime = 0;
        }
    }

    @Override
    public void stop() {
        // Never changed, so a completed video reports position 0 to onStop.
        long position = 0;

        pauseTime = 0;

        clearCallbacks();

        if (mediaPlayer != null) {
            if (isInPlaybackState()) {
                long dur = mediaPlayer.getDuration();
                long current = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();

                if (state != 0) {
                    state = 0;
                }

                if (playCallback != null) {
                    // Example: stopped at 42 000 of 60 000 ms reports 42 000; if current is not
                    // below the duration, which includes an unknown negative duration, it reports
                    // 0.
                    playCallback.onStop(dataSource, completed ? position : (((current < dur)) ? current : 0));
                }
            }
            // Released whether or not it was in a playback state; later use needs setDataSource()
            // to build a new player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        onStopped();
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            int value = (int) mediaPlayer.getCurrentPosition();

            if (seekCountdown >= 0) {
                // When the countdown reaches 0 with playback before startPosition, the offset is
                // dropped; until then value 3 000 with offset 1 000 reports 2 000.
                if (seekCountdown == 0 && value < startPosition) {
                    seekBaseOffset = 0;
                }

                seekCountdown--;
            }

            return value - seekBaseOffset;
        } else {
            // Outside a playback state this returns the last seekTo target.
            return seekPosition;
        }
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            // Cached after the first read or the READY callback; a call outside a playback state
            // resets it to -1 and returns 0.
            if (duration < 0) {
                duration = (int) mediaPlayer.getDuration();
            }
            return (int) duration;
        } else {
            duration = -1;
            return 0;
        }
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    protected Object getPlayer() {
        return mediaPlayer;
    }

    // Checks whether a hardware decoder supports the given resolution
    @TargetApi(VERSION_CODES.LOLLIPOP)
    private boolean canDecodeSize(int width, int height) {
        try {
            // Walks every codec on the device, skipping encoders and any whose lowercased name
            // marks it as software.
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();

            // HEVC and AVC decoders
            String[] mimeTypes = {MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.MIMETYPE_VIDEO_AVC};

            for (MediaCodecInfo codecInfo : codecInfos) {
                if (!codecInfo.isEncoder()) {
                    String codecName = codecInfo.getName().toLowerCase();
                    // Skip software decoders
                    if (codecName.contains("google") || codecName.contains("ffmpeg") ||
                            codecName.contains("sw") || codecName.contains("soft")) {
                        continue;
                    }

                    // Returns true at the first remaining decoder that supports the size for HEVC
                    // or AVC.
                    for (String mimeType : mimeTypes) {
                        try {
                            MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mimeType);
                            if (caps != null && caps.getVideoCapabilities() != null) {
                                MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
                                if (videoCaps.isSizeSupported(width, height)) {
                                    Log.d("DecoderMonitor", "Bug #4449: \u627e\u5230\u652f\u6301 " + width + "x" + height + " \u7684\u786c\u4ef6\u89e3\u7801\u5668: " + codecInfo.getName());
                                    return true;
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            // MIME type not supported by this codec
                        }
                    }
                }
            }

            Log.w("DecoderMonitor", "Bug #4449: \u672a\u627e\u5230\u652f\u6301 " + width + "x" + height + " \u7684\u786c\u4ef6\u89e3\u7801\u5668");
            return false;

        } catch (Exception e) {
            // Any other failure while querying codecs counts as unsupported.
            Log.e("DecoderMonitor", "Bug #4449: \u68c0\u6d4b\u89e3\u7801\u5668\u80fd\u529b\u65f6\u51fa\u9519", e);
            return false;
        }
    }

    /**
     * Does nothing before the player exists; otherwise it stops, empties the playlist, rewinds,
     * resets speed to 1.0 and holds playback until start().
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.clearMediaItems();
            mediaPlayer.seekTo(0);
            mediaPlayer.setPlaybackSpeed(1.0f);
            mediaPlayer.setPlayWhenReady(false);
            
            state = 0;
            completed = false;
            startPosition = 0;
            pauseTime = 0;
            is4K = false;
            firstFrameShown = false;
            
            // Clear all pending callbacks
            clearCallbacks();
        }
    }

    private boolean is4K = false;
    private boolean firstFrameShown = false;
    private Runnable blackScreenCheck;
    private android.os.Handler mainHandler;

    {
        // The instance initialiser creates the handler before any constructor body runs, and its
        // callbacks run on the main thread.
        mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    }
    
    private void clearCallbacks() {
        if (mainHandler != null) {
            // A null token removes every runnable and message on this private handler, so any
            // pending black-screen check is cancelled.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (blackScreenCheck != null) {
            blackScreenCheck = null;
        }
    }

    // Logs a warning if hardware-decoded playback has rendered no frame after 2 seconds
    private void scheduleBlackScreenCheck() {
        // Only check if using hardware decoding
        if (!hardwareDecodeEnabled) {
            return;
        }

        // Reset first so a frame from the previous stream does not count for this one.
        firstFrameShown = false;

        // Clear any existing check
        clearCallbacks();
        
        // Schedule new check
        blackScreenCheck = new Runnable() {
            @Override
            public void run() {
                // Logs only if, two seconds later, the player is READY (3) and playing yet no
                // frame was drawn; paused or buffering playback is left alone.
                if (!firstFrameShown && mediaPlayer != null && 
                    mediaPlayer.getPlaybackState() == 3 &&
                    mediaPlayer.isPlaying()) {
                    Log.w("DecoderMonitor", "Bug #4449: \u68c0\u6d4b\u5230\u53ef\u80fd\u7684\u9ed1\u5c4f\u95ee\u9898 - \u89c6\u9891\u6b63\u5728\u64ad\u653e\u4f46\u753b\u9762\u672a\u6e32\u67d3");
                    Log.w("DecoderMonitor", "Bug #4449: \u89c6\u9891\u5c3a\u5bf8 " + videoWidth + "x" + videoHeight + ", \u786c\u89e3\u7801\u6a21\u5f0f=" + hardwareDecodeEnabled + ", 4K\u89c6\u9891=" + is4K);
                    Log.w("DecoderMonitor", "Bug #4449: \u5efa\u8bae\uff1a\u5982\u679c\u9047\u52304K\u89c6\u9891\u9ed1\u5c4f\u95ee\u9898\uff0c\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u5207\u6362\u4e3a\u8f6f\u89e3\u7801\u6a21\u5f0f");
                }
            }
        };
        
        // clearCallbacks, called on the first frame, an error, completion, stop or reset, cancels
        // this before it runs.
        mainHandler.postDelayed(blackScreenCheck, 2000);
    }

    private void attachSurface() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            // display holds whichever the caller set last, a SurfaceHolder or a Surface; anything
            // else, null included, detaches video output, and exceptions from the player are
            // ignored.
            if (display instanceof SurfaceHolder) {
                mediaPlayer.setVideoSurfaceHolder((SurfaceHolder) display);
            } else if (display instanceof Surface) {
                mediaPlayer.setVideoSurface((Surface) display);
            } else {
                mediaPlayer.clearVideoSurface();
            }
        } catch (Exception ignored) {
        }
    }
}
