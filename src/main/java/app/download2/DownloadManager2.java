/*
 * Keeps an in-memory list of download entries backed by a DownloadDao, loading the stored tasks
 * when it is built and pairing each task with its running downloader and a state callback. Callers
 * register or refresh entries with putTask, look them up by task id or URL, and choose what to run
 * next with pickNextTask and findFallbackTask, which compare update times and lastActive stamps.
 * List access is guarded by synchronizing on tasks, except in loadTasks, which the constructor
 * calls before the object is handed out. removeTask drops the entry and its stored row, and can
 * delete the file on a pool thread once the downloader has stopped.
 */
package app.download2;

import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.files2.ThreadPools;
import callback.ResultCallback;

class DownloadManager2
{
    /**
     * Starts at 0 and is only decremented, so each bumped entry gets a negative lastActive below
     * any wall-clock stamp, and the latest bump gets the smallest value (-1, then -2, and so on).
     */
    private long lastTimestamp = 0;

    //结构
    final List<TaskEntry> tasks = new ArrayList<>();

    //存储
    final DownloadDao store;

    DownloadManager2(DownloadDao store)
    {
        this.store = store;
        //初始化任务列表
        loadTasks();
    }

    static class TaskEntry
    {
        /**
         * Smaller means chosen first in findFallbackTask; it comes from the wall clock in putTask,
         * from the task's update time in loadTasks, or from the negative counter in bumpPriority.
         */
        long lastActive;
        DownloadTask2 task;
        /**
         * Null when no engine is attached; notifyState clears it on EVENT_RESUME, which takes the
         * entry out of pickNextTask's candidates.
         */
        DownloadTask downloader;

        //最局部的回调
        ResultCallback listener;
    }

