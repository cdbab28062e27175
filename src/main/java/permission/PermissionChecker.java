/*
 * Decides whether the app currently holds a given permission. isGranted first consults the app-op
 * mapped to the permission and then falls back to isGrantedBasic, which handles the all-files
 * storage permission specially on Android R and above. On Xiaomi devices the app-op step is
 * skipped entirely.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

public class PermissionChecker {
    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    private static boolean isGrantedBasic(Context context, String permission) {
        if (TextUtils.equals(PermissionUtils.MANAGE_STORAGE, permission)) {
            // Below Android R the all-files permission falls through to the ordinary
            // checkSelfPermission call like any other name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, String permission) {
        try {
            if (isXiaomi()) {
                return isGrantedBasic(context, permission);
            }
            String op = AppOpsManagerCompat.permissionToOp(permission);
            // Permissions with no matching app op can only be judged by the runtime permission
            // check.
            if (TextUtils.isEmpty(op)) {
                return isGrantedBasic(context, permission);
            }
            // app op 的模式为1时视为未授权
            int mode = AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName());
            // An ignored app op counts as not granted without consulting checkSelfPermission;
            // every other mode defers to the basic check.
            if (mode == AppOpsManagerCompat.MODE_IGNORED) {
                return false;
            } else {
                return isGrantedBasic(context, permission);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
