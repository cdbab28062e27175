/*
 * Runs music playback for a playlist: it picks the current song, gets a stream URL when the song
 * has none, drives one BasePlayer per PlayerType, and broadcasts state to PlaybackObservers.
 * play() sets playerState to 1 and asks the player to prepare; the shared playerListener then
 * seeks to any savedPosition, starts output, sets state 3 and starts a 200 ms progress loop on the
 * handler. Results of a URL request come back as handler messages and call play() again.
 * pause(true) saves the position and releases the player, and start() rebuilds the player and
 * replays from that position. Because the handler is created with the field initializers, the
 * controller must be built on a thread that has a Looper.
 */
package music.player;

import android.os.Handler;
import android.os.Message;

import app.files.FileService;
import app.util2.DebugLog2;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;

import com.melverel.box.androidclient.DiskApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import music.Playlist;
import music.Song;

public class MusicPlayerController  {

    /**
     * Replaced only by setPlayList(); playlist access is wrapped in synchronized blocks on this
     * object.
     */
    private Playlist playList;
    private Song currentMusic;
    /**
     * The song whose URL request is in flight. The URL-success message writes the URL into it and
     * plays it.
     */
    private Song pendingMusic;
    private BasePlayer currentPlayer;
    private boolean needCheckProgress = false;
    /**
     * Cached from the player in onPrepared and set back to 0 when a different song starts, so it
     * reads 0 until the new source is ready.
     */
    private int duration = 0;
    /**
     * Set by pause() and used once by onPrepared to seek after a rebuild. playNext, playPrev,
     * playCurrent(true), stop, release and setPlayList set it back to 0.
     */
    private int savedPosition = 0; // 保存的播放位置（用于暂停时保存）

    /**
     * Key into playerCache and the type resumePlayer() builds. PlayerFactory switches on it, so it
     * must be set, normally by switchPlayerType(), before a player has to be created; a null value
     * throws NullPointerException there.
     */
    private PlayerType currentType;
    /**
     * Holds at most one player per type, filled by resumePlayer() and registerPlayer().
     */
    private HashMap<PlayerType,BasePlayer> playerCache = new HashMap<PlayerType,BasePlayer>(); // 播放器缓存

    // 播放状态: 1 开始播放, 2 已准备, 3 播放中, 4 已暂停, 9 已停止
    private int playerState = 0;

    private int m_buildStamp = 210118;

    /**
     * 记录Player是否因暂停而被释放
     * - false: Player未释放
     * - true: 暂停时已释放Player
     */
    private boolean playerReleased = false;

    /**
     * Dropping the cache entry forces the next resumePlayer() to build a fresh instance, and
     * currentType is kept for that.
     */
    private void releasePlayer() {
        if (checkMusicPlayer()) {
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->releasePlayer");
            currentPlayer.setListener(null);
            currentPlayer.release();
            playerCache.remove(currentType);
            currentPlayer = null;
        }
    }

    /**
     * Does nothing while a current player exists. Otherwise it always builds a new player, even if
     * the cache holds one for this type; that cached player's listener is detached and the new
     * player takes its slot.
     */
    private void resumePlayer() {
        if (!checkMusicPlayer()) {
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->resumePlayer");
            currentPlayer = PlayerFactory.createPlayer(
                    DiskApplication.getInstance(),
                    currentType
            );
            if(null != playerCache.get(currentType)){
                playerCache.get(currentType).setListener(null);
                playerCache.remove(currentType);
            }
            playerCache.put(currentType, currentPlayer);
            currentPlayer.setListener(playerListener);
        }
    }

    /**
     * Passing true pushes progress at once and schedules the next tick; passing false removes a
     * tick that is still waiting.
     */
    private void updateCheckProgressFlag(boolean flag, String from) {
        DebugLog2.warn("MusicPlayerController", "updateNeedCheckProgressFlag at:" + from + ", flag:" + flag);
        needCheckProgress = flag;
        if (needCheckProgress) {
            reportProgress();
        } else {
            if (handler.hasMessages(50000033)) {
                handler.removeMessages(50000033);
            }
        }
    }

