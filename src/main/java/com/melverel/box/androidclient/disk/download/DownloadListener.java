package com.melverel.box.androidclient.disk.download;

/**
 * What a Downloader reports, on the main thread.
 */
public interface DownloadListener {

    void onStart();

    /** Bytes downloaded so far of the file's total. */
    void onProgress(long current, long total);

    /** The whole file is at savePath (its full path), named saveFileName. */
    void onSuccess(String savePath, String saveFileName);

    void onFailure(String savePath);

    void onCancel(String savePath, String saveFileName);
}
