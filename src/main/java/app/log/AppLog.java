package app.log;

import android.util.Log;

/**
 * The app's log: every level goes to logcat, long texts in pieces through ChunkedLogger.
 */
public class AppLog {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final String TAG = "AppLog";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        ChunkedLogger.logLong(2, tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        ChunkedLogger.logLong(2, tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        ChunkedLogger.logLong(3, tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        ChunkedLogger.logLong(4, tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        ChunkedLogger.logLong(5, tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
