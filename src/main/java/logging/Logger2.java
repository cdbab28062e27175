package logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Process-wide log setup, done once when the application attaches.
 */
public class Logger2 {

    /**
     * Marks the start of the process in the log, with the build kind.
     */
    public static void install(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        boolean debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Log.i("Logger2", "process start: " + context.getPackageName() + (debuggable ? " (debuggable)" : ""));
    }
}
