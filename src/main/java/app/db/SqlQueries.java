/*
 * Builds the SQL text and table names that MusicDao uses: an existence check against
 * sqlite_master, per-user album and song table names, and their CREATE statements with the names
 * quoted as identifiers.
 */
package app.db;

import android.database.DatabaseUtils;
import android.provider.BaseColumns;

public class SqlQueries {
    public static String buildTableExistsQuery(String table) {
        // The name is escaped as a string literal here, not as an identifier, because it is
        // compared with sqlite_master's name column.
        return "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=" + DatabaseUtils.sqlEscapeString(table);
    }

    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public static abstract class AlbumTableContract implements BaseColumns {
        public static String albumTableName(String userId, String folderId) {
            // Plain concatenation; for example, user 7 and folder 42 give tb_music_album_7_42, and
            // a null part becomes the text null.
            return ("tb_music_album_" + userId + "_" + folderId);
        }

        public static String createAlbumTable(String tableName) {
            return ("CREATE TABLE " + quoteIdentifier(tableName)) +
                    " (_id INTEGER PRIMARY KEY," +
                    "topic_id TEXT," +
                    "uid TEXT," +
                    "topic_name TEXT," +
                    "topic_sort TEXT," +
                    "pic TEXT," +
                    "music_count INTEGER )";
        }
    }

    public static abstract class MusicTableContract implements BaseColumns {
        public static String musicTableName(String userId, String topicId) {
            // Each hyphen in the album id becomes minus_, so album -3 for user 7 gives
            // tb_music_music_7_minus_3; a null album id throws NullPointerException.
            return "tb_music_music_" + userId + "_" + topicId.replace("-", "minus_");
        }

        public static String createMusicTable(String tableName) {
            return ("CREATE TABLE " + quoteIdentifier(tableName)) +
                    " (id TEXT PRIMARY KEY," +
                    "user_id TEXT," +
                    "file_id TEXT," +
                    "topic_id TEXT," +
                    "file_name TEXT," +
                    "pick_code TEXT," +
                    "fond TEXT," +
                    "album_pic TEXT," +
                    "atime TEXT," +
                    "artist TEXT," +
                    "url TEXT )";
        }
    }
}