    /**
     * The loop reschedules itself every 200 ms only while the flag is set, a player exists and at
     * least one observer is registered. If it stops for lack of observers, only another
     * updateCheckProgressFlag(true) restarts it.
     */
    private void reportProgress() {
        if (!needCheckProgress) {
            return;
        }
        if (!checkMusicPlayer()) {
            return;
        }
        if (observers.getObserverCount() > 0) {
            if(currentPlayer.isPlaying() || playerState == 3) {
                observers.notifyProgress(getCurrentPosition());
            }
            // The hasMessages check keeps a single tick in the queue when this is reached from
            // both the handler and updateCheckProgressFlag().
            if (!handler.hasMessages(50000033)) {
                handler.sendEmptyMessageDelayed(50000033, 200l);
            }
        }
    }

    private boolean checkMusicPlayer() {
        if (null == currentPlayer) {
            DebugLog2.warn("MusicPlayerController", "checkMusicPlayer failed");
            return false;
        }

        return true;
    }

    /**
     * True only for a non-null playlist with at least one track.
     */
    private boolean checkPlayList() {
        if (null == getPlayList()) {
            return false;
        }

        synchronized (playList) {
            if (null != getPlayList().getTracks()
                    && getPlayList().getTracks().size() > 0) {
                return true;
            }
        }

        DebugLog2.warn("MusicPlayerController", "checkPlayList failed");
        // The diagnostic logging is wrapped because getTracks() may be null, and the size() call
        // would then throw.
        try {
            DebugLog2.warn("MusicPlayerController", "getPlayList():" + getPlayList());
            DebugLog2.warn("MusicPlayerController", "getMusicList():" + getPlayList().getTracks());
            DebugLog2.warn("MusicPlayerController", "getMusicList().size():" + getPlayList().getTracks().size());
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * Attached to whichever player is current. onPrepared reads currentPlayer, not its argument,
     * so callbacks from a detached player must not reach it.
     */
    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onPrepared(BasePlayer player) {
            duration = currentPlayer.getDuration();
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->observer:" + observers.getObserverCount());
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->setDuration:" + duration);

            // 调试日志
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->prepared, MusicPlayerState=" + playerState +
                    ", curPos=" + savedPosition);

            // 只在开始播放状态时才自动启动
            if (playerState == 1) {
                // Auto-start happens only in state 1, which play() sets, so later READY callbacks
                // after seeks or buffering do not restart playback or seek again. Example:
                // pause(true) at 42000 ms, then start(), playCurrent(false), play() with state 1;
                // onPrepared seeks to 42000, clears savedPosition, starts and sets state 3.
                playerState = 2;
                // 如果有 savedPosition，恢复到该位置（用于从暂停位置恢复播放）
                if (savedPosition > 0) {
                    DebugLog2.warn("MusicPlayerController", "MusicPlayerController->onPrepared: seeking to curPos=" + savedPosition);
                    currentPlayer.seekTo(savedPosition);
                    // 恢复后重置 savedPosition
                    savedPosition = 0;
                }
                // start() is called after the seek so that output begins at the restored position.
                currentPlayer.start();
                playerState = 3;
                observers.notifyPrepared();
                updateCheckProgressFlag(true, "onPrepared");
            }
        }

        @Override
        public void onError(BasePlayer basePlayer, int what, int extra) {
            DebugLog2.warn("MusicPlayerController", "onError what:" + what + ", extra:" + extra);
            // The result of notifyError is not used here, and playback does not move on by itself
            // after an error.
            observers.notifyError(what, extra);     //传递错误给观察者
        }

        @Override
        public void onBuffering(BasePlayer player, int percent) {

        }

        @Override
        public void onCompletion(BasePlayer player) {
            // Running to the end of a track advances the playlist and plays the next one from
            // position 0.
            playNext();
        }
    };


