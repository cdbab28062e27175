/*
 * Records an uncaught exception to a timestamped text file, then hands it on to whatever default
 * handler was in place before register() ran. The report is built in one StringBuilder in this
 * order: app version name, OS build fields, heap figures, the crashing thread's state and the full
 * stack trace. The file is written only when external storage reports MEDIA_MOUNTED. Any failure
 * while writing is swallowed, so the report is still passed on to the previous handler.
 */
package com.melverel.box.androidclient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import app.files2.ActivityStack;
import app.files2.CacheDirs;
import app.util2.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler
{
    private final String tag = "AndroidDefaultExceptionHandler";
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private Context context = null;

    public CrashLogHandler(Context appcontext)
    {
        this.context = appcontext;
    }

    /**
     * Saving the old default before replacing it is what lets uncaughtException chain to it.
     * Without this, whatever handled crashes before would never run.
     */
    public void register()
    {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(final Thread thread, Throwable ex)
    {
        ex.printStackTrace();
        ex.printStackTrace();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        // If the package lookup throws, a blank PackageInfo with version name "0.0.0" is used
        // instead, so the report header can always be built.
        try
        {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        }
        catch (Exception e)
        {
            info = new PackageInfo();
            info.versionName = "0.0.0";
        }
        StringBuilder sb = new StringBuilder("Sorry! " + info.versionName + " ");
        sb.append(String
                .format("-- Android Version : sdk = %s, release = %s, inc = %s\n", Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL));
        Runtime runtime = Runtime.getRuntime();
        // Each figure is bytes divided by 1024 as a long, then by 1024.0. For example, 3,145,728
        // free bytes becomes 3072 and prints as 3.00MB.
        sb.append(String.format("-- Memory free : %4.2fMB total : %4.2fMB max : %4.2fMB", runtime.freeMemory() / 1024L / 1024.0, runtime.totalMemory() / 1024L / 1024.0, runtime
                .maxMemory() / 1024L / 1024.0));
        sb.append(String.format("-- Thread State : %s\n", thread.getState()));
        StringWriter buffer = new StringWriter();
        PrintWriter pw = new PrintWriter(buffer);
        ex.printStackTrace(pw);
        pw.close();
        String errorMsg = "-- Stacktrace: \n" + buffer.getBuffer();
        sb.append(errorMsg);
        // 以上sb.xxx部分获得一些异常相关的有用信息

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            try
            {
                File root = CacheDirs.getLogDir();
                if (!root.exists())
                {
                    root.mkdirs();
                }
                // Each crash gets its own file named by TimeUtils.getFileTimestamp(). An existing
                // file with the same name is overwritten by the FileOutputStream.
                File f = new File(root, TimeUtils.getFileTimestamp() + "_errorLog.txt");
                if (!f.exists())
                {
                    f.createNewFile();
                }
                InputStream is = new ByteArrayInputStream(sb.toString().getBytes());
                byte[] chunk = new byte[1024];
                FileOutputStream fos = null;
                try
                {
                    fos = new FileOutputStream(f);
                    // Copies at most 5 MB in 1 KB chunks. A shorter report ends when read returns
                    // -1, which throws EOFException. The finally block still closes both streams
                    // and clears the activity stack, and the empty catch below absorbs the
                    // exception.
                    int remaining = 5 * 1024 * 1024;
                    while (remaining > 0)
                    {
                        int count = is.read(chunk, 0, Math.min(remaining, chunk.length));
                        if (count == -1)
                        {
                            throw new EOFException("Unexpected end of data");
                        }
                        fos.write(chunk, 0, count);
                        remaining -= count;
                    }
                }
                finally
                {
                    if (fos != null)
                    {
                        fos.close();
                    }
                    is.close();
                    ActivityStack.clearActivities();
                }
            }
            catch (Exception e)
            {
            }
        }
        // This is null if no default handler existed when register() ran, or if register() was
        // never called.
        if (defaultHandler != null)
        {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
