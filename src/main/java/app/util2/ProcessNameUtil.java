/*
 * Finds the current process name by trying three sources in turn and returning the first non-empty
 * one. It reads the process's /proc cmdline file first, then calls Application.getProcessName on
 * API 28 and up, then uses reflection through the application object. The file and reflection
 * sources catch their exceptions and fall back to an empty string.
 */
package app.util2;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProcessNameUtil {

    public static String getProcessName(Context context) {
        String processName = readCmdlineProcessName();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getProcessNameFromApi();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = reflectProcessName(context);
        return processName;
    }

    private static String getProcessNameFromApi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Below API 28 this source gives an empty string, so the caller moves on to reflection.
        return "";
    }


    private static String readCmdlineProcessName() {
        String processName = "";
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // cmdline holds NUL-separated arguments, and trim strips the trailing NUL characters
            // because they sort below the space character. A null line throws and is caught, which
            // gives an empty name.
            processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            processName = "";
        }
        return processName;
    }


    private static String reflectProcessName(Context context) {
        String processName = "";
        try {
            // Goes from the application to its mLoadedApk field, then to that object's
            // mActivityThread field, and calls getProcessName on it. A missing member or a failed
            // cast is caught and leaves the empty string.
            Application application = (Application) context.getApplicationContext();
            Field loadedApkField = application.getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(application);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            Method getProcessName = activityThread.getClass().getDeclaredMethod("getProcessName");
            processName = (String) getProcessName.invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }
}
