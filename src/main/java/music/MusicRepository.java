/*
 * Singleton that loads and saves albums and songs by passing each call to MusicDao, keyed by type
 * or album id plus user id. nameOf maps a ListKind to its string name.
 */
package music;

import app.db.MusicDao;

import java.util.ArrayList;

public class MusicRepository {

    public enum ListKind {
        ALL, RECENT, RECEIVE
    }

    /**
     * Indexed by ListKind ordinal, so the order must match the enum: ALL gives "all", RECENT gives
     * "recent" and RECEIVE gives "receive".
     */
    private static String[] typeNames = {"all", "recent", "receive"};

    private static MusicRepository instance;
    private MusicRepository() {
    }
    public static MusicRepository getInstance() {
        if (instance == null) {
            // The second null check inside the lock keeps two callers that both passed the first
            // check from each creating an instance.
            synchronized("MusicData") {
                if (instance == null) {
                    instance = new MusicRepository();
                }
            }
        }
        return instance;
    }

    public static String nameOf(ListKind kind) {
        return typeNames[kind.ordinal()];
    }

    public ArrayList<MusicAlbum> loadAlbums(String type, String uid) {
        return MusicDao.getInstance().getTopics(type, uid);
    }

    public ArrayList<Song> loadSongs(String uid, String album_id) {
        return MusicDao.getInstance().getMusic(uid, album_id);
    }

    public void saveAlbums(String type, String uid, ArrayList<MusicAlbum> albums) {
        MusicDao.getInstance().saveTopics(type, uid, albums);
    }

    public void saveSongs(String uid, String album_id, ArrayList<Song> songs) {
        MusicDao.getInstance().saveMusic(uid, album_id, songs);
    }

}
