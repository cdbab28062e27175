/*
 * Checks a list of permissions and, if any is missing, opens TedPermissionActivity to ask for
 * them, then relays the outcome to a PermissionCallback. The result arrives later as a
 * PermissionResultEvent on the EventBus: the launcher registers itself before starting the
 * activity and unregisters when a result event arrives. setListener must be called before execute,
 * which throws on a missing listener or an empty list.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.melverel.permission.TedPermissionActivity;

import java.util.ArrayList;

public class PermissionLauncher {

    private Context context;

    private PermissionCallback listener;

    private ArrayList<PermissionInfo> permissions;

    public PermissionLauncher(Context context, ArrayList<PermissionInfo> permissions) {
        this.permissions = permissions;
        this.context = context;
    }

    private void launchActivity() {
        Intent intent = new Intent(context, TedPermissionActivity.class);
        intent.putParcelableArrayListExtra("permissions", permissions);
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void checkAndRequest() {
        // When everything is already granted, the callback fires synchronously, and neither an
        // activity nor an event subscription is created.
        if (!hasMissingPermission()) {
            if (listener != null) {
                listener.onGranted(permissions);
            }
            return;
        }

        EventBusUtils.register(this);

        // A missing or not-yet-laid-out decor view (width zero) delays the launch by 400 ms; a
        // non-Activity context always takes this delayed path.
        View view = findDecorView();
        if (view == null || view.getWidth() <= 0) {
            new Handler().postDelayed(() -> launchActivity(), 400);
        } else {
            launchActivity();
        }
    }

    private boolean hasMissingPermission() {
        for (PermissionInfo info : permissions) {
            if (!PermissionChecker.isGranted(context, info.getPermission())) {
                return true;
            }
        }
        return false;
    }

    private View findDecorView() {
        if (context instanceof Activity) {
            return ((Activity) context).getWindow().getDecorView();
        }
        return null;
    }

    public void execute() {
        if (listener == null) throw new NullPointerException("You must setPermissionListener()");
        if (permissions.isEmpty()) throw new NullPointerException("You must setPermissions()");
        checkAndRequest();
    }

    /**
     * Called by EventBus on the main thread; the granted branch passes the event's list rather
     * than this launcher's.
     */
    public void onEventMainThread(PermissionResultEvent event) {
        EventBusUtils.unregister(this);
        if (listener != null) {
            if (event.isGranted()) {
                listener.onGranted(event.getPermissions());
            } else {
                listener.onDenied();
            }
        }
    }

    public ArrayList<PermissionInfo> getPermissions() {
        return permissions;
    }

    public void setListener(PermissionCallback listener) {
        this.listener = listener;
    }
}
