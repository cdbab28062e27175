/*
 * Wraps a Media3 ExoPlayer as a BasePlayer that streams one URL at a time over HTTP with the app's
 * request headers. play() only loads and prepares the source. A listener attached in initPlayer()
 * turns the READY state into onPrepared, and the owner starts output from that callback. The ENDED
 * state becomes onCompletion and player errors become onError. The speed and the last paused or
 * stopped position are kept outside the ExoPlayer, so they survive a new source and are still
 * available after release().
 */
package music.player;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import app.download2.RequestHeaders;
import app.util2.DebugLog2;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.HashMap;

import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;

class ExoMusicPlayer extends BasePlayer {
    /**
     * Set once in the constructor and nulled by release(). Every method checks it through
     * checkPlayer(), so after release() each call does nothing and position queries fall back to
     * savedPosition.
     */
    private ExoPlayer exoPlayer;
    /**
     * Remembered so that play() can apply it again to a newly prepared source; 1.0 means normal
     * speed and needs nothing.
     */
    private float speed = 1f;
    /**
     * Written only by pause() and stop(). getCurrentPosition() returns it when the player is
     * neither playing nor ready.
     */
    private int savedPosition = 0; // 保存的播放位置（用于暂停/停止时保存）

    public ExoMusicPlayer(Context context) {
        super(context);

        // ExoPlayer 应在主线程创建，检查当前是否在主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugLog2.notice("MusicPlayerEngine", "ExoMusicPlayer should be created on main thread, current: "
                    + Thread.currentThread().getName());
        }

        // initPlayer() runs only here, so an instance cannot be rebuilt after release(); the
        // controller creates a new one through PlayerFactory.
        initPlayer();
    }

    protected boolean checkPlayer() {
        if (null == exoPlayer) {
            DebugLog2.verbose("MusicPlayerEngine", "ExoMusicPlayer checkPlayer failed");
            return false;
        }
        return true;
    }

    @Override
    public void seekTo(int msec) {
        if (checkPlayer()) {
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer seekTo: " + msec);
            exoPlayer.seekTo(msec);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (checkPlayer()) {
            try {
                // 只改变速度，音调固定为 1.0
                PlaybackParameters params = new PlaybackParameters(speed, 1.0f);
                // An exception from invalid parameters is logged and the stored speed stays
                // unchanged.
                exoPlayer.setPlaybackParameters(params);
                this.speed = speed;
                DebugLog2.verbose("MusicPlayerEngine", "ExoMusicPlayer setSpeed: " + speed + " with pitch: 1.0 (auto-preserved by Sonic)");
            } catch (Exception e) {
                DebugLog2.debug("MusicPlayerEngine", "ExoMusicPlayer setSpeed failed: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void play() {
        // Both guards must pass; with a null or empty URL or a released player, nothing is loaded
        // and no listener is called.
        if (checkUrl() && checkPlayer()) {
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer play");
            DebugLog2.warn("MusicPlayerEngine", "url:" + getUrl());
            try {
                HashMap<String, String> headers = RequestHeaders.getHeaders();

                // Connect and read timeouts are 15000 ms each, and cross-protocol redirects, such
                // as http to https, are followed. The same headers go with every request for this
                // source.
                DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                        .setDefaultRequestProperties(headers)
                        .setConnectTimeoutMs(15000)  // 超时15秒
                        .setReadTimeoutMs(15000)  // 超时15秒
                        .setAllowCrossProtocolRedirects(true);  // 允许跨协议重定向

                ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(httpDataSourceFactory);

                ProgressiveMediaSource audioSource = factory.createMediaSource(
                        MediaItem.fromUri(
                                Uri.parse(getUrl())
                        )
                );

                // setMediaSource replaces any earlier source. prepare() starts loading without
                // starting output; output begins when the owner calls start() after onPrepared.
                exoPlayer.setMediaSource(audioSource);
                exoPlayer.prepare();

                // 恢复之前设置的速度
                if (this.speed != 1.0f) {
                    // This goes through setSpeed so that a failure is logged and does not abort
                    // play().
                    setSpeed(this.speed);
                }
            } catch (Exception e) {
                DebugLog2.debug("MusicPlayerEngine", "ExoMusicPlayer play error: " + e.getMessage());
                e.printStackTrace();
                // A failure while the source is being built is reported with both codes set to 0,
                // which keeps it apart from onPlayerError, where the library's error code is
                // passed instead.
                if (getListener() != null) {
                    getListener().onError(this, 0, 0);
                }
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        if (checkPlayer()) {
            // 如果播放器正在播放或准备就绪（状态 3），返回准确位置
            if (isPlaying() || exoPlayer.getPlaybackState() == 3) {
                return (int) exoPlayer.getCurrentPosition();
            }
        }
        // 如果播放器已释放或未准备，返回保存的位置
        return savedPosition;
    }

    @Override
    public int getDuration() {
        if (checkPlayer()) {
            long duration = exoPlayer.getDuration();
            // Media3 reports an unknown duration as a negative constant, and any value of 0 or
            // less is returned as 0.
            return duration > 0 ? (int) duration : 0;
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return checkPlayer() ? exoPlayer.isPlaying() : false;
    }

    protected void initPlayer() {
        exoPlayer = new ExoPlayer.Builder(context)
                .build();

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer onPlaybackStateChanged: " + playbackState);
                switch (playbackState) {
                    // READY can be reached again after a seek or a buffering stall, so onPrepared
                    // may fire more than once per source. The listener has to ignore repeats it
                    // does not want.
                    case Player.STATE_READY: // 可以立即从当前位置开始回放
                        if (getListener() != null) {
                            getListener().onPrepared(ExoMusicPlayer.this);
                        }
                        break;
                    case Player.STATE_ENDED: // 播放结束
                        if (getListener() != null) {
                            getListener().onCompletion(ExoMusicPlayer.this);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                DebugLog2.debug("MusicPlayerEngine", "ExoMusicPlayer onPlayerError: " + error.getMessage());
                if (getListener() != null) {
                    // The library's error code is passed as what, and extra is always 0.
                    getListener().onError(ExoMusicPlayer.this, error.errorCode, 0);
                }
            }
        });
    }

    @Override
    public void pause() {
        if (checkPlayer()) {
            // 保存当前播放位置（用于后续恢复）
            savedPosition = (int) exoPlayer.getCurrentPosition();
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer pause, saved position: " + savedPosition);
            exoPlayer.pause();
        }
    }

    @Override
    public void release() {
        if (checkPlayer()) {
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer release");
            exoPlayer.clearMediaItems();
            // clearMediaItems() runs before release(), and the field is nulled afterwards so that
            // later calls fail checkPlayer() instead of touching a released player.
            exoPlayer.release();
            exoPlayer = null;
        }
        // The listener is dropped even when the player was already released, so no callback
        // reaches the old owner.
        setListener(null);
    }

    @Override
    public void reset() {
        if (checkPlayer()) {
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer reset");
            // stop() and clearMediaItems() leave the instance reusable, and the next play() sets a
            // fresh source.
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }
    }

    @Override
    public void start() {
        if (checkPlayer()) {
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer start");
            exoPlayer.play();
        }
    }

    @Override
    public void stop() {
        if (checkPlayer()) {
            // 保存当前播放位置（用于后续恢复）
            savedPosition = (int) exoPlayer.getCurrentPosition();
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer stop, saved position: " + savedPosition);
            exoPlayer.stop();
        }
    }
}