    /**
     * Runs on the Looper of the thread that created the controller. It receives the results of URL
     * requests posted by FileService, plus the progress ticks.
     */
    class ControllerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 50000006) { // 获取播放地址成功
                DebugLog2.warn("MusicPlayerController", "MusicPlayerController->GET_MUSIC_PLAY_URL_SUCCESS");
                String url = (String) msg.obj;
                // With no pending song, play(null) below returns at once.
                if (null != pendingMusic) {
                    pendingMusic.setStreamUrl(url);
                }
                // The song now has a URL, so play() takes the branch that prepares the player.
                play(pendingMusic);
            } else if (msg.what == 50000007) { // 获取播放地址失败
                DebugLog2.warn("MusicPlayerController", "MusicPlayerController->GET_MUSIC_PLAY_URL_FAIL");
                // A failed URL request skips to the next track only when the playlist has tracks
                // and the network is up; otherwise the message text in obj is shown as a toast.
                if (checkPlayList() && NetworkUtils.isNetworkAvailable(DiskApplication.getInstance())) {
                    playNext();
                } else {
                    ToastUtil.showToast(DiskApplication.getInstance(), (String) msg.obj);
                }
            } else if (msg.what == 50000033) {
                reportProgress();
            }
        }
    }

    private ControllerHandler handler = new ControllerHandler();
    /**
     * FileService is given this handler, so its results arrive as messages on the same thread.
     */
    private FileService fileService = new FileService(handler);

    private PlaybackObservers observers = new PlaybackObservers();

    /*********************************************************************************************/

    public void play(Song song) {
        // A null song is ignored, which also covers a URL result that arrives with no pending
        // song.
        if (null == song) {
            return;
        }

        // 使用前检查缓存的播放URL是否已过期
        if (song.hasStreamUrl() && song.isExpired()) {
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->play: playUrl expired, clearing for re-fetch");
            song.clearStreamUrl();
            // Fall through to re-fetch URL from network
        }

        // A song without a usable URL goes to the else branch, which requests one and comes back
        // here through the handler.
        if (song.hasStreamUrl()) {
            if (!checkMusicPlayer()) {
                resumePlayer();
            }
            if (checkMusicPlayer() == false) {
                return;
            }

            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->play");

            // Songs are compared by title. When the titles match, currentMusic stays the same
            // object and its URL is the one given to the player.
            boolean isDiff = isDifferentMusic(currentMusic, song);

            // 设置当前歌曲
            if (isDiff) {
                setCurrentMusic(song);
                duration = 0;
                // Observers get the change signal only; both arguments are null.
                observers.notifyPlayUrlReady(null, null);       //PlayUrl已经改变了，通知观察者
            }
            currentPlayer.setUrl(currentMusic.getStreamUrl());

            try {
                // State 1 must be set before play() so that the onPrepared callback auto-starts
                // playback.
                playerState = 1;
                // For ExoMusicPlayer this only prepares the source; output begins in onPrepared.
                currentPlayer.play();

                try {
                    // 同步缓存信息
                    getPlayList().reload();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog2.warn("MusicPlayerController", "MusicPlayerController->startCacheMusicInfo failed!");
                }
                // The loop starts now, but positions are pushed only once the player is playing or
                // in state 3.
                updateCheckProgressFlag(true, "play");
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog2.warn("MusicPlayerController", "MusicPlayerController->play:" + e.toString());
                ToastUtil.showToast(DiskApplication.getInstance(), e.toString());
            }
        } else {
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->getMusicPlayUrl");
            // The song is remembered so that the success message can attach the URL and play it.
            pendingMusic = song;

            fileService.requestMusicPlayUrl(pendingMusic.getQuality(),
                    pendingMusic.getSongId(),
                    pendingMusic.getAlbum(),
                    pendingMusic.getFileName(),
                    pendingMusic.getRemark());
        }
    }

    /**
     * Passing true plays from the start. Passing false keeps savedPosition so that onPrepared can
     * seek back to it.
     */
    public void playCurrent(boolean first) {
        if (first) {
            savedPosition = 0;
        }
        if (checkPlayList()) {
            Song song = null;
            synchronized (playList) {
                song = getPlayList().getCurrentTrack();
            }
            play(song);
        }
    }

    public void playCurrentFromStart() {
        playCurrent(true);
    }

    /**
     * How next() moves at the end of the list is up to Playlist. The position is cleared so that
     * the new track starts at 0.
     */
    public void playNext() {
        if (checkPlayList()) {
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->playNext");
            synchronized (playList) {
                getPlayList().next();
            }
            savedPosition = 0;
            playCurrentFromStart();
        } else {
            doNothing();
        }
    }

    public void playPrev() {
        if (checkPlayList()) {
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->playPrev");
            synchronized (playList) {
                getPlayList().previous();
            }
            savedPosition = 0;
            playCurrentFromStart();
        } else {
            doNothing();
        }
    }

    /**
     * Clearing the handler first drops queued progress ticks and URL results, so none of them runs
     * against the released players.
     */
    public void release() {
        if (null != handler) {
            // 移除所有延迟消息、待处理消息和runnables
            handler.removeCallbacksAndMessages(null);
        }

        if (checkMusicPlayer()) {
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->release");
            releaseAll();
        }

        if (checkPlayList()) {
            synchronized (playList) {
                getPlayList().reset();
            }
        }

        savedPosition = 0;
    }

    /**
     * currentPlayer is cleared first, then every cached player is released, including registered
     * ones, and the cache is emptied.
     */
    public void releaseAll() {
        currentPlayer = null;
        for (Map.Entry<PlayerType,BasePlayer> playerItem : playerCache.entrySet()) {
            PlayerType type = playerItem.getKey();
            playerCache.get(type).release();
        }
        playerCache.clear();
    }

    private void doNothing() {
    }

    public void seekTo(final int msec) {
        if (checkMusicPlayer()) {
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->seekTo:" + msec);
            currentPlayer.seekTo(msec);
        }
    }

    /**
     * The old player is reset and detached but stays in the cache. If no player is cached for the
     * new type, currentPlayer becomes null and the next play(), start() or setPlayList() builds
     * one of that type.
     */
    public void switchPlayerType(PlayerType playerType) {
        if(null != currentPlayer){
            currentPlayer.reset();
            currentPlayer.setListener(null);
        }
        currentPlayer = playerCache.get(playerType);
        if(null != currentPlayer){
            currentPlayer.setListener(playerListener);
        }
        currentType = playerType;
    }

    /**
     * Two nulls count as the same song and one null counts as different; otherwise the titles
     * decide.
     */
    private boolean isDifferentMusic(Song source, Song target) {
        if (null == source || null == target) {
            if (null == source && null == target) {
                return false;
            } else {
                return true;
            }
        }

        return !source.getTitle().equals(target.getTitle());
    }

    public void setCurrentMusic(Song currentMusic) {
        this.currentMusic = currentMusic;
    }

    /**
     * A player is made sure to exist because the old playlist's branch calls reset() on it. The
     * old playlist is reset under its own lock before it is replaced.
     */
    public void setPlayList(Playlist newPlayList) {
        if (!checkMusicPlayer()) {
            resumePlayer();
        }
        if (null != getPlayList()) {
            synchronized (playList) {
                currentPlayer.reset();
                playList.reset();
                playList = newPlayList;
            }
        } else {
            playList = newPlayList;
        }
        // 清除缓存的播放位置（新的歌单意味着从头开始）
        savedPosition = 0;
    }

    /**
     * currentPlayer is used directly, so callers must make sure a player exists first.
     */
    public void setSpeed(float speed) {
        currentPlayer.setSpeed(speed);
    }

    /**
     * The player is only cached. Its listener is attached when switchPlayerType() selects it.
     */
    public void registerPlayer(BasePlayer player, PlayerType type) {
        playerCache.put(type, player);
    }

    public void start() {
        DebugLog2.warn("MusicPlayerController", "MusicPlayerController->start, MusicPlayerState=" + playerState +
                ", curPos=" + savedPosition);

        // 标记 Player 已恢复（未释放状态）
        playerReleased = false;

        // 暂停后直接调用start（无论播放器是否已释放），都要恢复播放
        if (checkMusicPlayer() == false) {
            // 播放器已释放，需要重新创建并恢复播放
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->start: player was released, resuming from curPos=" + savedPosition);
            // A rebuilt player has no source yet. Only a paused state (4) replays the current
            // song; in any other state, for example 9 after stop(), nothing starts.
            resumePlayer();

            // 恢复后需要从 savedPosition 继续播放
            if (playerState == 4) {
                // 播放器暂停后被释放过，需要完整的 play 流程
                // playCurrent(false) 保留 savedPosition，并在 onPrepared 时自动 seek
                playCurrent(false);
                updateCheckProgressFlag(true, "start-resume");
            }
        } else {
            // 播放器还在，直接 start
            if (!currentPlayer.isPlaying()) {
                // A player that exists but is idle is started only from pause. Any other state
                // returns unchanged; for example, in state 1 onPrepared will start it.
                if (playerState == 4) {
                    currentPlayer.start();
                } else {
                    return;
                }
            }
            // When the player is already playing, this only sets the state again, notifies
            // observers and restarts progress.
            playerState = 3;
            observers.notifyPrepared();
            updateCheckProgressFlag(true, "start");
        }
    }

    public void stop() {
        // The player is stopped and released only while it is playing or paused. The rest always
        // runs: position 0, state 9, notification and progress off.
        if (checkMusicPlayer() && (currentPlayer.isPlaying() || playerState == 4)) {
            currentPlayer.stop();
            releasePlayer();
        }
        savedPosition = 0;
        DebugLog2.warn("MusicPlayerController", "MusicPlayerController->stop");
        playerState = 9;
        observers.notifyStopped();
        updateCheckProgressFlag(false, "stop");
    }

    public void addObserver(PlaybackObserver observer) {
        if (null != observer) {
            synchronized (observers) {
                observers.addObserver(observer);
            }
        }
    }

    public void removeObserver(PlaybackObserver observer) {
        if (null != observer) {
            synchronized (observers) {
                observers.removeObserver(observer);
            }
        }
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        // 如果播放器有效，返回播放器的位置
        if (checkMusicPlayer()) {
            // After the player is released, the position saved by pause() is returned instead.
            return currentPlayer.getCurrentPosition();
        }
        // 播放器已释放，返回保存的位置
        return savedPosition;
    }

    /**
     * States 1 to 3 count as active. Paused (4) and stopped (9) do not, unless the player itself
     * reports that it is playing.
     */
    public boolean isActive() {
        if (checkMusicPlayer()) {
            return currentPlayer.isPlaying()
                    || playerState == 1
                    || playerState == 2
                    || playerState == 3;
        }
        return false;
    }

    public void pause(boolean bReleasePlayer) {
        if (checkMusicPlayer()) {
            DebugLog2.warn("MusicPlayerController", "MusicPlayerController->pause, bReleasePlayer=" + bReleasePlayer);
            if (currentPlayer.isPlaying()) {
                currentPlayer.pause();
                // 保存当前播放位置
                savedPosition = currentPlayer.getCurrentPosition();
                observers.notifyPlaying();
            }
            updateCheckProgressFlag(false, "pause");
            // State 4 is set even when nothing was playing, so start() later treats the controller
            // as paused.
            playerState = 4;
            if(bReleasePlayer){
                // 记录 Player 已因暂停而释放
                playerReleased = true;
                // With the player gone, start() sees state 4, rebuilds the player and replays the
                // song from savedPosition.
                releasePlayer();
            }
        }
    }

    // 获取Player是否已释放
    public boolean isReleased() {
        return playerReleased;
    }

    // 获取播放列表
    public Playlist getPlayList() {
        return playList;
    }


}
