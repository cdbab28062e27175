/*
 * Checks runtime permissions against the application context: when isXiaomiDevice is true, or the
 * permission has no app-op, the standard permission check alone decides; otherwise the app-op is
 * consulted first and an ignored mode means denied. Any exception yields false.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.melverel.box.androidclient.DiskApplication;

/**
 * 权限检查工具类
 */
public class PermissionChecker {

    /**
     * 判断是否已经授予该权限
     * @param permission
     * @return true已授权
     */
    public static boolean isPermissionGranted(String permission) {
        try {
            Context applicationContext = DiskApplication.getInstance().getApplicationContext();
            if (PermissionChecker.isXiaomiDevice()) {
                return isGranted(applicationContext, permission);
            }

            // An empty op means the permission has no app-op, so only checkSelfPermission decides.
            String op = AppOpsManagerCompat.permissionToOp(permission);if (TextUtils.isEmpty(op)) {
                return isGranted(applicationContext, permission);
            }

            // noteProxyOp records the op for this package and returns its mode, which is compared
            // below.
            int checkOp = AppOpsManagerCompat.noteProxyOp(applicationContext, op, applicationContext.getPackageName());

            // appops中添加了该权限的信息的话就根据它的返回结果来判断是否授权，
            // 否则就参照 android系统的判定结果
            if (checkOp == AppOpsManager.MODE_IGNORED) {
                return false;
            } else {
                return isGranted(applicationContext, permission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isXiaomiDevice() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    private static boolean isGranted(Context applicationContext, String permission) {
        return ContextCompat.checkSelfPermission(applicationContext, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
