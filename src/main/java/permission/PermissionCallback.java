/*
 * Declares the two outcomes a permission launch reports: granted with the permission list, or
 * denied.
 */
package permission;

import java.util.ArrayList;

public interface PermissionCallback {
    void onGranted(ArrayList<PermissionInfo> permissions);

    void onDenied();
}
