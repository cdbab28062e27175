/*
 * Adapts a NativePlayer to the VideoPlayer base class, creating the native player lazily and
 * routing its callbacks to the base class listeners and playCallback. play discards any existing
 * native player, builds a fresh one, opens the item's URL with cookie and user-agent headers and
 * prepares it. onPrepared then applies a seek requested before preparation and mutes audio for the
 * first few position polls. The state field goes 0 then 1 while preparing, 2 once prepared, 3 when
 * started and 4 when paused, and is -1 after a failed open. stop reports a resume position, then
 * resets and releases the native player and clears the field, so the next call recreates it.
 */
package com.melverel.box.video.play;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;

import app.player2.PlayerReleaseEvent;
import app.http.HttpClient;
import playback.VideoItem;
import nativeplayer.NativePlayer;
import player.VideoPlayer;
import app.settings.UserSettings;

public class BoxVideoPlayer extends VideoPlayer {
    /**
     * Null until ensurePlayer runs and again after stop; play always replaces it through
     * releasePlayer.
     */
    private NativePlayer player;

    /**
     * Read once from user settings in the constructor and passed to each NativePlayer that
     * ensurePlayer creates, so a later settings change does not affect this instance.
     */
    private boolean hardwareDecode = true;
    // number of position polls after prepare during which the volume stays muted
    private int warmupCounter = -1;

    protected BoxVideoPlayer(Context context) {
        super(context);
        hardwareDecode = UserSettings.getInstance().isVideoDecodeHard();
    }


