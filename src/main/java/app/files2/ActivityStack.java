/*
 * Keeps a static, lock-guarded list of live activities in the order they were added, so the last
 * element is the top one. It uses that list to look activities up, finish them all, and restart
 * the app at the home or login screen. The list exists only after initActivities runs, because
 * every other list method dereferences it. addActivity keeps at most one instance per class, and
 * logout combines app exit, finishing every tracked activity and opening the login screen.
 */
package app.files2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.recent.model.OfflineSign;
import com.melverel.box.androidclient.ui.ModernGridHomeActivity;
import com.melverel.box.login.LoginActivity;

import java.util.ArrayList;

import device.AppConfig;
import app.util2.DebugLog2;
import app.util2.ResourceUtil;

public class ActivityStack {
    /**
     * Null until initActivities runs, and ordered oldest first, newest last. Access goes through
     * the class monitor, either through static synchronized methods or through the block in
     * getTopActivity.
     */
    private static ArrayList<Activity> activities;

    /**
     * Drops the references without finishing any activity; finishAllActivities does both.
     */
    public static synchronized void clearActivities() {
        activities.clear();
    }

    /**
     * Compares against the exact fully qualified name from getClass().getName() and returns the
     * first match, or null when there is none.
     */
    public static synchronized Activity findActivityByClassName(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Index 0 is the earliest added activity; a negative or too-large index returns null instead
     * of throwing.
     */
    public static synchronized Activity getActivityAt(int i) {
        if (i >= 0) {
            if (i < activities.size()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * A match counts only when the text starts after position 0 of the fully qualified class name.
     * A name that begins with namePart is not returned.
     */
    public static synchronized Activity findActivityContainingName(String namePart) {
        for (Activity activity : activities) {
            activity.getClass().getName().indexOf(namePart);
            if (activity.getClass().getName().indexOf(namePart) > 0) {
                return activity;
            }
        }
        return null;
    }

    public static synchronized int getActivityCount() {
        return activities.size();
    }

    /**
     * Locks the class object, which is the same monitor the static synchronized methods use, so it
     * sees a consistent list and returns the newest activity or null.
     */
    public static Activity getTopActivity() {
        synchronized (app.files2.ActivityStack.class) {
            if (activities.size() > 0) {
                return activities.get(activities.size() - 1);
            }
            return null;
        }
    }

    /**
     * Resets application state first, then launches the home screen from the application context
     * so no current activity is needed.
     */
    public static void startHomeActivity() {
        DiskApplication.getInstance().reset();
        Context applicationContext = DiskApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(applicationContext, ModernGridHomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    /**
     * Same as startHomeActivity, but passes typeCheck to the home screen under the "type_check"
     * extra.
     */
    public static void startHomeActivityWithCheck(boolean typeCheck) {
        DiskApplication.getInstance().reset();
        Context applicationContext = DiskApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(applicationContext, ModernGridHomeActivity.class);
        intent.putExtra("type_check", typeCheck);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    /**
     * Must run before any other list method; calling it again discards the tracked activities
     * without finishing them.
     */
    public static synchronized void initActivities() {
        activities = new ArrayList<>();
    }

    /**
     * The caller is removed from the list first so that finishAllActivities leaves it alive. It
     * can then start the login screen and is finished only at the end. With showMessage set, an
     * empty message is replaced by a default string; without it, the login screen gets null for
     * both texts.
     */
    public static synchronized void logout(Context context, boolean showMessage, String message) {
        DebugLog2.verbose("CommonService", "===========logout========" + context);
        DiskApplication.getInstance().exitApp(false);
        synchronized (activities) {
            if (context instanceof Activity) {
                activities.remove(context);
            }
        }
        finishAllActivities(context);
        if (showMessage) {
            if (TextUtils.isEmpty(message)) {
                message = ResourceUtil.getString(R.string.common_retry_load);
            }
            LoginActivity.start(context, ResourceUtil.getString(R.string.video_tips), message);
        } else {
            LoginActivity.start(context, null, null);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static synchronized void finishAllActivities(Context context) {
        for (Activity activity : activities) {
            DebugLog2.warn("CommonService", "=========overAllActivityAndService========" + activity.getClass().getName());
            activity.finish();
        }
        activities.clear();
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * An instance that is already tracked is ignored and keeps its position. An older instance of
     * the same class is finished and removed, and the new one is then appended as the top.
     */
    public static synchronized void addActivity(Activity activity) {
        if (activities.indexOf(activity) >= 0) {
            return;
        }
        Activity findActivityByClassName = findActivityByClassName(activity.getClass().getName());
        if (findActivityByClassName != null) {
            DebugLog2.verbose("CommonService", "Add activity fail.." + activity);
            findActivityByClassName.finish();
            activities.remove(findActivityByClassName);
        }
        activities.add(activity);
    }

    public static synchronized void stopServices(Context context) {
        DebugLog2.warn("CommonService", "=====stopServices====");
        OfflineSign.reset();
    }

    public static String getHomeActivityName() {
        return ModernGridHomeActivity.class.getName();
    }

    public static boolean isNotDebugMode() {
        return !AppConfig.debugMode;
    }
}
