/*
 * Stores download task records in the "tbl_download" SQLite table, where each row is identified by
 * a user ID and task ID pair. Deletes and saves hold the write lock of one shared read-write lock,
 * and queries hold its read lock, so several reads can run together while each write runs alone.
 * saveTask turns a task into column values through toContentValues, then updates the matching row
 * or inserts a new one. queryTasks turns each returned row back into a task through readTask.
 */
package app.download2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DownloadDao {
    private DatabaseHelper dbHelper;
    /**
     * This lock is shared by every method of this instance. Fairness is off, so waiting threads
     * are not served in arrival order.
     */
    ReadWriteLock lock = new ReentrantReadWriteLock(false);

    public DownloadDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Removes every row for every user.
     */
    public void deleteAll() {
        this.lock.writeLock().lock();
        this.dbHelper.getWritableDatabase().delete("tbl_download", null, null);
        this.lock.writeLock().unlock();
    }

    /**
     * Only a row matching both IDs is removed. If no row matches, the table is left unchanged.
     */
    public void deleteTask(String userID, String taskID) {
        this.lock.writeLock().lock();
        this.dbHelper.getWritableDatabase().delete("tbl_download", "userID = ? AND taskID = ? ", new String[]{userID, taskID});
        this.lock.writeLock().unlock();
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned the cursor on a row that
     * has all the named columns. Several column names differ from the task fields: startDate fills
     * the update time, endDate fills the finish time, and taskHash fills the MD5 field.
     */
    DownloadTask2 readTask(Cursor c) {
        DownloadTask2 tk = new DownloadTask2(c.getString(c.getColumnIndex("userID")), c.getString(c.getColumnIndex("taskID")), c.getString(c.getColumnIndex("url")), c.getString(c.getColumnIndex("filePath")));
        tk.setFileName(c.getString(c.getColumnIndex("fileName")));
        tk.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
        tk.setDownloadSize(c.getLong(c.getColumnIndex("downloadSize")));
        tk.setCreateTime(c.getLong(c.getColumnIndex("createDate")));
        tk.setUpdateTime(c.getLong(c.getColumnIndex("startDate")));
        tk.setFinishTime(c.getLong(c.getColumnIndex("endDate")));
        tk.setFileSha1(c.getString(c.getColumnIndex("fileHash")));
        tk.setFileMd5(c.getString(c.getColumnIndex("taskHash")));
        tk.setExpectedMd5(c.getString(c.getColumnIndex("targetHash")));
        tk.setDeleted(true);
        // The last download size is seeded with the stored downloaded size.
        tk.setLastDownloadSize(tk.getDownloadSize());
        return tk;
    }

    /**
     * Returns tasks in ascending startDate order, which holds the stored update time. A null or
     * empty userID returns the tasks of all users. If an exception occurs, its stack trace is
     * printed and the tasks read so far are returned.
     */
    public ArrayList<DownloadTask2> queryTasks(String userID) {
        ArrayList<DownloadTask2> tasks = new ArrayList();
        this.lock.readLock().lock();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            if (TextUtils.isEmpty(userID)) {
                // Table and column names are formatted into the query as constants, and only the
                // userID value is passed as a bound parameter.
                c = db.rawQuery(String.format("SELECT * from %s ORDER BY %s", new Object[]{"tbl_download", "startDate"}), null);
            } else {
                c = db.rawQuery(String.format("SELECT * from %s WHERE  %s = ? ORDER BY %s", new Object[]{"tbl_download", "userID", "startDate"}), new String[]{userID});
            }
            while (c.moveToNext()) {
                tasks.add(readTask(c));
            }
            if (c != null) {
                c.close();
            }
            this.lock.readLock().unlock();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (c != null) {
                c.close();
            }
            this.lock.readLock().unlock();
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
        return tasks;
    }

    /**
     * The lookup for the same user and task chooses between update and insert, and both steps run
     * under the write lock. Because of this, another saveTask on this instance cannot insert the
     * same pair between the check and the write. The content values are built before the lock is
     * taken.
     */
    public void saveTask(DownloadTask2 tk) {
        ContentValues cv = new ContentValues();
        toContentValues(tk, cv);
        this.lock.writeLock().lock();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * from tbl_download WHERE userID = ? AND taskID = ? ", new String[]{tk.getUserId(), tk.getTaskId()});
            if (cursor.moveToNext()) {
                db.update("tbl_download", cv, "userID = ? AND taskID = ? ", new String[]{tk.getUserId(), tk.getTaskId()});
            } else {
                db.insert("tbl_download", null, cv);
            }
            if (cursor != null) {
                cursor.close();
            }
            this.lock.writeLock().unlock();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            this.lock.writeLock().unlock();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Fills cv with the same columns that readTask reads back. Note that startDate holds the
     * update time and taskHash takes the URL hash.
     */
    void toContentValues(DownloadTask2 tk, ContentValues cv) {
        cv.put("userID", tk.getUserId());
        cv.put("taskID", tk.getTaskId());
        cv.put("url", tk.getUrl());
        cv.put("filePath", tk.getFilePath());
        cv.put("fileName", tk.getFileName());
        cv.put("fileSize", Long.valueOf(tk.getFileSize()));
        cv.put("downloadSize", Long.valueOf(tk.getDownloadSize()));
        cv.put("createDate", Long.valueOf(tk.getCreateTime()));
        cv.put("startDate", Long.valueOf(tk.getUpdateTime()));
        cv.put("endDate", Long.valueOf(tk.getFinishTime()));
        cv.put("fileHash", tk.getFileSha1());
        cv.put("taskHash", tk.getUrlHash());
        cv.put("targetHash", tk.getExpectedMd5());
    }

    /**
     * Equivalent to queryTasks without a user filter.
     */
    public ArrayList<DownloadTask2> getAllTasks() {
        return queryTasks(null);
    }
}
