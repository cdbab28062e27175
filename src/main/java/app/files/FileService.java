/*
 * Forwards every music request to one MusicCloudClientImpl that the constructor builds, and keeps
 * no state of its own. Each public method returns whatever the delegate returns, or nothing. The
 * constructor wraps the given Handler in a ResultCallback and passes it to the client, so the
 * client works through that Handler.
 */
package app.files;

import android.os.Handler;

import music.MusicAlbum;
import music.Song;

import com.melverel.box.androidclient.disk.model.RemoteFile;

import state.PackedKey;

import callback.ResultCallback;

import java.util.ArrayList;

public class FileService {
    private ResultCallback transport;

    private MusicCloudClientImpl delegate;


    public FileService(Handler handler) {

        // The transport has to exist before the delegate, because the delegate is built around it.
        transport = new ResultCallback(handler);

        delegate = new MusicCloudClientImpl(transport);

    }

    public void addMusicToTmpAlbum(RemoteFile file, String remark) {
        delegate.addMusicToTmpAlbum(file, remark);
    }

    public void favMusic(Song entry, boolean add) {
         delegate.favMusic(entry, add);
    }



    /**
     * Like getAllAlbumList and getLocalMusicList, this returns its list directly; the other
     * methods return nothing.
     */
    public ArrayList<MusicAlbum> getLocalAlbumList(String folderId, PackedKey params) {
        return delegate.getLocalAlbumList(folderId, params);
    }

    public ArrayList<MusicAlbum> getAllAlbumList(PackedKey params) {

        return delegate.getAllAlbumList(params);
    }

    public void refreshAlbumList(PackedKey params) {
        delegate.refreshAlbumList(params);
    }

    public ArrayList<Song> getLocalMusicList(String folderId, PackedKey params) {
         return delegate.getLocalMusicList(folderId, params);
    }

    public void getFondAlbumList(String folderId, PackedKey params) {
        delegate.getFondAlbumList(folderId, params);
    }

    public void getMusicDetailPlay(Song entry) {
        delegate.getMusicDetailPlay(entry);
    }

    /**
     * All five strings reach the delegate unchanged and in the same order.
     */
    public void requestMusicPlayUrl(String pickCode, String fileId, String category, String cacheKey, String remark) {
        delegate.requestMusicPlayUrl(pickCode, fileId, category, cacheKey, remark);
    }
}
