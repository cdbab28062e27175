package com.melverel.box.androidclient.update.manager;

import android.app.Activity;

import com.melverel.box.androidclient.update.model.UpdateInfo;
import com.melverel.box.view.dialog.MustUpdateDialog;
import com.melverel.box.view.dialog.UpdateDialog;

/**
 * Picks the dialog of the update screen for a release: a forced release gets the must-update
 * dialog, any other the normal one.
 */
public class UpdateManager {

    /** The user asked for the check: every newer release is offered. */
    public static void showUpdateDialog(UpdateInfo info, UpdateDialog updateDialog, MustUpdateDialog mustUpdateDialog, Activity activity) {
        if (info.isUpdateMust()) {
            mustUpdateDialog.display();
        } else {
            updateDialog.display();
        }
    }

    /**
     * The app checked by itself: as at UpdateChecker's startup check, a notice-only release
     * (VERSIONTYPE_MANUAL) is not offered, and the screen closes.
     */
    public static void showAutoUpdateDialog(boolean forceUpdate, UpdateInfo info, UpdateDialog updateDialog, MustUpdateDialog mustUpdateDialog, Activity activity) {
        if (forceUpdate || info.isUpdateMust()) {
            mustUpdateDialog.display();
        } else if (info.isUpdateNote()) {
            updateDialog.display();
        } else {
            activity.finish();
        }
    }
}
