package session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.user.Account;

/**
 * Tracks the app's use session: a session begins when the login screen starts afresh (reset)
 * and stays valid while the app is in front; once every screen has stopped (the app went to the
 * background) it is no longer valid, so a home screen coming back can resume what it paused.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {

    private static SessionManager instance;

    private final Application application;
    private Session session;
    private int startedCount;

    public static class Session {
        private boolean valid = true;

        public boolean isValid() {
            return valid;
        }
    }

    /** The user the current session runs for. */
    public static class User {
        private final Account account;

        User(Account account) {
            this.account = account;
        }

        /** Logged in and the device is trusted for this account. */
        public boolean isVerified() {
            return account.isSuccessful() && account.isTrusted();
        }
    }

    private SessionManager(Application application) {
        this.application = application;
        this.session = new Session();
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized SessionManager create(Application application) {
        if (instance != null) {
            instance.release();
        }
        instance = new SessionManager(application);
        return instance;
    }

    public static synchronized SessionManager getInstance() {
        return instance;
    }

    public static Session getSession() {
        SessionManager manager = instance;
        return manager != null ? manager.session : null;
    }

    /** Null when no one is logged in. */
    public static User getCurrentUser() {
        DiskApplication app = DiskApplication.getInstance();
        Account account = app != null ? app.getAccount() : null;
        return account != null && account.isSuccessful() ? new User(account) : null;
    }

    /** Begins a new session. */
    public synchronized void reset() {
        session = new Session();
    }

    public synchronized void release() {
        application.unregisterActivityLifecycleCallbacks(this);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            session.valid = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
