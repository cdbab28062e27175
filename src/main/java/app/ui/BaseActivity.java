package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melverel.box.androidclient.DiskApplication;

import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import app.files2.ActivityStack;

/**
 * Base of the app's screens: registers the screen on ActivityStack, binds its views, owns the
 * message handler that ResultCallback results arrive on, shows the shared loading dialog and
 * checks that a user is logged in.
 */
public class BaseActivity extends FragmentActivity implements MessageHost {

    /** Objects handed from one screen to the next that are too large for an intent. */
    private static final Map<String, Object> values = new HashMap<>();

    /**
     * Delivers to handleMessage2 (and from there to handleMessage) while this screen is active.
     */
    protected WeakHandler<BaseActivity> handler = new WeakHandler<>(this);

    private LoadingDialog loadingDialog;
    /** When set, the loading dialog can be cancelled (Back) and calls it. */
    private DialogInterface.OnCancelListener loadingCancelListener;

    public static void putValue(String key, Object value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    public static Object getValue(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    public static Object removeValue(String key) {
        synchronized (values) {
            return values.remove(key);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isCustomTitle()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ActivityStack.addActivity(this);
        // A screen opened on its own (the process was restarted into it) with nobody logged in
        // goes back to the start of the app.
        if (!skipLoginCheck() && isTaskRoot() && !DiskApplication.isRequestSuccessful()) {
            restartApp();
        }
    }

    /** Binds the screen's @BindView fields and @OnClick methods to the layout it sets. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        handler.clear();
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /** Screens that may show without a logged-in user return true. */
    protected boolean skipLoginCheck() {
        return false;
    }

    /** Screens that take results through handler say so; they read them in handleMessage2. */
    protected boolean usesHandler() {
        return false;
    }

    /** Screens with their own title bar keep the window title. */
    protected boolean isCustomTitle() {
        return false;
    }

    protected boolean isKeepScreenOn() {
        return false;
    }

    /**
     * Returns true when the screen may build itself. A screen recreated from saved state after
     * its process died has lost what its intent handed over, so it restarts the app and returns
     * false.
     */
    protected boolean restartIfRecreated(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return true;
        }
        restartApp();
        return false;
    }

    private void restartApp() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        }
        finish();
    }

    /** The fragment manager, or null once the screen is destroyed. */
    public FragmentManager getFragmentManagerSafe() {
        return isDestroyed() ? null : getSupportFragmentManager();
    }

    @Override
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void handleMessage2(Message msg) {
        handleMessage(msg);
    }

    public void handleMessage(Message msg) {
    }

    protected void showLoadingDialog() {
        showLoading(loadingCancelListener != null, loadingCancelListener);
    }

    /**
     * Makes the loading dialog cancellable (Back), calling listener; it shows at the next
     * showLoadingDialog, as when a load starts.
     */
    protected void showCancelableLoading(DialogInterface.OnCancelListener listener) {
        loadingCancelListener = listener;
    }

    private void showLoading(boolean cancelable, DialogInterface.OnCancelListener listener) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, cancelable);
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(listener);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
