package music.player;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import app.download2.RequestHeaders;
import app.util2.DebugLog2;

import d0.t_2;

import java.util.HashMap;

import n0.i0_2;

import w.a0_2;
import w.b0_2;
import w.c0_2;

/**
 * Every public call goes through checkPlayer(). After release() all calls are no-ops, and position
 * reads fall back to savedPosition.
 */
class ExoMusicPlayer extends BasePlayer {
    private t_2 exoPlayer;
    private float speed = 1f;
    private int savedPosition = 0; // 保存的播放位置（用于暂停/停止时保存）

    public ExoMusicPlayer(Context context) {
        super(context);

        // ExoPlayer 应在主线程创建，检查当前是否在主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugLog2.notice("MusicPlayerEngine", "ExoMusicPlayer should be created on main thread, current: "
                    + Thread.currentThread().getName());
        }

        // The player instance is built in the constructor and kept until release().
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
                b0_2 params = new b0_2(speed, 1.0f);
                exoPlayer.d(params);
                // speed is stored only after the call succeeds, so play() reapplies the last speed
                // that was accepted.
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
        if (checkUrl() && checkPlayer()) {
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer play");
            DebugLog2.warn("MusicPlayerEngine", "url:" + getUrl());
            try {
                HashMap<String, String> headers = RequestHeaders.getHeaders();

                // Headers are read on every play(), so header changes take effect from the next
                // track.
                b0.m_2.b_2 httpDataSourceFactory = new b0.m_2.b_2()
                        .e(headers)
                        .d(15000)  // 超时15秒
                        .f(15000)  // 超时15秒
                        .c(true);  // 允许跨协议重定向

                i0_2.b_2 factory = new i0_2.b_2(httpDataSourceFactory);

                i0_2 audioSource = factory.b(
                        w.t_2.a(
                                Uri.parse(getUrl())
                        )
                );

                exoPlayer.w(audioSource);
                exoPlayer.a();

                // 恢复之前设置的速度
                if (this.speed != 1.0f) {
                    setSpeed(this.speed);
                }
            } catch (Exception e) {
                DebugLog2.debug("MusicPlayerEngine", "ExoMusicPlayer play error: " + e.getMessage());
                e.printStackTrace();
                // Any exception while building or loading the source reaches the listener as
                // onError(0, 0).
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
            if (isPlaying() || exoPlayer.x() == 3) {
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
            // Non-positive durations become 0. A long above Integer.MAX_VALUE wraps when cast to
            // int.
            return duration > 0 ? (int) duration : 0;
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return checkPlayer() ? exoPlayer.isPlaying() : false;
    }

    protected void initPlayer() {
        exoPlayer = new t_2.b_2(context)
                .g();

        exoPlayer.u(new c0_2.d_2() {
            @Override
            public void L(int playbackState) {
                DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer onPlaybackStateChanged: " + playbackState);
                switch (playbackState) {
                    case 3: // 可以立即从当前位置开始回放
                        if (getListener() != null) {
                            getListener().onPrepared(ExoMusicPlayer.this);
                        }
                        break;
                    case 4: // 播放结束
                        if (getListener() != null) {
                            getListener().onCompletion(ExoMusicPlayer.this);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void k0(a0_2 error) {
                DebugLog2.debug("MusicPlayerEngine", "ExoMusicPlayer onPlayerError: " + error.getMessage());
                if (getListener() != null) {
                    // extra is always 0 for errors from the player.
                    getListener().onError(ExoMusicPlayer.this, error.a, 0);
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
            exoPlayer.j();
            exoPlayer.release();
            // Nulling the field makes every later call fail checkPlayer() instead of reaching a
            // released instance.
            exoPlayer = null;
        }
        // This runs even when already released, so release() can be called more than once.
        setListener(null);
    }

    @Override
    public void reset() {
        if (checkPlayer()) {
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer reset");
            // Unlike release(), the instance is kept, so play() can load a new source later.
            // savedPosition is left unchanged.
            exoPlayer.stop();
            exoPlayer.j();
        }
    }

    @Override
    public void start() {
        if (checkPlayer()) {
            DebugLog2.warn("MusicPlayerEngine", "ExoMusicPlayer start");
            exoPlayer.c();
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
