package com.melverel.box.androidclient.disk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import app.download2.DownloadManager;
import app.download2.DownloadTask2;
import callback.ResultCallback;

/**
 * Downloads one file into a folder through the app's DownloadManager and tells a DownloadListener
 * how it goes. An APK (isInstallApk) is made readable for the package installer when complete.
 */
public class Downloader {

    private final DownloadListener listener;
    private final boolean isInstallApk;
    private DownloadTask2 task;
    private boolean failed;

    private final Handler events = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onEvent(msg.what, (DownloadTask2) msg.obj);
        }
    };

    public Downloader(Context context, DownloadListener listener, boolean isInstallApk) {
        this.listener = listener;
        this.isInstallApk = isInstallApk;
    }

    public void download(String url, String savePath, String fileName) {
        // an empty file holds none of the download: a stored task for it starts over, not resumes
        File file = new File(savePath, fileName);
        if (file.length() == 0) {
            file.delete();
        }
        task = DownloadManager.getInstance().addTask("", "TASK_" + fileName, url, false, true, savePath, fileName,
                new ResultCallback(events));
        if (task == null) {
            listener.onFailure(savePath);
        }
    }

    private void onEvent(int event, DownloadTask2 t) {
        // events of a cancelled download are not reported
        if (task == null) {
            return;
        }
        switch (event) {
            case 100000001:
                // 开始
                failed = false;
                listener.onStart();
                break;
            case 100000003:
                // 进度
                listener.onProgress(t.getLastDownloadSize(), t.getFileSize());
                break;
            case 100000004:
                // 失败
                failed = true;
                listener.onFailure(t.getFullPath());
                break;
            case 100000002:
                // 结束
                if (!failed && t.isComplete(true)) {
                    if (isInstallApk) {
                        new File(t.getFullPath()).setReadable(true, false);
                    }
                    listener.onSuccess(t.getFullPath(), t.getFileName());
                }
                break;
        }
    }

    /** Stops the download and removes its part file. */
    public void cancel() {
        DownloadTask2 t = task;
        if (t == null) {
            return;
        }
        task = null;
        DownloadManager.getInstance().cancelTask(t, true);
        listener.onCancel(t.getFullPath(), t.getFileName());
    }
}
