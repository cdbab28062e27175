package app.files;

import android.os.Handler;

import music.MusicAlbum;
import music.Song;

import com.melverel.box.androidclient.disk.model.RemoteFile;

import state.PackedKey;

import callback.ResultCallback;

import java.util.ArrayList;

/**
 * Thin front over MusicCloudClientImpl. Each method forwards its arguments unchanged to the
 * delegate method it calls, so look there for behaviour.
 */
public class FileService {
    private ResultCallback transport;

    private MusicCloudClientImpl delegate;


    /**
     * One ResultCallback wraps the given Handler and is the only one handed to the delegate.
     */
    public FileService(Handler handler) {

        transport = new ResultCallback(handler);

        delegate = new MusicCloudClientImpl(transport);

    }

    public void renameFile(RemoteFile album, String newName) {
        delegate.addMusicToTmpAlbum(album, newName);
    }

    public void setStarred(Song entry, boolean add) {
         delegate.favMusic(entry, add);
    }



    public ArrayList<MusicAlbum> loadFolders(String folderId, PackedKey params) {
        return delegate.getLocalAlbumList(folderId, params);
    }

    public ArrayList<MusicAlbum> loadRootFolders(PackedKey params) {

        return delegate.getAllAlbumList(params);
    }

    public void refreshFolders(PackedKey params) {
        delegate.refreshAlbumList(params);
    }

    public ArrayList<Song> loadFiles(String folderId, PackedKey params) {
         return delegate.getLocalMusicList(folderId, params);
    }

    public void clearFiles(String folderId, PackedKey params) {
        delegate.getFondAlbumList(folderId, params);
    }

    public void removeFile(Song entry) {
        delegate.getMusicDetailPlay(entry);
    }

    public void moveFile(String fileId, String fileName, String folderId, String from, String to) {
        delegate.requestMusicPlayUrl(fileId, fileName, folderId, from, to);
    }
}
