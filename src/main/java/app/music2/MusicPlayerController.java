/*
 * Gives the app one process-wide handle on the music playback service and sends player calls
 * through it. The constructor binds MusicPlayerService through ServiceBinder. Until a binder
 * arrives, ServiceBinder.getPlayer hands out a RemotePlayer that turns each command into a start
 * intent. Once onServiceConnected runs, calls go straight to the service object. Listeners are
 * kept in a local list so they can be attached again whenever a binder connects. release tears
 * everything down and drops the singleton, so the next getInstance binds afresh.
 */
package app.music2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import music.MusicAlbum;
import music.Playlist;
import music.Playlist.PlayMode;
import music.Song;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.music.service.MusicPlayerService;

import app.player.PlaybackController;
import app.util2.DebugLog2;
import app.util3.MemoryCache;
import music.player.PlaybackObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayerController {
    /**
     * Static so that the static release can reach it. It is set in bindPlayer and nulled in
     * release.
     */
    private static ServiceBinder playerHolder;
    /**
     * Listeners added through addListener, replayed onto each newly connected service. Access is
     * synchronized on the list itself because onServiceConnected iterates it too.
     */
    private final List<PlaybackObserver> listeners = new ArrayList<>();

    private static MusicPlayerController instance;
    
    /**
     * Set true by the first construction. Nothing shown resets it, so isInitialized stays true
     * after release.
     */
    private static Boolean initialized = false;

    private MusicPlayerController() {
        bindPlayer();
    }

    /**
     * Makes track the current track of the live playlist and then calls pause. With no playlist,
     * as with RemotePlayer whose getPlaylist is null, only pause is sent.
     */
    private void playTrack(Song track) {
        if (ensureBound()) {
            if (getPlayer().getPlaylist() != null) {
                getPlayer().getPlaylist().setCurrentTrack(track);
            }
            pause();
        }
    }

    /**
     * Static entry that turns release-on-stop back on for an existing controller. Without a
     * controller it does nothing and creates none.
     */
    public static void resume() {
        if (null != instance) instance.enableReleaseOnStop();
    }

    private boolean ensureBound() {
        if (getPlayer() != null) {
            return true;
        }
        playerHolder.bindService();
        return false;
    }

    /**
     * Order matters. close runs before unbindService, because unbinding clears the player and a
     * later getPlayer would create a RemotePlayer and bind again. The service is then stopped
     * explicitly, since RemotePlayer reaches it with startService and unbinding alone does not
     * stop a started service.
     */
    public static void release() {
        // Needs both the singleton and the holder, so a second release does nothing.
        if (null != instance && null != playerHolder) {
            instance.close();
            playerHolder.unbindService();
            playerHolder.stopMusicService();
            // Clearing both statics lets the next getInstance run the constructor and bind again.
            playerHolder = null;
            instance = null;

        }
    }

    /**
     * Double-checked creation locked on a string literal. Literals are interned, so any other code
     * that locks the same literal competes for this lock.
     */
    public static MusicPlayerController getInstance() {
        if(instance == null){
            synchronized("MusicPlayer"){
                if(instance==null){
                    instance = new MusicPlayerController();
                }
            }
        }
        return instance;
    }

    private void bindPlayer() {
        playerHolder = new ServiceBinder();
        playerHolder.bindService();
        initialized = true;
    }

    private PlaybackController getPlayer(){
    	return playerHolder.getPlayer();
    }

    /**
     * Owns the service connection and the current PlaybackController: the bound service when
     * connected, a RemotePlayer while waiting, and null after a disconnect or unbind.
     */
    class ServiceBinder {
        /**
         * Volatile because the connection callbacks write it and controller calls read it.
         */
        private volatile PlaybackController player;
        private ServiceConnection connection = new ServiceConnection() {
            // Retries left after a binder of the wrong type. The post-decrement test allows a
            // retry at each value from 5 down to 0, so a fresh binder gets six retries. After a
            // success resets it to 0, one failure still retries and the next does not.
            int retryCount = 5;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Only the in-process LocalBinder carries the service; any other binder counts as
                // a failed connection.
                if (service instanceof MusicPlayerService.LocalBinder) {
                    player = ((MusicPlayerService.LocalBinder) service).getService();
                    // Replays the cached listeners, so observers added while the RemotePlayer
                    // stood in (its addItem does nothing) reach the real player.
                    synchronized (listeners) {
                        for (PlaybackObserver listener : listeners) {
                            player.addItem(listener);
                        }
                    }
                    DebugLog2.verbose("MusicPlayerServiceController", "onServiceConnected:success");
                    retryCount = 0;
                } else {
                    DebugLog2.verbose("MusicPlayerServiceController", "onServiceConnected:failed");
                    if (retryCount-- >= 0) {
                        DebugLog2.verbose("MusicPlayerServiceController", "onServiceConnected:retry");
                        bindService();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Dropping the reference makes the next getPlayer install a RemotePlayer and bind
                // again.
                player = null;
            }

        };

        public ServiceBinder() {
            logInit();
        }

        private void logInit() {
            DebugLog2.warn("MusicPlayerServiceController", "init");
        }

        private void stopMusicService() {
            Intent intent = new Intent(DiskApplication.getInstance(), MusicPlayerService.class);
            DiskApplication.getInstance().stopService(intent);
        }

        public void bindService() {
            DebugLog2.warn("MusicPlayerServiceController", "bindService");
            Intent intent = new Intent(DiskApplication.getInstance(), MusicPlayerService.class);
            // BIND_AUTO_CREATE creates the service if it is not running. The result arrives later
            // through connection, not here.
            DiskApplication.getInstance().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        
        /**
         * Never returns null. On an empty slot it installs a RemotePlayer and starts a bind, and
         * onServiceConnected later overwrites the slot with the service.
         */
        public PlaybackController getPlayer(){
        	if(player==null){
        		player = new RemotePlayer();
        		bindService();
        	}
            return player;
        }

        public void unbindService() {
            DebugLog2.warn("MusicPlayerServiceController", "unBindService");
            player = null;
            @SuppressWarnings("unused")
			Intent intent = new Intent(DiskApplication.getInstance(), MusicPlayerService.class);
            DiskApplication.getInstance().unbindService(connection);
        }
    }

    /**
     * Exact, case-sensitive match on a bare extension: "mp3" passes, while "MP3", ".mp3" and null
     * all return false.
     */
    public static boolean isSupportedAudio(String extension) {
        if ("mp3".equals(extension) || "flac".equals(extension) || "ape".equals(extension) || "wav".equals(extension)
                || "m4a".equals(extension)) {
            return true;
        }
        return false;
    }

    /**
     * Compares each title with key and plays every match without stopping. With titles A, B, A and
     * key A, the track at index 2 ends up current. Without a playlist nothing happens.
     */
    public void playTrackByKey(String key) {
        if (ensureBound()) {
            if (getPlayer().getPlaylist() != null) {
                List<Song> tracks = getPlayer().getPlaylist().getTracks();
                for (int i = 0; null != tracks && i < tracks.size(); i++) {
                    if (tracks.get(i).getTitle().equals(key)) {
                        playTrack(tracks.get(i));
                    }
                }
            }
        }
    }

    public String buildCacheKey(String pickcode, String key) {
        return null;
    }

    public void stop() {
        if (ensureBound()) {
            getPlayer().reset();
        }
    }

    public void seekTo(int a) {
        if (ensureBound()) {
            getPlayer().seekTo(a);
        }
    }

    public void setPlayMode(PlayMode mode) {
        if (ensureBound()) {
            if (getPlayer().getPlaylist() != null) {
                getPlayer().getPlaylist().setMode(mode);
            }
        }
    }

    /**
     * The literal that UserSettings.getMusicSpeed uses as its default maps to 1.0. Any other value
     * goes through Float.parseFloat, so "1.5" gives 1.5f, while non-numeric text or null throws.
     */
    public void setSpeed(String speed) {
        if (ensureBound()) {
            float f = 1;
            if (!"\u6b63\u5e38".equals(speed)) {
                f = Float.parseFloat(speed);
            }
            getPlayer().setSpeed(f);
        }
    }

    public void start() {
        if (ensureBound()) {
            getPlayer().start();
        }
    }

    public boolean addListener(PlaybackObserver listener) {
        if (ensureBound()) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
            return getPlayer().addItem(listener);
        }
        return false;
    }

    public void close() {
        if (ensureBound()) {
            getPlayer().close();
        }
    }

    public int getDuration() {
        if (ensureBound()) {
            return getPlayer().getDuration();
        }
        return 0;
    }

    /**
     * Removing the listener from the cache keeps it from being replayed on a later reconnect.
     */
    public boolean removeListener(PlaybackObserver listener) {
        if (ensureBound()) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
            return getPlayer().removeItem(listener);
        }
        return false;
    }

    /**
     * Returns the album the current playlist was loaded from, or null when there is no playlist.
     */
    public MusicAlbum getPlaylist() {
        if (ensureBound()) {
            if (getPlayer().getPlaylist() != null) {
                return getPlayer().getPlaylist().getSource();
            }
        }
        return null;
    }

    public Song getCurrentSong() {
        if (ensureBound()) {
            if (getPlayer().getPlaylist() != null) {
                return getPlayer().getPlaylist().getCurrentTrack();
            }
        }
        return null;
    }

    public int getPosition() {
        if (ensureBound()) {
            return getPlayer().getPosition();
        }
        return 0;
    }

    public ArrayList<Song> getSongList() {
        if (ensureBound()) {
            if (getPlayer().getPlaylist() != null) {
                return getPlayer().getPlaylist().getTracks();
            }
        }
        return null;
    }

    /**
     * UNKNOWN is returned when there is no playlist, including while RemotePlayer is active.
     */
    public PlayMode getPlayMode() {
        if (ensureBound()) {
            if (getPlayer().getPlaylist() != null) {
                return getPlayer().getPlaylist().getMode();
            }
        }
        return PlayMode.UNKNOWN;
    }

    /**
     * Answers with the player's hasNext, which RemotePlayer always reports as false.
     */
    public boolean isPrepared() {
        if (ensureBound()) {
            return getPlayer().hasNext();
        }
        return false;
    }

    public boolean isPlaying() {
        if (ensureBound()) {
            return getPlayer().isPlaying();
        }
        return false;
    }

    public void next() {
        if (ensureBound()) {
            getPlayer().next();
        }
    }

    public void disableReleaseOnStop() {
        if (ensureBound()) {
            getPlayer().releasePlayer(false);
        }
    }

    public void enableReleaseOnStop() {
        if (ensureBound()) {
            getPlayer().releasePlayer(true);
        }
    }

    public void pause() {
        if (ensureBound()) {
            getPlayer().pause();
        }
    }

    /**
     * Builds and positions the playlist first, then hands it to the player and sends pause.
     * Through RemotePlayer the playlist itself never goes into the intent, only the int that
     * MemoryCache.put returns.
     */
    public void playAlbum(MusicAlbum album, List<Song> songList, Song currentSong) {
        Playlist li = new Playlist();
        li.load(album, songList);
        li.setCurrentTrack(currentSong);
        if (ensureBound()) {
            getPlayer().setPlaylist(li);
            pause();
        }
    }
    
    /** Stand-in used until the service binds; forwards commands to the service through start intents. */
    class RemotePlayer implements PlaybackController {

        /**
         * The three senders differ only in the type of the extra. Each one starts
         * MusicPlayerService with the command code under music_player_cmd and adds the value only
         * when key is non-empty.
         */
        private void sendFloatCommand(int code, String key,float data){
            Intent intent = new Intent(DiskApplication.getInstance(), MusicPlayerService.class);
            intent.putExtra("music_player_cmd", code);
            if (!TextUtils.isEmpty(key)) {
                intent.putExtra(key, data);
            }
            DiskApplication.getInstance().startService(intent);
        }
        
        private void sendIntCommand(int code, String key,int data){
            Intent intent = new Intent(DiskApplication.getInstance(), MusicPlayerService.class);
            intent.putExtra("music_player_cmd", code);
            if (!TextUtils.isEmpty(key)) {
                intent.putExtra(key, data);
            }
            DiskApplication.getInstance().startService(intent);
        }
        
        private void sendSerializableCommand(int code, String key,Serializable data){
            Intent intent = new Intent(DiskApplication.getInstance(), MusicPlayerService.class);
            intent.putExtra("music_player_cmd", code);
            if (!TextUtils.isEmpty(key)) {
                intent.putExtra(key, data);
            }
            DiskApplication.getInstance().startService(intent);
        }
        @Override
		public void seekTo(int position) {
        	sendIntCommand(5, "seek_to", position);
		}

		@Override
		public void setSpeed(float speed) {
			sendFloatCommand(13, "set_speed", speed);
		}

		@Override
		public void setPlaylist(Playlist playlist) {
			// The Playlist is stored in MemoryCache, and only the returned int goes into the
			// intent.
			sendIntCommand(6, "update_play_list", MemoryCache.put(playlist));
		}

		@Override
		public void releasePlayer(boolean release) {
			// The boolean is boxed to Boolean, which is Serializable, so it can use the
			// serializable sender.
			sendSerializableCommand(3, "release_player", release);
		}
		
        /**
         * A null key means no extra is added, so the false argument is never sent.
         */
        private void sendCommand(int which){
        	sendSerializableCommand(which, null, false);
        }
		
		@Override
		public void pause() {
			sendCommand(1);
		}

		@Override
		public void close() {
			sendCommand(10);
		}

		/**
		 * The query methods return empty defaults because a start intent cannot carry a value
		 * back. Until the service binds, callers see no playlist, zero and false.
		 */
		@Override
		public Playlist getPlaylist() {
			return null;
		}

		@Override
		public int getPosition() {
			return 0;
		}

		@Override
		public int getDuration() {
			return 0;
		}

		@Override
		public boolean removeItem(PlaybackObserver observer) {
			return false;
		}

		@Override
		public boolean addItem(PlaybackObserver observer) {
			return false;
		}

		@Override
		public boolean isPlaying() {
			return false;
		}

		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public void reset() {
			sendCommand(8);
		}

		@Override
		public void next() {
			sendCommand(7);
		}

		@Override
		public void start() {
			sendCommand(2);
		}
    }
    
    public static boolean isInitialized(){
    	return initialized;
    }
}
