package cache;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import app.files2.ThreadPools;
import app.util2.FileUtils;

import com.bumptech.glide.Glide;

/**
 * The app's cache (internal and external cache folders, Glide's disk cache among them): measures
 * it and clears it on a pool thread. Reports 80000002 with the size (arg1 bytes, obj the size
 * text) and 80000001 when a clear is done.
 */
public class CacheManager {

    private final Context context;
    private final Handler handler;

    public CacheManager(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    /** reports the current size once */
    public void start() {
        loadCacheSize();
    }

    public void loadCacheSize() {
        ThreadPools.submit("CacheManager.loadCacheSize", () -> {
            long size = 0;
            for (File dir : cacheDirs()) {
                size += FileUtils.getFolderSize(dir);
            }
            handler.sendMessage(handler.obtainMessage(80000002, (int) Math.min(size, Integer.MAX_VALUE), 0,
                    FileUtils.formatFileSize(size)));
        });
    }

    public void clearCache() {
        ThreadPools.submit("CacheManager.clearCache", () -> {
            Glide.get(context).clearDiskCache();
            for (File dir : cacheDirs()) {
                FileUtils.deleteRecursively(dir, false);
            }
            handler.sendEmptyMessage(80000001);
        });
    }

    private File[] cacheDirs() {
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }
}