    /**
     * Registered as the native prepared callback. It mutes and arms the warmup counter before
     * notifying listeners and caches the duration. pendingSeek is applied only when it is at least
     * 0, and is reset to -1 so a later prepare does not seek again.
     */
    private void onPrepared(NativePlayer player) {
        warmupCounter = 3;
        player.setVolume(0.0f, 0.0f);
        this.state = 2;
        duration = this.player.getDuration();
        if (pendingSeek >= 0) {
            seekPosition = pendingSeek;
            this.player.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (playCallback != null) {
            playCallback.onPrepared();
        }
    }

    private void onVideoSizeChanged(NativePlayer player, int videoWidth, int videoHeight) {
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight);
        }
    }

    /**
     * Marks the item completed so that stop reports a resume position of 0, then notifies both
     * listeners with the current data source.
     */
    private void onCompletion(NativePlayer player) {
        completed = true;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
        if (playCallback != null) {
            playCallback.onCompletion(dataSource);
        }
    }

    /**
     * Registered in ensurePlayer as the native error listener. It reports to playCallback first,
     * then returns the error listener's result, or true when none is set.
     */
    private boolean onInfo(NativePlayer player, int what, int info) {
        if (playCallback != null) {
            playCallback.onError(what, info);
        }
        if (onErrorListener != null) {
            return onErrorListener.onError(this, what, info);
        }
        return true;
    }

    private void onBufferingUpdate(NativePlayer player, int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    /**
     * Code 901 forwards a data size and 801 clears the buffering and loading flags. Every code,
     * those two included, is then passed to the media event listener, whose result is returned, or
     * true when none is set.
     */
    private boolean onMediaEvent(NativePlayer player, int av, int d) {
        switch (av) {
            case 901:
                // reported data size is in KB
                if (onDataSizeListener != null) {
                    // For example, a reported 3 becomes 3072.
                    onDataSizeListener.onDataSize(d * 1024);
                }
                break;
            case 801:
                buffering = false;
                loading = false;
                break;
        }
        if (onMediaEventListener != null) {
            return onMediaEventListener.onEvent(this, av, d);
        }
        return true;
    }

    private void onSeekComplete(NativePlayer player) {
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(this);
        }
        if (playCallback != null) {
            playCallback.onSeekComplete(-1);
        }
    }

    /**
     * Lets play start on a new native player: the current one is released, with any failure
     * printed and ignored, and ensurePlayer always runs last so player is set again on return.
     */
    private void releasePlayer() {
        if (player == null) {
            ensurePlayer();
            return;
        }
        try {
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
        ensurePlayer();
    }

    /**
     * A SurfaceHolder or Surface goes to its own setter, any other stored value clears the
     * display, and failures are swallowed.
     */
    private void applyDisplay() {
        if (player == null) {
            return;
        }
        try {
            if (display instanceof SurfaceHolder) {
                player.setDisplay((SurfaceHolder) display);
            } else if (display instanceof Surface) {
                player.setSurface((Surface) display);
            } else {
                player.setDisplay(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates a native player only when none exists, so repeated calls do nothing. It applies a
     * positive start position, routes each native callback to the matching private handler, and
     * reattaches a display stored earlier through setDisplay or setSurface.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void ensurePlayer() {
        if (player != null) {
            return;
        }
        player = new NativePlayer(context, hardwareDecode);
        if (startPosition > 0) {
            player.setStartPosition(startPosition);
        }

        player.setOnPreparedListener((mp) -> onPrepared(mp));

        player.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSizeChanged(mp, width, height));

        player.setOnCompletionListener((mp) -> onCompletion(mp));

        player.setOnErrorListener((mp, what, extra) -> onInfo(mp, what, extra));

        player.setOnBufferingUpdateListener((mp, percent) -> onBufferingUpdate(mp, percent));

        player.setOnMediaEventListener((mp, av, d) -> onMediaEvent(mp, av, d));

        player.setOnSeekCompleteListener((mp) -> onSeekComplete(mp));

        if (display != null) {
            applyDisplay();
        }
    }

    @Override
    public void setDataSource(VideoItem item) {
        // Only makes sure a player exists and records the item; nothing is opened until play.
        ensurePlayer();
        dataSource = item;
        playCallback.onDataSourceSet(item);
    }

    @Override
    public void play(VideoItem item, int startAt) {
        try {
            String playUrl = item.getUrl();
            // Kept until onPrepared, which seeks there only when the value is at least 0.
            pendingSeek = startAt;
            state = 0;
            completed = false;

            buffering = true;
            loading = true;
            opening = true;
            // Done before setting the data source so each play starts on a new native instance
            // with the current listeners and start position.
            releasePlayer();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", HttpClient.currentCookie());
            headers.put("User-Agent", HttpClient.userAgent);
            player.setDataSource(context, Uri.parse(playUrl), headers);
            applyDisplay();
            player.setScreenOnWhilePlaying(true);
            this.state = 1;
            player.prepare(true);
        } catch (IOException ex) {
            // A failure anywhere in the open sequence sets state -1 and reports error code -20001
            // to the error listener; every exception type is handled the same way.
            ex.printStackTrace();
            state = -1;
            onErrorListener.onError(this, -20001, 0);
        } catch (IllegalArgumentException ex) {
            state = -1;
            onErrorListener.onError(this, -20001, 0);
        } catch (Exception ex) {
            state = -1;
            onErrorListener.onError(this, -20001, 0);
        }
        // Cleared on every call, success or failure, so an earlier pause time cannot trigger the
        // long-pause check in start.
        pauseTime = 0;
    }

    @Override
    public void seekTo(int at) {
        pauseTime = 0;
        seekPosition = at;
        // Outside playback state only the target is stored, and getCurrentPosition returns it.
        // While preparing it is also kept as the pending seek applied in onPrepared.
        if (isInPlaybackState()) {
            player.seekTo(at);
        } else if (state == 1) {
            pendingSeek = at;
        }
    }

    @Override
    public void setStartPosition(long position) {
        super.setStartPosition(position);
        if (position > 0 && player != null) {
            player.setStartPosition(position);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            // Counts down the warmup set in onPrepared: the calls that see 3, 2 and 1 leave audio
            // muted. The fourth call restores full volume and leaves the counter at -1, so later
            // calls skip this block.
            if (warmupCounter >= 0) {
                if (warmupCounter == 0) {
                    player.setVolume(1.0f, 1.0f);
                }
                warmupCounter--;
            }
            return (int) player.getCurrentPosition();
        }
        return seekPosition;
    }

    @Override
    public int getDuration() {
        // The duration is cached once it is valid. Outside playback state the cache is reset to -1
        // so it is fetched again later, and 0 is returned.
        if (isInPlaybackState()) {
            if (duration < 0) {
                duration = player.getDuration();
            }
            return (int) duration;
        }
        duration = -1;
        return 0;
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            // pauseTime is recorded on any pause in playback state, but only the change from 3 to
            // 4 fires onPause, so repeated pauses notify once.
            pauseTime = System.currentTimeMillis();
            player.pause();
            if (state == 3) {
                state = 4;
                playCallback.onPause();
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surface) {
        // Stored even when no player exists, so ensurePlayer can attach it to a player created
        // later; errors from the native setter are ignored.
        display = surface;
        if (player != null) {
            try {
                player.setDisplay(surface);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // Stored in the same way as in setDisplay, but for a Surface.
        display = surface;
        if (player != null) {
            try {
                player.setSurface(surface);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            // after more than five minutes in pause the player activity is asked to release the player instead
            if (pauseTime > 0 && System.currentTimeMillis() - pauseTime > (300 * 1000)) {
                // With any other context nothing resumes on this call. pauseTime is still cleared,
                // so the next start plays.
                if (context instanceof VideoPlayActivity) {
                    player.pause();
                    PlayerReleaseEvent.post();
                }
            } else {
                player.start();
                // onStart fires only on entering state 3, not when start is called while already
                // started.
                if (state != 3) {
                    state = 3;
                    playCallback.onStart();
                }
            }
            pauseTime = 0;
        }
    }

    @Override
    public void stop() {
        pauseTime = 0;
        if (player != null) {
            if (isInPlaybackState()) {
                // Position and duration are read before stopping. The reported resume point is 0
                // when the item completed or the position reached the duration: 60000 of 60000 ms
                // gives 0, while 30000 of 60000 gives 30000.
                long duration = player.getDuration();
                long currentPosition = player.getCurrentPosition();
                try {
                    player.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (state != 0) {
                    state = 0;
                }
                if (playCallback != null) {
                    playCallback.onStop(dataSource, completed || currentPosition >= duration ? 0 : currentPosition);
                }
                if (onMediaEventListener != null) {
                    onMediaEventListener.onEvent(this, 702, 0);
                }
            }
            // Reset and release run even outside playback state, each in its own try so a failing
            // reset still releases. player is then nulled so the next ensurePlayer builds a new
            // one.
            try {
                player.reset();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                player.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            player = null;
        }
    }

    @Override
    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    @Override
    public boolean isPaused() {
        // Only state 4, set by pause, counts as paused; a prepared player that was never started
        // does not.
        return state == 4;
    }

    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    @Override
    protected Object getPlayer() {
        return player;
    }
}
