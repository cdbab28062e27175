/*
 * Supplies the one SQLiteOpenHelper for the app's database file, created lazily against the
 * application context. When the file is first created it makes only the user table; the music
 * tables are added later by MusicDao as needed.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melverel.box.androidclient.DiskApplication;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "yywTV.db"; //库名
    private static final int VERSION = 1; //版本号
    /**
     * Volatile so the double-checked lazy init in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile DbHelper instance;

    private DbHelper(Context context){
        super(context, DB_NAME, null, VERSION);
    }

    public static DbHelper getInstance(){
        if(null == instance) {
            synchronized ("DBHelper") {
                if(null == instance) {
                    instance = new DbHelper(DiskApplication.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //用户表
        String table_user = "CREATE TABLE tb_user (uid TEXT PRIMARY KEY )";
        DebugLog.log("DBHelper", table_user);
        db.execSQL(table_user);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
