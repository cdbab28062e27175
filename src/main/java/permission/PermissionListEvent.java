/*
 * Carries a list of permission infos; post wraps the list in a new event and sends it on the
 * default EventBus.
 */
package permission;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PermissionListEvent {

    private ArrayList<PermissionInfo> permissions;

    public PermissionListEvent(ArrayList<PermissionInfo> permissions) {
        this.permissions = permissions;
    }

    public static void post(ArrayList<PermissionInfo> permissions) {
        EventBus.getDefault().post(new PermissionListEvent(permissions));
    }
}
