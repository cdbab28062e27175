/*
 * Coordinates downloads. addTask finds or creates a DownloadTask2 record, prepareTask registers it
 * in the store with a DownloadTask runner, and startTask launches that runner. A shared list of
 * in-flight records limits starts to five. A record joins the list when its runner reports
 * EVENT_BEGIN_CONNECTING and leaves it on EVENT_FINISH_CONNECTING, which then starts whatever task
 * the store offers next. Every runner event goes to the store's notifyState after the manager's
 * own bookkeeping. Files go to a download directory on external storage when it is mounted, and to
 * the app's internal files directory otherwise.
 */
package app.download2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;

import app.files2.CacheDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import callback.ResultCallback;

/**
 * 文件下载管理
 */
public class DownloadManager {

    private static DownloadManager instance;
    final Context context;

    /**
     * The shared instance is built on the first call, bound to the application context.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(DiskApplication.getInstance());
        }
        return instance;
    }

    // 放在 SD 卡中的下载目录
    File downloadDir;

    DownloadManager2 store;

    /**
     * Holds records whose runner has sent EVENT_BEGIN_CONNECTING but not yet
     * EVENT_FINISH_CONNECTING; its size is the concurrency count checked in startTask. It is
     * guarded by locking the list itself, because the events arrive on the runners' pool threads.
     */
    final List<DownloadTask2> tasks = new ArrayList<>(5);// 下载中任务列表
    final TaskConfig defaultConfig = new TaskConfig("yyw");

