/*
 * Picks one cache root when the class first loads: the app's external cache directory if external
 * storage is mounted, otherwise its internal cache directory. Each getter builds a fixed
 * subdirectory path under that root. The File objects are only paths, so no directory is created
 * here.
 */
package app.files2;

import android.os.Environment;

import com.melverel.box.androidclient.DiskApplication;

import java.io.File;

public class CacheDirs {
    private static File cacheDir;

    static {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = DiskApplication.getInstance().getExternalCacheDir();
        } else {
            cacheDir = DiskApplication.getInstance().getCacheDir();
        }
    }

    public static File[] getStorageDirs() {
        // Returns two candidates in a fixed order: a folder under a fixed package path on external
        // storage, then one under the cache root.
        File extCacheDir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.example.box.androidclient");
        File oldDownloadDir = new File(extCacheDir, "BoxTV");
        File locDownloadDir = new File(cacheDir, "mars");
        return new File[]{oldDownloadDir, locDownloadDir};
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    public static File getLogDir() {
        return new File(cacheDir, "logs");
    }

    public static File getDownloadDir() {
        return new File(cacheDir, "download");
    }

    public static File getImageCacheDir() {
        return new File(cacheDir, "image_manager_disk_cache");
    }

    public static File getMarsLogDir() {
        return new File(cacheDir, "marslog");
    }
}
