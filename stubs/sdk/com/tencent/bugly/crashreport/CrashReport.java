package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent Bugly crash-report SDK (com.tencent.bugly:crashreport), which no
 * registry serves: only the members the app calls. It uploads nothing; it keeps what the app sets
 * and writes caught exceptions to the log once initCrashReport has run.
 */
public class CrashReport {

    private static boolean initialized;
    private static String userId;
    private static int sceneTag;
    private static final Map<String, String> userData = new HashMap<>();

    public static class UserStrategy {
        private String appChannel;
        private long appReportDelay;
        private boolean buglyLogUpload;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppReportDelay(long delay) {
            this.appReportDelay = delay;
        }

        public void setBuglyLogUpload(boolean upload) {
            this.buglyLogUpload = upload;
        }
    }

    public static void setIsDevelopmentDevice(Context context, boolean development) {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        initialized = true;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserSceneTag(Context context, int tag) {
        sceneTag = tag;
    }

    public static void putUserData(Context context, String key, String value) {
        synchronized (userData) {
            userData.put(key, value);
        }
    }

    public static void postCatchedException(Throwable t) {
        if (initialized) {
            Log.w("CrashReport", "caught exception (user " + userId + ", scene " + sceneTag + ")", t);
        }
    }
}
