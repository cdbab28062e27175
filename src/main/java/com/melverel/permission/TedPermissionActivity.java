/*
 * Runs a permission request inside an activity whose window takes no touch input, and reports the
 * outcome through events before finishing with no transition. onCreate loads the PermissionInfo
 * list from saved state or from the launching intent and calls checkPermissions. That method drops
 * entries already granted, then either finishes, shows an explanation dialog or requests the rest
 * at runtime. onRequestPermissionsResult and onActivityResult prune the same list and route to
 * all-files access settings, a denial dialog or a final result. The list is changed in place and
 * saved on recreation, so later steps see only what is still missing.
 */
package com.melverel.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import permission.PermissionChecker;
import permission.DebugFlags;
import permission.PermissionInfo;
import permission.StringEvent;
import permission.PermissionListEvent;
import permission.PermissionUtils;
import permission.PermissionResultEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class TedPermissionActivity extends Activity {
    private static final String KEY_PERMISSIONS = "permissions";
    private static final int REQ_CODE_REQUEST_PERMISSION = 10;
    private static final int REQ_CODE_REQUEST_SETTING = 20;
    private static final int REQ_CODE_REQUEST_ALL_FILES_PERMISSION = 30;
    private static final int REQ_CODE_REQUEST_TV_ALL_FILES_PERMISSION = 40;
    /**
     * Shared and changed in place: entries are removed as they are found granted, and
     * finishWithDenied reports whatever remains.
     */
    ArrayList<PermissionInfo> permissions;

    /**
     * Set when any entry is one of the three storage permissions; it decides whether
     * finishOrRequestAllFiles asks for all-files access.
     */
    private boolean storagePermissionRequested;

    private RationaleDialog permissionDialog;

    /**
     * isSettingActivityResult is true after returning from a settings screen; in that case any
     * permission still missing counts as denied, without asking again.
     */
    private void checkPermissions(boolean isSettingActivityResult) {
        ArrayList<String> notGrantedPermissions = new ArrayList<>();
        if (permissions != null && permissions.size() != 0) {
            Iterator<PermissionInfo> iterator = permissions.iterator();
            while (iterator.hasNext()) {
                PermissionInfo permissionEntry = iterator.next();
                String permission = permissionEntry.getPermission();
                if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission) || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission) || "android.permission.MANAGE_EXTERNAL_STORAGE".equals(permission)) {
                    storagePermissionRequested = true;
                }

                if (!PermissionChecker.isGranted(getApplicationContext(), permission)) {
                    notGrantedPermissions.add(permission);
                } else {
                    // Granted entries are removed from the field list itself, so the dialogs and
                    // requestRuntimePermissions later see only the missing ones.
                    iterator.remove();
                }
            }
        }

        // The dialogs display this distinctByCode copy of the remaining entries, not the field
        // list.
        ArrayList<PermissionInfo> distinctPermissions = PermissionUtils.distinctByCode(permissions);
        if (notGrantedPermissions.isEmpty()) {
            finishOrRequestAllFiles();
        } else {
            if (isSettingActivityResult) {
                finishWithDenied();
            } else if (shouldShowRationale()) {
                if (distinctPermissions.size() == 1 && distinctPermissions.get(0) != null && TextUtils.equals(distinctPermissions.get(0).getPermission(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    showGoToSettingsDialog(distinctPermissions, true);
                } else {
                    showPermissionTipsDialog(distinctPermissions);
                }
            } else {
                // Normal first pass: explain the missing permissions, then request them when the
                // user confirms; an empty distinct list requests them directly.
                if (!distinctPermissions.isEmpty()) {
                    showRationaleDialog(distinctPermissions);
                } else {
                    requestRuntimePermissions();
                }
            }
        }

    }

    /**
     * Reports denial with the entries still missing, then closes without animation.
     */
    private void finishWithDenied() {
        PermissionResultEvent.post(false, permissions);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Success reports no list.
     */
    private void finishWithGranted() {
        PermissionResultEvent.post(true, null);
        finish();
        overridePendingTransition(0, 0);
    }

    private void finishOrRequestAllFiles() {
        // Extra step after all runtime grants succeed. On API 30+, when a storage permission was
        // requested, the app is not yet an external storage manager and DebugFlags.enabled is set,
        // a settings dialog for the storage entry is shown instead of finishing. Otherwise success
        // is reported.
        if (storagePermissionRequested && Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager() && DebugFlags.enabled) {
            ArrayList<PermissionInfo> storage = new ArrayList<>();
            storage.add(PermissionUtils.findStoragePermission(permissions));
            showGoToSettingsDialog(storage, false);
        } else {
            finishWithGranted();
        }
    }

    /**
     * Removes every entry matching the name, so duplicates go together, and posts one StringEvent
     * per removed entry.
     */
    private void removeGrantedPermission(ArrayList<PermissionInfo> permissions, String removePermission) {
        Iterator<PermissionInfo> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            PermissionInfo permissionEntry = iterator.next();
            if (permissionEntry != null && !TextUtils.isEmpty(permissionEntry.getPermission()) && permissionEntry.getPermission().equals(removePermission)) {
                iterator.remove();
                StringEvent.post(removePermission);
            }
        }
    }

    /**
     * Below API 30 this does nothing. The app-specific settings screen is tried first with a
     * package URI; if starting it throws, the general all-files screen is opened instead, and an
     * exception there propagates to the caller. The request code records whether the return is
     * handled as the TV case.
     */
    private void requestAllFilesAccess(boolean tv) {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", getPackageName())));
                startActivityForResult(intent, tv ? REQ_CODE_REQUEST_TV_ALL_FILES_PERMISSION : REQ_CODE_REQUEST_ALL_FILES_PERMISSION);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                startActivityForResult(intent, tv ? REQ_CODE_REQUEST_TV_ALL_FILES_PERMISSION : REQ_CODE_REQUEST_ALL_FILES_PERMISSION);
            }
        }
    }

    /**
     * Saved state takes precedence over the intent, so a recreated activity keeps the already
     * pruned list.
     */
    private void restorePermissions(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            permissions = savedInstanceState.getParcelableArrayList(KEY_PERMISSIONS);
        } else {
            permissions = getIntent().getParcelableArrayListExtra(KEY_PERMISSIONS);
        }
    }

    /**
     * Despite its name, this shows the base PermissionTipsDialog, which is already visible after
     * construction. Confirm requests the runtime permissions; cancel reports denial.
     */
    private void showRationaleDialog(ArrayList<PermissionInfo> permissions) {

        PermissionTipsDialog dialog = new PermissionTipsDialog(this, permissions, new PermissionTipsDialog.PermissionDialogCallback() {
            @Override
            public void onCancel(Dialog dialog) {
                finishWithDenied();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                requestRuntimePermissions();
            }
        });
        dialog.show();

        // Marks each permission still in the field list, not in the parameter, as asked, in the
        // private permission_info preferences.
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("permission_info", 0).edit();
        for (PermissionInfo permission : this.permissions) {
            edit.putBoolean(permission.getPermission(), true);
        }
        edit.apply();
    }

    /**
     * beRequestTvPermission selects the request code, and so decides how onActivityResult treats
     * the return.
     */
    private void showGoToSettingsDialog(ArrayList<PermissionInfo> permissions, boolean beRequestTvPermission) {
        permissionDialog = new RationaleDialog(this, permissions, new PermissionTipsDialog.PermissionDialogCallback() {
            @Override
            public void onCancel(Dialog dialog) {

            }

            @Override
            public void onConfirm(Dialog dialog) {
                // The listener is cleared first, so this dismissal does not report denial while
                // the settings screen is being opened.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                try {
                    requestAllFilesAccess(beRequestTvPermission);
                } catch (ActivityNotFoundException e) {
                    finishWithDenied();
                }
            }


        });
        // Any other dismissal, such as through the cancel button, reports denial.
        permissionDialog.setOnDismissListener(this::onGoToSettingsDismiss);
        permissionDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings and TV returns recheck strictly: anything still missing is a denial. The plain
        // all-files return re-shows the settings dialog in TV mode if access is still missing, so
        // the next return goes through checkPermissions(true).
        switch (requestCode) {
            case REQ_CODE_REQUEST_SETTING:
                checkPermissions(true);
                break;
            case REQ_CODE_REQUEST_TV_ALL_FILES_PERMISSION:
                checkPermissions(true);
                break;
            case REQ_CODE_REQUEST_ALL_FILES_PERMISSION:
                if (Build.VERSION.SDK_INT < 30 || !Environment.isExternalStorageManager()) {
                    ArrayList<PermissionInfo> storage = new ArrayList<>();
                    storage.add(PermissionUtils.findStoragePermission(permissions));
                    showGoToSettingsDialog(storage, true);
                } else {
                    finishWithGranted();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window ignores touches; the user interacts only through the dialogs it shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        restorePermissions(savedInstanceState);
        checkPermissions(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionArray, int[] grantResults) {
        // Snapshot taken before pruning; it is posted in PermissionListEvent when everything ends
        // up granted.
        ArrayList<PermissionInfo> requestedPermissions = new ArrayList<>(permissions);
        if (permissionArray != null) {
            for (int i = 0; i < permissionArray.length; i++) {
                String permission = permissionArray[i];
                // A result of 0 is PackageManager.PERMISSION_GRANTED. Otherwise the permission is
                // checked again, so entries granted by other means are removed too.
                if (grantResults != null && grantResults.length > i && grantResults[i] == 0) {
                    removeGrantedPermission(permissions, permission);
                } else if (PermissionChecker.isGranted(getApplicationContext(), permission)) {
                    removeGrantedPermission(permissions, permission);
                }
            }
        }

        // finishOrRequestAllFiles runs before the list event is posted.
        if (permissions.isEmpty()) {
            finishOrRequestAllFiles();
            PermissionListEvent.post(requestedPermissions);
        } else if (permissions.size() == 1 && permissions.get(0) != null && TextUtils.equals(permissions.get(0).getPermission(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            try {
                requestAllFilesAccess(false);
            } catch (ActivityNotFoundException e) {
                finishWithDenied();
            }
        } else {
            // Any other remaining entries get the denial dialog, which reports denial when it
            // closes.
            showPermissionTipsDialog(PermissionUtils.distinctByCode(permissions));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pruned list so restorePermissions resumes from it.
        outState.putParcelableArrayList(KEY_PERMISSIONS, permissions);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a RationaleDialog whose confirm button is hidden; closing it through the cancel button
     * dismisses it, and onRationaleDismiss reports denial.
     */
    public void showPermissionTipsDialog(ArrayList<PermissionInfo> permissions) {
        RationaleDialog dialog = new RationaleDialog(this, permissions, new PermissionTipsDialog.PermissionDialogCallback() {
            @Override
            public void onCancel(Dialog dialog) {

            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                finishWithDenied();
            }

        });
        dialog.setOnDismissListener(this::onRationaleDismiss);
        dialog.show();

    }

    private boolean shouldShowRationale() {
        return false;
    }

    private void onRationaleDismiss(DialogInterface dialog) {
        finishWithDenied();
    }

    private void onGoToSettingsDismiss(DialogInterface dialog) {
        finishWithDenied();
    }

    /**
     * Requests the names of every entry still in the field list; the results arrive in
     * onRequestPermissionsResult.
     */
    public void requestRuntimePermissions() {
        ActivityCompat.requestPermissions(this, PermissionUtils.toNames(permissions), REQ_CODE_REQUEST_PERMISSION);
    }
}
