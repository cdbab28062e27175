/*
 * Collects permissions and starts a PermissionLauncher for them, translating the launcher's
 * callbacks into Listener calls that also pass this request. Requests draw on two lists:
 * addPermissions holds raw names, which PermissionUtils turns into infos, and permissions holds
 * infos added directly. merge then combines both lists by permission name.
 */
package permission;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {

    private Context context;

    private Listener listener;

    private ArrayList<String> addPermissions = new ArrayList();

    private ArrayList<PermissionInfo> permissions = new ArrayList();

    public PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest addPermissions(List<PermissionInfo> infos) {
        if (infos != null && !infos.isEmpty()) {
            for (PermissionInfo info : infos) {
                // Null infos and infos with an empty name are skipped silently.
                if (info == null || TextUtils.isEmpty(info.getPermission())) {
                    continue;
                }
                // Whether two infos with the same name count as duplicates here depends on
                // PermissionInfo's equals.
                if (!permissions.contains(info)) {
                    permissions.add(info);
                }
            }
        }
        return this;
    }

    public void request() {
        // With nothing to request, the listener is told denied at once with an empty list, and no
        // launcher is created.
        if (permissions.isEmpty() && addPermissions.isEmpty()) {
            if (listener != null) {
                listener.onDenied(this, new ArrayList<>(1));
            }
            return;
        }
        ArrayList<PermissionInfo> infos = PermissionUtils.toInfos(addPermissions);
        infos = PermissionUtils.merge(infos, permissions);
        PermissionLauncher launcher = new PermissionLauncher(context, infos);
        launcher.setListener(new PermissionCallback() {
            @Override
            public void onGranted(ArrayList<PermissionInfo> permissions) {
                // Both callbacks report the launcher's own list of requested infos, not the list
                // delivered with the result.
                if (listener != null) {
                    listener.onGranted(PermissionRequest.this, launcher.getPermissions());
                }
            }

            @Override
            public void onDenied() {
                if (listener != null) {
                    listener.onDenied(PermissionRequest.this, launcher.getPermissions());
                }
            }
        });
        launcher.execute();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onGranted(PermissionRequest request, List<PermissionInfo> infos);

        void onDenied(PermissionRequest request, List<PermissionInfo> infos);
    }
}