    public DownloadManager(Context context) {
        this.context = context;
        store = new DownloadManager2(new DownloadDao(context));
        // External storage is chosen only when it is mounted; otherwise internal storage is used,
        // so downloadDir is always set.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downloadDir = CacheDirs.getDownloadDir();
        } else {
            downloadDir = context.getFilesDir();
        }
    }

    private DownloadTask.DownloadCallback listener = (event, task) -> onTaskEvent(event, task);

    /**
     * Updates the in-flight list, timestamps and persisted state for the runner's event, then
     * forwards the event to the store's listeners.
     */
    private void onTaskEvent(int event, DownloadTask task) {
        switch (event) {
            case DownloadTask.EVENT_BEGIN_CONNECTING:
                synchronized (this.tasks) {
                    this.tasks.add(task.getInfo());
                }
                task.getInfo().setUpdateTime(System.currentTimeMillis());
                break;
            case DownloadTask.EVENT_FINISH_CONNECTING:
                synchronized (this.tasks) {
                    // Removes only the first equal record, matching the single add made for each
                    // run in the begin case.
                    for (final Iterator<DownloadTask2> iterator = this.tasks.iterator(); iterator.hasNext(); ) {
                        if (iterator.next().equals(task.getInfo())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                task.getInfo().setFinishTime(System.currentTimeMillis());
                // Frees the slot for a task that startTask turned away while five were in flight.
                startNextPending();
                break;
            case DownloadTask.EVENT_ERROR:
                // Copies the runner's final status code onto the record so it outlives the runner.
                task.getInfo().setFlags(task.getStatus());
                break;
            case DownloadTask.EVENT_UPDATE_DOWNLOAD_SIZE:
                // A paused or cancelled record is not saved again, so a late size update cannot
                // overwrite its stored state.
                if (!task.getInfo().isDeleted()) {
                    store.saveTask(task.getInfo());
                }
                break;
        }
        // Every event reaches the store, including EVENT_ONGING and EVENT_RESUME, which need no
        // bookkeeping here.
        store.notifyState(task.info, event, null);
    }

    /**
     * Returns null without touching the store when the URL, user id or path is empty. A runner is
     * created only for incomplete records. A finished record is registered with a null runner, and
     * startTask then just replays the completion events.
     */
    private DownloadTask2 prepareTask(DownloadTask2 task, boolean autoRetry, boolean useFallback, ResultCallback callback) {
        if (TextUtils.isEmpty(task.getUrl())) {
            return null;
        } else if (TextUtils.isEmpty(task.getUserId())) {
            return null;
        } else if (TextUtils.isEmpty(task.getFilePath())) {
            return null;
        }
        task.ensureFileReady();
        DownloadTask downloadTask = null;
        if (!task.isComplete(true)) {
            downloadTask = new DownloadTask(task, listener);
        }
        store.putTask(task, downloadTask, callback);
        // startTask picks up the runner just registered through getDownloader and starts it, or
        // returns early when five tasks are already in flight.
        startTask(task, false);
        return task;
    }

    private void startNextPending() {
        DownloadTask2 next = store.findFallbackTask(false);
        if (next != null) {
            startTask(next, false);
        }
    }

    /**
     * 添加下载任务
     */
    public DownloadTask2 addTask(String userId, String taskId, String url, boolean autoRetry, boolean useFallback, String filePath, String fileName, ResultCallback callback) {
        // Existing records are reused by task id first and then by URL, so adding the same URL
        // twice resumes one record. A generated id such as TASK_ plus the current millis misses
        // the id lookup, which leaves the URL lookup to decide.
        DownloadTask2 task = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            if (TextUtils.isEmpty(userId)) {
                userId = "yyw";
            }
            if (TextUtils.isEmpty(filePath)) {
                // Falls back to the shared download directory, creating it if it is missing.
                filePath = ensureDirectory(userId);
            }
            if (TextUtils.isEmpty(taskId)) {
                taskId = "TASK_" + System.currentTimeMillis();
            }
            task = store.findTaskByTaskId(taskId);
            if (task == null) {
                task = store.findTaskByUrl(url);
            }
            if (task == null) {
                task = new DownloadTask2(userId, taskId, url, filePath);
                task.setFileName(fileName);
                // The new record is persisted before prepareTask attaches a runner to it.
                store.saveTask(task);
            }
        }
        return prepareTask(task, autoRetry, useFallback, callback);
    }

    public void startTask(DownloadTask2 task, boolean autoFallback) {
        // A complete record is not run again; listeners get RESUME and then FINISH_CONNECTING, as
        // if a run had just ended.
        if (task.isComplete(true)) {
            store.notifyState(task, DownloadTask.EVENT_RESUME, null);
            store.notifyState(task, DownloadTask.EVENT_FINISH_CONNECTING, null);
            return;
        }
        synchronized (this.tasks) {
            // At five in-flight tasks, autoFallback pauses the task the store picks but still
            // starts this one, so the list can briefly hold six until the paused runner sends its
            // finish event. Without autoFallback the task is left for startNextPending.
            if (this.tasks.size() >= 5) {
                if (autoFallback) {
                    DownloadTask2 fallback = store.pickNextTask();
                    if (fallback != null) {
                        pauseTask(fallback);
                    }
                } else {
                    return;
                }
            }
        }
        store.bumpPriority(task);
        DownloadTask downloadTask = store.getDownloader(task);
        if (downloadTask != null) {
            downloadTask.start();
        } else {
            // No runner exists yet: prepareTask creates and registers one, then calls back into
            // startTask, which now finds it.
            prepareTask(task, false, true, null);
        }
    }

    /**
     * 暂停某个任务下载
     */
    public void pauseTask(DownloadTask2 task) {
        DownloadTask downloadTask = store.getDownloader(task);
        if (downloadTask == null) {
            return;
        }
        // Only a running runner is paused. The record is flagged deleted first, so its later size
        // updates are not saved and its final error is suppressed.
        if (downloadTask.isRunning()) {
            task.setDeleted(true);
            downloadTask.pause();
        }
    }

    public void cancelTask(DownloadTask2 task, boolean removeFile) {
        DownloadTask downloadTask = store.getDownloader(task);
        // The runner is stopped before the store drops the record and, if asked, the file.
        if (downloadTask != null && downloadTask.isRunning()) {
            downloadTask.pause();
        }
        store.removeTask(task, removeFile);
    }

    /**
     * 停止所有下载任务
     */
    public void stopAll() {
        store.releaseAll();
    }

    /**
     * Creates the directory on first use. A mkdirs failure is not reported, and the path is
     * returned either way.
     */
    public String ensureDirectory(String userId) {
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir.getAbsolutePath();
    }

    public String getErrorMessage(int status) {
        int resId = R.string.download_error_default;
        // Statuses with no case here, such as STATUS_URL_ERROR or STATUS_NETWORK_UNAVAILABLE, get
        // the default message.
        switch (status) {
            case DownloadTask.STATUS_NOTENOUGH_SPACE:
                resId = R.string.download_error_notenough_space;
                break;
            case DownloadTask.STATUS_OPEN_URL_ERROR:
                resId = R.string.download_error_open_url;
                break;
            case DownloadTask.STATUS_FILE_WRITE_ERROR:
                resId = R.string.download_error_file_write;
                break;
            case DownloadTask.STATUS_FILE_NOT_FOUND_ERROR:
                resId = R.string.download_error_file_open;
                break;
        }
        return context.getString(resId);
    }

    public class TaskConfig {
        public final String name;
        public boolean autoRetry = false;
        public boolean useFallback = true;
        public ResultCallback callback = null;

        TaskConfig(String name) {
            this.name = name;
        }
    }
}
