package app.music2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;

import java.util.ArrayList;
import java.util.List;

import app.files.FileService;
import app.ui.MessageHost;
import app.util2.ToastUtil;
import music.ListResult;
import music.MusicAlbum;
import music.Song;
import music.SongInfo;
import state.PackedKey;

/**
 * Loads albums, the songs of an album and a song's details for a music page. Each load hands the
 * cached copy to the listener at once (when there is one), and the server's answer follows on the
 * main thread. Answers to an older request of the same kind, or for a page that is no longer
 * active, are dropped.
 */
public class AlbumLoader {
    /** the favourite songs album, also the source named to FavoriteListener */
    private static final String FAVORITE_ID = "-1";
    /** the recently played album, also the source named to AlbumsListener */
    private static final String RECENT_ID = "1";

    private final MessageHost host;
    private final FileService fileService;
    private final int loaderId = System.identityHashCode(this);
    private int requestSeq = 0;
    private PackedKey albumsKey;
    private PackedKey songsKey;
    private PackedKey recentKey;
    private PackedKey favoriteKey;
    private MusicAlbum songsAlbum;
    private boolean refreshSongs;
    private List<MusicAlbum> albums;

    private AlbumsLoadListener albumsLoadListener;
    private LoadListener loadListener;
    private AlbumSongsLoadListener albumSongsLoadListener;
    private AlbumRefreshListener albumRefreshListener;
    private AlbumsListener albumsListener;
    private FavoriteListener favoriteListener;
    private LyricLoadListener lyricLoadListener;
    private PlayChangeListener playChangeListener;

