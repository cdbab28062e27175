/*
 * Caches music albums and songs in SQLite, with one album table per user and folder and one song
 * table per user and album. getTopics and getMusic read under the shared read lock. saveTopics and
 * saveMusic hold the exclusive write lock while they check for the table, create or empty it, and
 * refill it in one transaction. Table names come from SqlQueries and are quoted before use, and
 * every statement goes through the DbHelper singleton.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import music.MusicAlbum;
import music.Song;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MusicDao {
    /**
     * Non-fair read/write lock taken by the public methods: several reads may run together, but a
     * save excludes all reads and other saves on this instance.
     */
    ReadWriteLock lock = new ReentrantReadWriteLock(false);
    private static volatile MusicDao instance;

    private MusicDao(){

    }

    /**
     * Wraps a name in double quotes and doubles any quote inside, so a user-derived table name is
     * read as one identifier; for example ab"c becomes "ab""c".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Counts rows in sqlite_master with this name and returns true only when the first row's count
     * is above zero; the cursor is closed on every path.
     */
    private boolean tableExists(String tableName){
        String sqlTableExist = SqlQueries.buildTableExistsQuery(tableName);
        DebugLog.log("DBMusic", sqlTableExist);
        Cursor cursor = DbHelper.getInstance().getReadableDatabase().rawQuery(sqlTableExist, null);
        try{
            if(null != cursor){
                if(cursor.moveToNext()){
                    int count = cursor.getInt(0);
                    if(count > 0){
                        return true;
                    }
                }
            }
        }finally{
            if(null != cursor){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Deletes every row but keeps the table and its schema, so later inserts need no create step.
     */
    private void dropTable(String tableName){
        String sqlDropTable = "DELETE FROM " + quoteIdentifier(tableName);
        DebugLog.log("DBMusic", sqlDropTable);
        DbHelper.getInstance().getWritableDatabase().execSQL(sqlDropTable);
    }

    private void createAlbumTable(String tableName){
        String sqlCreateTable = SqlQueries.AlbumTableContract.createAlbumTable(tableName);
        DebugLog.log("DBMusic", sqlCreateTable);
        DbHelper.getInstance().getWritableDatabase().execSQL(sqlCreateTable);
    }

    private void createMusicTable(String tableName){
        String sqlCreateTable = SqlQueries.MusicTableContract.createMusicTable(tableName);
        DebugLog.log("DBMusic", sqlCreateTable);
        DbHelper.getInstance().getWritableDatabase().execSQL(sqlCreateTable);
    }

    /**
     * Double-checked lazy singleton; volatile on the field keeps the unlocked null check from
     * seeing a half-built object.
     */
    public static MusicDao getInstance(){
        if(null == instance) {
            synchronized ("DBMusic") {
                if(null == instance) {
                    instance = new MusicDao();
                }
            }
        }
        return instance;
    }

    /**
     * Binds the six album fields in the listed column order; each must land in the column
     * queryTopics reads it back from for a save and load to round-trip.
     */
    private void insertTopic(SQLiteDatabase db, String tableName, MusicAlbum album){
        String sqlInsertTopic = "INSERT INTO " + quoteIdentifier(tableName) + " (uid,music_count,pic,topic_id,topic_name,topic_sort) VALUES(?,?,?,?,?,?)";
        DebugLog.log("DBMusic", sqlInsertTopic);
        db.execSQL(sqlInsertTopic, new Object[]{album.getUid(), album.getTotal(), album.getCoverImageUrl(), album.getId(), album.getName(), album.getTopicSort()});
    }

    private void insertMusic(SQLiteDatabase db, String tableName, Song song){
        // artist, atime and user_id get a literal single space; the eight bound values fill
        // file_id through url in order, pairing title with file_id, selected with fond as "true"
        // or "false", and so on, the same pairing queryMusic reads back.
        String sqlInsertMusic = "INSERT INTO " + quoteIdentifier(tableName) + " (artist,atime,file_id,fond,id,file_name,album_pic,pick_code,topic_id,url,user_id) VALUES(\" \",\" \",?,?,?,?,?,?,?,?,\" \")";
        DebugLog.log("DBMusic", sqlInsertMusic);
        db.execSQL(sqlInsertMusic, new Object[]{song.getTitle(), String.valueOf(song.isSelected()), song.getSongId(), song.getFileName(), song.getSourceTag(), song.getQuality(), song.getAlbum(), song.getLyricsUrl()});
    }

    /**
     * Loads the stored rows and compares them with List.equals, which checks size and then each
     * pair in order with Song.equals; if the read fails the stored list is empty, so any non-empty
     * input counts as changed.
     */
    private boolean isChanged(String tableName, ArrayList<Song> musics){
        ArrayList<Song> songs = new ArrayList<>();
        queryMusic(tableName, songs, null);
        return !musics.equals(songs);
    }

    private void queryTopics(String tableName, ArrayList<MusicAlbum> topics, String order) {
        if (null == topics) {
            return;
        }
        String sqlSelect = "SELECT * FROM " + quoteIdentifier(tableName);
        // The order text is appended as-is, without quoting; null or empty means no ORDER BY.
        if(!TextUtils.isEmpty(order)){
            sqlSelect += " ORDER BY " + order;
        }
        DebugLog.log("DBMusic", sqlSelect);
        try{
            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery(sqlSelect,null);
            if(null != cursor){
                while (cursor.moveToNext()) {
                    MusicAlbum topic = new MusicAlbum();
                    topic.setTotal(cursor.getInt(cursor.getColumnIndex("music_count")));
                    topic.setCoverImageUrl(cursor.getString(cursor.getColumnIndex("pic")));
                    topic.setId(cursor.getString(cursor.getColumnIndex("topic_id")));
                    topic.setName(cursor.getString(cursor.getColumnIndex("topic_name")));
                    topic.setTopicSort(cursor.getString(cursor.getColumnIndex("topic_sort")));
                    topic.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    topics.add(topic);
                }
                cursor.close();
            }
        }catch (Exception e){
        }
    }

    private void queryMusic(String tableName, ArrayList<Song> musics, String order) {
        if (null == musics) {
            return;
        }
        String sqlSelect = "SELECT * FROM " + quoteIdentifier(tableName);
        if(!TextUtils.isEmpty(order)){
            sqlSelect += " ORDER BY " + order;
        }
        DebugLog.log("DBMusic", sqlSelect);
        // Any exception while reading is swallowed, leaving the list with the rows added so far.
        try{
            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery(sqlSelect,null);
            if(null != cursor){
                while (cursor.moveToNext()) {
                    Song song = new Song();
                    song.setTitle(cursor.getString(cursor.getColumnIndex("file_id")));
                    // fond holds String.valueOf(boolean); parseBoolean turns anything but "true"
                    // (ignoring case) back into false.
                    song.setSelected(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("fond"))));
                    song.setSongId(cursor.getString(cursor.getColumnIndex("id")));
                    song.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                    song.setSourceTag(cursor.getString(cursor.getColumnIndex("album_pic")));
                    song.setQuality(cursor.getString(cursor.getColumnIndex("pick_code")));
                    song.setAlbum(cursor.getString(cursor.getColumnIndex("topic_id")));
                    song.setLyricsUrl(cursor.getString(cursor.getColumnIndex("url")));
                    musics.add(song);
                }
                cursor.close();
            }
        }catch (Exception e){
        }
    }

    /**
     * Returns null when the album table does not exist yet and an empty list when it exists with
     * no rows, so callers can tell never-saved from saved-empty.
     */
    public ArrayList<MusicAlbum> getTopics(String userid, String folderId) {
        lock.readLock().lock();
        ArrayList<MusicAlbum> topics = null;
        String tableName = SqlQueries.AlbumTableContract.albumTableName(userid, folderId);
        if (tableExists(tableName)) {
            topics = new ArrayList<>();
            queryTopics(tableName, topics, null);
        }
        lock.readLock().unlock();
        return topics;
    }

    /**
     * Same null-versus-empty contract as getTopics, for the song table keyed by user and album id.
     */
    public ArrayList<Song> getMusic(String userid, String topicId){
        lock.readLock().lock();
        ArrayList<Song> musics = null;
        String tableName = SqlQueries.MusicTableContract.musicTableName(userid, topicId);
        if(tableExists(tableName)){
            musics = new ArrayList<>();
            queryMusic(tableName, musics, null);
        }
        lock.readLock().unlock();
        return musics;
    }

    /**
     * Always replaces the stored albums: an existing table is emptied, a missing one is created,
     * and then every album is inserted in one transaction. A null list leaves the table untouched.
     */
    public void saveTopics(String userid, String folderId, ArrayList<MusicAlbum> topics){
        lock.writeLock().lock();
        String tableName = SqlQueries.AlbumTableContract.albumTableName(userid, folderId);
        if (null != topics) {
            if (tableExists(tableName)) {
                dropTable(tableName);
            } else {
                createAlbumTable(tableName);
            }
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < topics.size(); i++) {
                MusicAlbum topic = topics.get(i);
                insertTopic(db, tableName, topic);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        lock.writeLock().unlock();
    }

    public void saveMusic(String userid, String topicId, ArrayList<Song> musics){
        lock.writeLock().lock();
        try {
            String tableName = SqlQueries.MusicTableContract.musicTableName(userid, topicId);
            if(null != musics) {
                // The table is created before isChanged so the comparison reads a real, empty
                // table and the inserts below have a target.
                if(!tableExists(tableName)){
                    createMusicTable(tableName);
                }
                // Rewrites only when the content differs; for example, saving the same three songs
                // twice skips the delete and the inserts on the second call.
                if (isChanged(tableName, musics)) {
                    dropTable(tableName);
                    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                    db.beginTransaction();
                    // endTransaction in finally commits only if setTransactionSuccessful was
                    // reached, so an insert that throws rolls back the inserts of this batch.
                    try {
                        for (int i = 0; i < musics.size(); i++) {
                            Song song = musics.get(i);
                            insertMusic(db, tableName, song);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        } finally {
            // Released in finally so an exception from a query or insert never leaves the write
            // lock held.
            lock.writeLock().unlock();
        }
    }
}
