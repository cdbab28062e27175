package com.melverel.box.androidclient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * On an uncaught exception, opens DefaultErrorActivity with what it needs to show the crash,
 * restart the app or report the error, then hands the exception on to the handler that was
 * installed before.
 */
public class CrashUtils {

    private static final String EXTRA_CRASH_INFO = "crash_info";
    private static final String EXTRA_STACK_TRACE = "crash_stack_trace";
    private static final String EXTRA_RESTART_ACTIVITY = "crash_restart_activity";
    private static final String EXTRA_ERROR_DRAWABLE = "crash_error_drawable";

    /** What DefaultErrorActivity shows and reports about one crash. */
    public static class CrashInfo implements Serializable {
        public final String threadName;
        public final long time;
        public final Throwable error;

        CrashInfo(Thread thread, Throwable error) {
            this.threadName = thread.getName();
            this.time = System.currentTimeMillis();
            this.error = error;
        }
    }

    public static void install(final Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                // named, not referenced: the error screen stands on the app's screens, which start here
                Intent intent = new Intent().setClassName(application, "com.melverel.box.androidclient.DefaultErrorActivity");
                intent.putExtra(EXTRA_CRASH_INFO, new CrashInfo(thread, error));
                intent.putExtra(EXTRA_STACK_TRACE, stackTrace(error));
                Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
                if (launch != null && launch.getComponent() != null) {
                    intent.putExtra(EXTRA_RESTART_ACTIVITY, launch.getComponent().getClassName());
                }
                intent.putExtra(EXTRA_ERROR_DRAWABLE, R.drawable.ic_error);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                application.startActivity(intent);
            } catch (Throwable ignored) {
                // the error screen itself failed: the previous handler still gets the crash
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    private static String stackTrace(Throwable error) {
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static CrashInfo getCrashInfo(Intent intent) {
        Object info = intent.getSerializableExtra(EXTRA_CRASH_INFO);
        return info instanceof CrashInfo ? (CrashInfo) info : null;
    }

    public static boolean hasErrorDetails(Intent intent) {
        return intent.getStringExtra(EXTRA_STACK_TRACE) != null;
    }

    /** Build, device and time, then the stack trace, as a report text. */
    public static String getErrorDetails(Context context, Intent intent) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        CrashInfo info = getCrashInfo(intent);
        long time = info != null ? info.time : System.currentTimeMillis();
        return "Version: " + version + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")\n"
                + "Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)) + "\n"
                + (info != null ? "Thread: " + info.threadName + "\n" : "")
                + "\n" + intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    /** The screen the app starts from, or null when it is not known. */
    public static Class getRestartActivityClass(Intent intent) {
        String name = intent.getStringExtra(EXTRA_RESTART_ACTIVITY);
        try {
            return name != null ? Class.forName(name) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static int getErrorDrawableId(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR_DRAWABLE, R.drawable.ic_error);
    }

    /** Starts the app afresh from launchIntent and ends the crashed process. */
    public static void restartApplication(Activity activity, Intent launchIntent, CrashInfo crashInfo) {
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(launchIntent);
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    /** Reports the crash to the crash service and closes the error screen. */
    public static void sendErrorReport(Activity activity, CrashInfo crashInfo) {
        if (crashInfo != null && crashInfo.error != null) {
            CrashReport.postCatchedException(crashInfo.error);
        }
        activity.finish();
    }
}
