/*
 * Android service that owns one MusicPlayerController and exposes it in two ways. Bound clients
 * get the service object through LocalBinder and call the PlaybackController methods directly.
 * Started intents carry an int command in the music_player_cmd extra, and handleCommand maps it
 * onto the same methods. An internal observer turns engine events into two broadcast actions and
 * refuses to start without a network. After a playback error it skips to the next track if the
 * playlist has not changed. The engine is built in onCreate and cleared in onDestroy.
 */
package com.melverel.box.androidclient.music.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import music.Playlist;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;

import app.player.PlaybackController;

import music.player.BasePlayer;
import music.player.MusicPlayerController;
import music.player.PlayerFactory;
import music.player.PlayerType;
import music.player.PlaybackObserver;

import app.db.DebugLog;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import app.util3.MemoryCache;

/**
 * 功能：音乐播放服务
 */

public class MusicPlayerService extends Service implements PlaybackController {

    /**
     * Set in onCreate and nulled in onDestroy; the forwarding methods dereference it without a
     * check, so they must not run after the service is destroyed.
     */
    private MusicPlayerController playerEngine;
    /**
     * One binder instance is handed to every client, so all bound clients reach this same service.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Added to the engine in onCreate and removed in onDestroy; its hooks are where the play-state
     * and music-change broadcasts come from.
     */
    private PlaybackObserver playerListener = new PlaybackObserver() {

        @Override
        public boolean onBeforeStart() {
            // A type of -1 is treated as no connection. The toast is posted to a Handler rather
            // than shown inline, and returning false sends no state broadcast.
            int netState = NetworkUtils.getNetworkType(getApplicationContext());
            if (netState == -1) {
                new android.os.Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showNetworkError(getApplicationContext());
                    }
                });
                return false;
            }
            // Play-state codes: 1 with isPlaying true here, then 2 on start and 0 on stop, both
            // with isPlaying false, all under one action.
            sendPlayStateBroadcast(true, 1);
            return true;
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onStart() {
            sendPlayStateBroadcast(false, 2);
        }

        @Override
        public void onStop() {
            sendPlayStateBroadcast(false, 0);
        }

        @Override
        public boolean onError(int what, int extra) {
            String tip;
            if (NetworkUtils.isNetworkAvailable(DiskApplication.getInstance())) {
                tip = ResourceUtil.getString(R.string.music_music_cannot_play);

                try {

                    // The playlist's hash is captured now so the delayed skip can tell whether the
                    // list was replaced meanwhile. A null engine or playlist throws here and is
                    // caught below, so no skip is scheduled.
                    final int hashCode = playerEngine.getPlayList().hashCode();

                    // After 2000 ms on the main thread, it moves on only if the engine still
                    // exists and holds a playlist with the same hash. For example, a setPlaylist
                    // with another list within those two seconds cancels the skip.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playerEngine != null && playerEngine.getPlayList() != null && playerEngine.getPlayList().hashCode() == hashCode) {
                                DebugLog.warn("MusicPlayerService", "playNext:" + hashCode);
                                MusicPlayerService.this.next();
                            }
                        }
                    }, 2000);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                // With no network there is no automatic skip, only the network tip.
                tip = ResourceUtil.getString(R.string.common_network_issue_need_check);
            }
            ToastUtil.showMessage(getApplicationContext(), tip);

            return true;
        }

        @Override
        public void onPlayUrlReady(String playUrl, MediaPlayer mediaPlayer) {
            // Each ready play URL sends action_brocast_music_change with no extras.
            sendMusicChangeBroadcast();
        }
    };

    public class LocalBinder extends Binder {
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    /**
     * Codes come from the "music_player_cmd" extra. 0 and unknown codes do nothing. Code 3 passes
     * the "release_player" extra to releasePlayer.
     */
    private void handleCommand(int commandType, Intent intent) {
        switch (commandType) {
            case 2:
                start();
                break;
            case 1:
                pause();
                break;
            case 4:
                stop();
                break;
            case 7:
                next();
                break;
            case 8:
                reset();
                break;
            case 10:
                close();
                break;
            case 5:
                // Only positive positions seek. A missing extra gives -1, and 0 is ignored as
                // well.
                int seekTo = intent.getIntExtra("seek_to", -1);
                if (seekTo > 0) {
                    seekTo(seekTo);
                }
                break;
            case 6:
                // The extra holds a MemoryCache id rather than the playlist; the object stored
                // under it is cast to Playlist and passed to the engine.
                Playlist playList = (Playlist) MemoryCache.removeById(intent.getIntExtra("update_play_list", -1));
                setPlaylist(playList);
                break;
            case 3:
                releasePlayer(intent.getBooleanExtra("release_player", false));
                break;
            case 13:
                // A missing extra means normal speed 1.0.
                setSpeed(intent.getFloatExtra("set_speed", 1.0f));
                break;
        }
    }

    private void sendMusicChangeBroadcast() {
        Intent intent = new Intent("action_brocast_music_change");
        sendBroadcast(intent);
    }

    private void sendPlayStateBroadcast(boolean isPlaying, int commandType) {
        Intent intent = new Intent("action_brocast_music_play_state_change");
        intent.putExtra("music_state_is_playing", isPlaying);
        intent.putExtra("music_play_state", commandType);
        sendBroadcast(intent);
    }

    @Override
    public void close() {
        playerEngine.stop();
        playerEngine.release();
        stopSelf();
    }

    @Override
    public void onCreate() {
        DebugLog.warn("MusicPlayerService", "MusicPlayerService onCreate");
        playerEngine = new MusicPlayerController();
        PlayerType type = PlayerFactory.defaultPlayerType();
        BasePlayer player = PlayerFactory.createPlayer(DiskApplication.getInstance(), type);
        // The player is registered under its type before switchPlayerType selects that same type,
        // and the observer is attached only once the engine is set up.
        playerEngine.registerPlayer(player, type);
        playerEngine.switchPlayerType(type);
        playerEngine.addObserver(playerListener);
        DebugLog.warn("MusicPlayerService", "MusicPlayerService using engine: " + type.name());
    }

    @Override
    public void onDestroy() {
        DebugLog.warn("MusicPlayerService", "MusicPlayerService onDestroy");
        // The null check and the clearing below mean a pending error skip sees null and does
        // nothing once the service is gone.
        if (playerEngine != null) {
            playerEngine.removeObserver(playerListener);
            playerEngine.stop();
            playerEngine.release();
            playerEngine = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which runs nothing; a missing command extra
        // defaults to 0, which no case handles.
        if (intent != null) {
            int cmd = intent.getIntExtra("music_player_cmd", 0);
            handleCommand(cmd, intent);
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void seekTo(int secondsInt) {
        playerEngine.seekTo(secondsInt);
    }

    @Override
    public void setSpeed(float speed) {
        playerEngine.setSpeed(speed);
    }

    @Override
    public void pause() {
        playerEngine.playCurrentFromStart();
    }

    @Override
    public Playlist getPlaylist() {
        return playerEngine.getPlayList();
    }

    @Override
    public int getPosition() {
        return playerEngine.getCurrentPosition();
    }

    @Override
    public void setPlaylist(Playlist played) {
        playerEngine.setPlayList(played);
    }

    @Override
    public int getDuration() {
        return playerEngine.getDuration();
    }

    @Override
    public boolean removeItem(PlaybackObserver observer) {
        playerEngine.removeObserver(observer);
        return true;
    }

    @Override
    public boolean addItem(PlaybackObserver observer) {
        playerEngine.addObserver(observer);
        return true;
    }

    @Override
    public boolean isPlaying() {
        return playerEngine.isActive();
    }

    @Override
    public boolean hasNext() {
        return playerEngine.isReleased();
    }

    @Override
    public void releasePlayer(boolean release) {
        playerEngine.pause(release);
    }

    @Override
    public void reset() {
        playerEngine.playPrev();
    }

    @Override
    public void next() {
        playerEngine.playNext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Unlike close, this stops the engine but keeps the service and engine alive.
     */
    public void stop() {
        playerEngine.stop();
    }

    @Override
    public void start() {
        playerEngine.start();
    }
}