    /**
     * Polls every 100 ms until the downloader is null or no longer running, then deletes the file.
     * It blocks the calling thread, which is why removeTask runs it on the thread pool. Any
     * exception during deletion is swallowed.
     */
    private static void deleteFileWhenIdle(DownloadTask downloader, DownloadTask2 task)
    {
        //等待下载停止后再删除文件
        do
        {
            if(downloader != null && downloader.isRunning()) {
                SystemClock.sleep(100);
            } else {
                break;
            }
        } while (true);

        try
        {
            File file = new File(task.getFullPath());
            if(file.exists())
            {
                file.delete();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    void putTask(DownloadTask2 task, DownloadTask downloader, ResultCallback callback)
    {
        synchronized(tasks)
        {
            // Reusing the existing entry keeps each task id in the list once; an existing entry
            // keeps its original task object rather than the one passed in.
            TaskEntry tw = findEntryByTaskId(task.getTaskId());

            if(tw == null)
            {
                tw = new TaskEntry();
                tw.task = task;
                tasks.add(tw);
            }

            tw.downloader = downloader;

            // A null callback leaves any earlier listener in place.
            if(callback != null) {
                tw.listener = callback;
            }
            tw.lastActive = System.currentTimeMillis();
        }

    }

    void bumpPriority(DownloadTask2 task)
    {
        // Needs an entry for this task id; without one, findEntryByTaskId returns null and this
        // line dereferences it.
        findEntryByTaskId(task.getTaskId()).lastActive = --lastTimestamp;
    }

    public void releaseAll()
    {
        synchronized (tasks)
        {
            // Running downloaders are paused before the list is cleared, then every stored row is
            // deleted as well.
            for(TaskEntry entry : tasks)
            {
                if(entry.downloader != null && entry.downloader.isRunning())
                {
                    entry.downloader.pause();
                }
            }

            tasks.clear();
        }

        store.deleteAll();
    }

    TaskEntry findEntryByTaskId(String taskId)
    {
        synchronized(tasks)
        {
            for(TaskEntry entry : tasks)
            {
                if(entry.task.getTaskId().equals(taskId))
                {
                    return entry;
                }
            }
        }

        return null;
    }

    DownloadTask getDownloader(DownloadTask2 task)
    {
        TaskEntry ne = findEntryByTaskId(task.getTaskId());
        return ne == null ? null : ne.downloader;
    }

    DownloadTask2 pickNextTask()
    {
        TaskEntry me = null;

        synchronized (tasks)
        {
            // The minimum starts at the current time, so only entries updated before now qualify.
            // Among unfinished entries whose downloader is attached and running, the oldest update
            // time wins: update times 100 and 50 pick the task at 50.
            long minTime = System.currentTimeMillis();

            for(TaskEntry entry : tasks)
            {
                //有 未完成 在执行 更新时间 小
                if(entry.downloader != null
                        && !entry.task.isComplete(true)
                        && entry.downloader.isRunning()
                        && entry.task.getUpdateTime() < minTime)
                {
                    minTime = entry.task.getUpdateTime();
                    me = entry;
                }
            }
        }


        return me != null ? me.task : null;
    }

    DownloadTask2 findTaskByTaskId(String taskId)
    {
        synchronized (tasks)
        {
            for(TaskEntry tw : tasks)
            {
                if(tw.task.getTaskId().equals(taskId))
                {
                    return tw.task;
                }
            }
        }

        return null;
    }

    DownloadTask2 findTaskByUrl(String url)
    {
        synchronized (tasks)
        {
            for(TaskEntry tw : tasks)
            {
                if(tw.task.getUrl().equals(url))
                {
                    return tw.task;
                }
            }
        }

        return null;
    }

    //初始化任务列表
    void loadTasks()
    {
        // Runs without the lock because the constructor calls it. ensureFileReady resets the
        // progress of any task whose file is gone.
        for(DownloadTask2 task : store.getAllTasks())
        {
            TaskEntry tw = new TaskEntry();
            tw.task = task;
            //使用上次更新时间
            tw.lastActive = task.getUpdateTime();
            tasks.add(tw);
            tw.task.ensureFileReady();
        }
    }

    DownloadTask2 findFallbackTask(boolean first)
    {
        synchronized (tasks)
        {
            // minT2 tracks the unfinished entry with the smallest lastActive, deleted or not. minT
            // is the last non-deleted entry whose lastActive matched the running minimum when it
            // was visited, so list order matters. With A(5, deleted) then B(7), minT stays null
            // and minT2 is A. With B(7) then A(5, deleted), minT is B.
            long minTime = System.currentTimeMillis();
            TaskEntry minT = null;
            TaskEntry minT2 = null;

            for(TaskEntry tw : tasks)
            {
                if(tw.task.isComplete(true))
                {
                    continue;
                }

                //保存 未完成 的最小时间任务
                if(tw.lastActive < minTime)
                {
                    minT2 = tw;
                    minTime = tw.lastActive;
                }

                //跳过已删除的或更晚的任务
                if(tw.task.isDeleted() || tw.lastActive > minTime)
                {
                    continue;
                }
                minT = tw;
            }

            if(minT != null)
            {
                return minT.task;
            }
            else
            {
                // The deleted or otherwise skipped entry is returned only when first is true.
                return first && minT2 != null ? minT2.task : null;
            }
        }

    }

    void notifyState(DownloadTask2 task, int state, ResultCallback cb)
    {
        TaskEntry entry = findEntryByTaskId(task.getTaskId());
        // An explicit callback wins over the stored listener, and nothing is called unless the
        // task has an entry.
        if(cb == null && entry != null)
        {
            cb = entry.listener;
        }

        if(entry != null && cb != null)
        {
            cb.onStateChanged(state, task);
        }

        //移除Downloader
        if(state == DownloadTask.EVENT_RESUME && entry != null)
        {
            entry.downloader = null;
        }
    }

    void removeTask(DownloadTask2 task, boolean deleteFile)
    {
        if(task == null)
        {
            return;
        }

        DownloadTask engine = null;

        synchronized(tasks)
        {
            Iterator<TaskEntry> it = tasks.iterator();

            while(it.hasNext())
            {
                TaskEntry me = it.next();

                // Matches by task id through DownloadTask2.equals.
                if(me.task.equals(task))
                {
                    engine = me.downloader;
                    it.remove();
                    break;
                }
            }
        }

        // The stored row is deleted even when no entry in the list matched.
        store.deleteTask("yyw", task.getTaskId());

        if(deleteFile)
        {
            // The engine is copied into a final local so the lambda can capture it.
            final DownloadTask engine0 = engine;
            ThreadPools.submit("TaskManager.removeDownload", () -> deleteFileWhenIdle(engine0, task));
        }
    }

    void saveTask(DownloadTask2 task)
    {
        store.saveTask(task);
    }
}
