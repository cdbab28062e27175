/*
 * Runs TedPermissionActivity with a permission list in its intent and follows its dialogs through
 * to the PermissionResultEvent it posts on the default EventBus. A grant ends in a granted event
 * and the activity finishing. A refusal shows a RationaleDialog first, and closing that dialog
 * gives a denial naming the missing permission. Cancelling the first explanation denies at once.
 * The Results subscriber keeps the latest event so each step can be checked.
 */
package com.melverel.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import permission.PermissionInfo;
import permission.PermissionResultEvent;

/** The permission screen as PermissionLauncher opens it: explain, ask, report the answer on EventBus. */
@RunWith(RobolectricTestRunner.class)
public class TedPermissionActivityTest {

    /**
     * EventBus 2 finds subscriber methods by their onEvent name prefix, and onEventMainThread
     * receives events on the main thread; the field holds only the most recent event.
     */
    public static class Results {
        public PermissionResultEvent last;

        public void onEventMainThread(PermissionResultEvent event) {
            last = event;
        }
    }

    private final Results results = new Results();

    /**
     * The default bus is a single instance for the whole process, so the subscriber is registered
     * for each test and removed in stop, which keeps it from hearing events from other tests.
     */
    @Before
    public void listen() {
        EventBus.getDefault().register(results);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(results);
    }

    /**
     * Every launch uses the storage-update strings whatever the permission is, so the dialog texts
     * are the same for the audio and camera tests.
     */
    private static Intent launch(String permission) {
        ArrayList<PermissionInfo> list = new ArrayList<>();
        list.add(new PermissionInfo(permission, R.string.storage_name_tv_update_app, R.string.storage_request_desc_tv_update_app,
                R.string.storage_rationale_desc_tv_update_app, R.string.storage_request_tv_update_app, R.string.storage_rationale_sdk_tv_update_app));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TedPermissionActivity.class);
        // The list travels under the "permissions" key, as a list of parcelables.
        intent.putParcelableArrayListExtra("permissions", list);
        return intent;
    }

    @Test
    public void explainsAsksAndReportsTheGrant() {
        TedPermissionActivity activity = Robolectric.buildActivity(TedPermissionActivity.class, launch(Manifest.permission.RECORD_AUDIO)).setup().get();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals(activity.getString(R.string.storage_request_desc_tv_update_app), ((TextView) tips.findViewById(R.id.tv_desc)).getText().toString());
        // the title is the app's name followed by the request
        assertEquals("Cloud Disk asks for storage access to download the update", ((TextView) tips.findViewById(R.id.tv_title)).getText().toString());

        tips.findViewById(R.id.tv_btn_ok).performClick();
        // Clicking OK on the explanation makes the activity request the permission, and the shadow
        // records the request code and names that the result call below echoes back.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);

        // The grant is recorded in the shadow before the result arrives, so any later check of the
        // permission sees it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Idling the main looper runs posted work, such as delivering the event, before the
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(results.last.isGranted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalAndCancelEndInDenialWithWhatIsMissing() {
        TedPermissionActivity activity = Robolectric.buildActivity(TedPermissionActivity.class, launch(Manifest.permission.CAMERA)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_ok).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A denied result leaves the permission missing, which leads to the rationale dialog
        // rather than to a result event.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        // still missing: the rationale explains it, and closing it denies
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale instanceof RationaleDialog);
        assertFalse(activity.isFinishing());
        rationale.findViewById(R.id.tv_btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(results.last.isGranted());
        assertEquals(Manifest.permission.CAMERA, results.last.getPermissions().get(0).getPermission());

        // asked again later: cancelling the first explanation denies at once
        results.last = null;
        // This is a fresh activity for the same permission, and last was cleared, so the asserts
        // below can only read an event posted by this run.
        TedPermissionActivity again = Robolectric.buildActivity(TedPermissionActivity.class, launch(Manifest.permission.CAMERA)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_cancel).performClick();
        // No idle is needed here: the denial has already arrived by the time the click returns.
        assertFalse(results.last.isGranted());
        assertTrue(again.isFinishing());
    }
}