    public AlbumLoader(MessageHost host) {
        this.host = host;
        this.fileService = new FileService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onResult(msg);
            }
        });
    }

    public void setAlbumsLoadListener(AlbumsLoadListener listener) {
        albumsLoadListener = listener;
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setAlbumSongsLoadListener(AlbumSongsLoadListener listener) {
        albumSongsLoadListener = listener;
    }

    public void setAlbumRefreshListener(AlbumRefreshListener listener) {
        albumRefreshListener = listener;
    }

    public void setAlbumsListener(AlbumsListener listener) {
        albumsListener = listener;
    }

    public void setFavoriteListener(FavoriteListener listener) {
        favoriteListener = listener;
    }

    public void setLyricLoadListener(LyricLoadListener listener) {
        lyricLoadListener = listener;
    }

    public void setPlayChangeListener(PlayChangeListener listener) {
        playChangeListener = listener;
    }

    /**
     * All albums of the user. Without an account nothing is requested and the listeners get null.
     */
    public void loadAlbums() {
        albumsKey = renewKey(albumsKey);
        List<MusicAlbum> local = fileService.getAllAlbumList(albumsKey);
        if (local != null || DiskApplication.getInstance().ensureAccount() == null) {
            deliverAlbums(local);
        }
    }

    /**
     * The songs of an album, to AlbumSongsLoadListener.
     */
    public void loadAlbumSongs(MusicAlbum album) {
        requestSongs(album, false);
    }

    private void requestSongs(MusicAlbum album, boolean refresh) {
        songsKey = renewKey(songsKey);
        songsAlbum = album;
        refreshSongs = refresh;
        List<Song> local = fileService.getLocalMusicList(album.getId(), songsKey);
        if (local != null) {
            deliverSongs(album, local);
        }
    }

    /**
     * Drops the answer to a song load still under way.
     */
    public void prepare() {
        if (songsKey != null) {
            songsKey.consume();
        }
        songsAlbum = null;
    }

    public void load(MusicAlbum album) {
        loadAlbumSongs(album);
    }

    /**
     * The songs of an album, handed to AlbumRefreshListener with the album list.
     */
    public void loadAlbum(MusicAlbum album) {
        requestSongs(album, true);
    }

    /**
     * The albums of the recently played songs, to AlbumsListener.
     */
    public void loadRecentAlbums() {
        recentKey = renewKey(recentKey);
        List<MusicAlbum> local = fileService.getLocalAlbumList(RECENT_ID, recentKey);
        if (local != null && albumsListener != null) {
            albumsListener.onAlbums(RECENT_ID, local);
        }
    }

    /**
     * The favourite songs as one album, then the favourite albums, to FavoriteListener.
     */
    public void loadFavoriteAlbums() {
        favoriteKey = renewKey(favoriteKey);
        fileService.getFondAlbumList(FAVORITE_ID, favoriteKey);
    }

    public void loadSongDetail(Song song) {
        fileService.getMusicDetailPlay(song);
    }

    /**
     * The previous key is consumed, so the client drops work still queued for it.
     */
    private PackedKey renewKey(PackedKey old) {
        if (old != null) {
            old.consume();
        }
        return PackedKey.fromParts(loaderId, ++requestSeq);
    }

    private boolean isCurrent(ListResult<?> result, PackedKey key) {
        return key != null && result.getLyric() != null && result.getLyric().isSameKey(key);
    }

    private void deliverAlbums(List<MusicAlbum> list) {
        if (list != null) {
            albums = list;
        }
        if (albumsLoadListener != null) {
            albumsLoadListener.onAlbumsLoaded(list);
        }
        if (loadListener != null) {
            loadListener.onLoaded(list);
        }
    }

    /**
     * The album carries its songs from here on (null songs: the load failed, and an album that had
     * none gets an empty list).
     */
    private void deliverSongs(MusicAlbum album, List<Song> songs) {
        if (songs != null || album.getMusicList() == null) {
            album.setMusicList(songs == null ? null : new ArrayList<>(songs));
        }
        if (albumSongsLoadListener != null) {
            albumSongsLoadListener.onAlbumSongsLoaded(album, songs);
        }
        if (refreshSongs && songs != null && albumRefreshListener != null) {
            albumRefreshListener.onAlbumRefreshed(album, albums);
        }
    }

    private void onResult(Message msg) {
        if (host != null && !host.isActive()) {
            return;
        }
        switch (msg.what) {
            case 50000001: // albums loaded
                ListResult<MusicAlbum> all = (ListResult<MusicAlbum>) msg.obj;
                if (isCurrent(all, albumsKey)) {
                    deliverAlbums(all.getItems());
                }
                break;
            case 50000002: // albums failed
                showError(msg.obj);
                deliverAlbums(null);
                break;
            case 50000003: // songs of an album, finished or failed
                ListResult<Song> songs = (ListResult<Song>) msg.obj;
                if (!isCurrent(songs, songsKey) || songsAlbum == null
                        || !songsAlbum.getId().equals(songs.getTitle())) {
                    break;
                }
                if (!songs.isFinished()) {
                    showError(songs.getCursor());
                }
                deliverSongs(songsAlbum, songs.isFinished() ? songs.getItems() : null);
                break;
            case 50000028: // albums of the recent list
                ListResult<MusicAlbum> recent = (ListResult<MusicAlbum>) msg.obj;
                if (isCurrent(recent, recentKey) && albumsListener != null) {
                    albumsListener.onAlbums(recent.getTitle(), recent.getItems());
                }
                break;
            case 50000034: // favourite albums
                ListResult<MusicAlbum> favorites = (ListResult<MusicAlbum>) msg.obj;
                if (isCurrent(favorites, favoriteKey) && favoriteListener != null) {
                    favoriteListener.onFavorites(FAVORITE_ID, favorites.getItems());
                }
                break;
            case 50000029: // recent or favourite albums failed
            case 50000035:
                showError(msg.obj);
                break;
            case 50000022: // song details
            case 50000023:
                SongInfo info = (SongInfo) msg.obj;
                if (msg.what == 50000023) {
                    showError(info.getError());
                }
                if (lyricLoadListener != null) {
                    lyricLoadListener.onLyricLoaded(info.getSong(), info);
                }
                if (playChangeListener != null) {
                    playChangeListener.onPlayChanged(info.getSong(), info);
                }
                break;
        }
    }

    private void showError(Object message) {
        if (message != null && !TextUtils.isEmpty(message.toString())) {
            ToastUtil.showToast(DiskApplication.getInstance(), message.toString());
        }
    }

    public interface AlbumsLoadListener {
        void onAlbumsLoaded(List<MusicAlbum> albums);
    }

    public interface LoadListener {
        void onLoaded(List<MusicAlbum> albums);
    }

    public interface AlbumSongsLoadListener {
        void onAlbumSongsLoaded(MusicAlbum album, List<Song> songs);
    }

    public interface AlbumRefreshListener {
        void onAlbumRefreshed(MusicAlbum album, List<MusicAlbum> albums);
    }

    public interface AlbumsListener {
        void onAlbums(String source, List<MusicAlbum> albums);
    }

    public interface FavoriteListener {
        void onFavorites(String source, List<MusicAlbum> albums);
    }

    public interface LyricLoadListener {
        void onLyricLoaded(Song song, SongInfo info);
    }

    public interface PlayChangeListener {
        void onPlayChanged(Song song, SongInfo info);
    }
}
