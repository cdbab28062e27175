package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the download tasks (DownloadDao): one table, tbl_download, keyed by user and task.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "download.db";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_download (userID TEXT, taskID TEXT, url TEXT, filePath TEXT, fileName TEXT,"
                + " fileSize INTEGER, downloadSize INTEGER, createDate INTEGER, startDate INTEGER, endDate INTEGER,"
                + " fileHash TEXT, taskHash TEXT, targetHash TEXT, PRIMARY KEY (userID, taskID))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
