/*
 * Gathers what every engine-backed player shares: the play list, one PlayerListener, the per-event
 * listener fields, the state code, the timing fields and a main-thread Handler. Subclasses
 * implement the engine calls and keep state current, while the shared methods here only read it. A
 * prepared listener is wrapped as it is set, so that a delay set by setStartDelay applies once, to
 * the next prepare. PlayCallback methods do nothing while no PlayerListener is set, so a subclass
 * may call them at any time.
 */
package player;

import playback.DownloadListener;
import playback.PlayList;
import playback.PlayerListener;
import playback.VideoItem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Base of the video players (ExoVideoPlayer, BoxVideoPlayer): keeps the listeners, the play list
 * and the playback state; a subclass drives its own engine and reports through playCallback and
 * the listener fields.
 * <p>
 * State codes: -1 error, 0 idle or stopped, 1 preparing, 2 prepared, 3 playing, 4 paused.
 */
public abstract class VideoPlayer {

    public interface PreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface VideoSizeListener {
        void onVideoSizeChanged(VideoPlayer player, int width, int height);
    }

    public interface CompletionListener {
        void onCompletion(VideoPlayer player);
    }

    public interface BufferingListener {
        void onBufferingUpdate(VideoPlayer player, int percent);
    }

    public interface InfoListener {
        boolean onInfo(VideoPlayer player, int what, int extra);
    }

    public interface SeekCompleteListener {
        void onSeekComplete(VideoPlayer player);
    }

    public interface ErrorListener {
        boolean onError(VideoPlayer player, int what, int extra);
    }

    public interface DataSizeListener {
        void onDataSize(int bytes);
    }

    public interface MediaEventListener {
        boolean onEvent(VideoPlayer player, int what, int extra);
    }

    protected final Context context;
    /**
     * Starts at 0 (idle) and nothing here changes it, so isInPlaybackState and isPreparing read
     * whatever code the subclass has set.
     */
    protected int state = 0;
    protected Object display;
    protected VideoItem dataSource;
    protected boolean completed;
    protected long duration = -1;
    protected int seekPosition;
    protected int startPosition;
    protected int pendingSeek = -1;
    protected long pauseTime;
    protected int errorCode;
    protected boolean sourceChanged, positionReset, freshPlay;
    protected boolean buffering, loading, opening;

    protected PreparedListener onPreparedListener;
    protected VideoSizeListener onVideoSizeChangedListener;
    protected CompletionListener onCompletionListener;
    protected BufferingListener onBufferingUpdateListener;
    protected InfoListener onInfoListener;
    protected SeekCompleteListener onSeekCompleteListener;
    protected ErrorListener onErrorListener;
    protected DownloadListener onDownloadListener;
    protected DataSizeListener onDataSizeListener;
    protected MediaEventListener onMediaEventListener;

    private PlayerListener playerListener;
    private PlayList playList;
    private long startDelay;
    /**
     * Bound to the main looper, so a delayed prepared callback runs on the main thread whichever
     * thread prepared the engine.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Turns the engine's reports into PlayerListener calls.
     */
    protected final PlayCallback playCallback = new PlayCallback();

    protected VideoPlayer(Context context) {
        this.context = context;
    }

    public abstract void setDataSource(VideoItem item);

    /**
     * Starts loading item from position (ms; negative keeps the default start).
     */
    public abstract void play(VideoItem item, int position);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void seekTo(int position);

    public abstract void setSpeed(float speed);

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setSurface(Surface surface);

    /**
     * The engine, or null while none exists.
     */
    protected abstract Object getPlayer();

    /**
     * Makes item the player's source; the listener's onOpen then fetches its address and calls
     * play().
     */
    public void open(VideoItem item) {
        setDataSource(item);
    }

    public void setStartPosition(long position) {
        // Narrowed to int, so positions above Integer.MAX_VALUE ms (about 24.8 days) wrap; for
        // example, 2147483648L becomes -2147483648.
        startPosition = (int) position;
    }

    /**
     * Holds back the next start after preparing by delay ms.
     */
    public void setStartDelay(long delay) {
        // Only the wrapped prepared listener reads and clears this, so it has no effect without
        // setOnPreparedListener and applies to a single prepare.
        startDelay = delay;
    }

    public int getBufferedPercentage() {
        // Returns 0 unless a subclass overrides it.
        return 0;
    }

    protected boolean isInPlaybackState() {
        // True only when an engine is present and the state is outside -1, 0 and 1, that is
        // prepared (2), playing (3) or paused (4).
        return getPlayer() != null && state != -1 && state != 0 && state != 1;
    }

    public boolean isPreparing() {
        return state == 1;
    }

    public boolean isPrepared() {
        return isInPlaybackState();
    }

    /**
     * A paused player keeps its controller on screen.
     */
    public boolean shouldKeepController() {
        return isPaused();
    }

    public void setPlayList(PlayList playList) {
        this.playList = playList;
    }

    public PlayList getPlaylist() {
        return playList;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void removePlayerListener(PlayerListener listener) {
        // Clears only when the same instance is given, so a caller removing an old listener cannot
        // drop a listener set later by someone else.
        if (playerListener == listener) {
            playerListener = null;
        }
    }

    public void setOnPreparedListener(PreparedListener l) {
        // A null listener clears the field; otherwise the caller's listener is wrapped, so
        // subclasses always call the wrapper.
        onPreparedListener = l == null ? null : player -> {
            long delay = startDelay;
            // Cleared before the call so that only this prepare is delayed; for example,
            // setStartDelay(500) delays the next prepared callback by 500 ms, and any later one
            // runs at once.
            startDelay = 0;
            if (delay > 0) {
                handler.postDelayed(() -> {
                    // The engine may have been released during the delay, and in that case the
                    // callback is skipped.
                    if (getPlayer() != null) {
                        l.onPrepared(player);
                    }
                }, delay);
            } else {
                // With no delay, the listener runs at once on the thread that reported
                // preparation.
                l.onPrepared(player);
            }
        };
    }

    public void setOnVideoSizeChangedListener(VideoSizeListener l) {
        onVideoSizeChangedListener = l;
    }

    public void setOnCompletionListener(CompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(BufferingListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnInfoListener(InfoListener l) {
        onInfoListener = l;
    }

    public void setOnSeekCompleteListener(SeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnErrorListener(ErrorListener l) {
        onErrorListener = l;
    }

    public void setOnDownloadListener(DownloadListener l) {
        onDownloadListener = l;
    }

    protected class PlayCallback {
        public void onDataSourceSet(VideoItem item) {
            // Each forward is skipped while no PlayerListener is set, so the engine's reports are
            // dropped rather than queued.
            if (playerListener != null) playerListener.onOpen(item);
        }

        public void onPrepared() {
            if (playerListener != null) playerListener.onPrepare();
        }

        public void onStart() {
            if (playerListener != null) playerListener.onPlaying();
        }

        public void onPause() {
            if (playerListener != null) playerListener.onPaused();
        }

        public void onSeekComplete(int position) {
            // A finished seek reaches the listener as a progress report carrying the new position.
            if (playerListener != null) playerListener.onProgress(position);
        }

        public void onStop(VideoItem item, long position) {
            if (playerListener != null) playerListener.onStop(item, position);
        }

        public void onCompletion(VideoItem item) {
            if (playerListener != null) playerListener.onCompletion(item);
        }

        public void onError(int what, int extra) {
            // Calls onError(what, extra) directly, not the three-argument form that PlayerListener
            // implements for ErrorListener.
            if (playerListener != null) playerListener.onError(what, extra);
        }
    }
}
