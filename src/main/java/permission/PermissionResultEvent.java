package permission;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Carries the outcome of a permission request, a granted flag and a permission list, to
 * subscribers such as PermissionLauncher; post builds the event and sends it on the default
 * EventBus.
 */
public class PermissionResultEvent {

    public boolean granted;

    public ArrayList<PermissionInfo> permissions;

    public PermissionResultEvent(boolean granted, ArrayList<PermissionInfo> permissions) {
        this.granted = granted;
        this.permissions = permissions;
    }

    public static void post(boolean granted, ArrayList<PermissionInfo> permissions) {
        EventBus.getDefault().post(new PermissionResultEvent(granted, permissions));
    }

    public ArrayList<PermissionInfo> getPermissions() {
        return permissions;
    }

    public boolean isGranted() {
        return granted;
    }
}
