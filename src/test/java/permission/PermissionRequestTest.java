/*
 * Builds a PermissionRequest for one permission on a bare activity, and its listener records each
 * answer as "granted" or "denied" in answers. An already granted permission must be answered at
 * once with no screen. A missing one must start TedPermissionActivity with the asked permissions
 * in its "permissions" extra, and that screen's result reaches the listener once. A refusal must
 * end as "denied" when the tips dialog closes.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melverel.box.androidclient.R;
import com.melverel.permission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Storage permission before a download or a cache clear: PermissionRequest, its launcher and the request screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private Activity activity;
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PermissionRequest request(String permission) {
        PermissionRequest request = new PermissionRequest(activity);
        request.addPermissions(Collections.singletonList(new PermissionInfo(permission, R.string.name_5, R.string.desc_5, R.string.rationale_5, R.string.request_title_5, R.string.rationale_title_5)));
        request.setListener(new PermissionRequest.Listener() {
            @Override
            public void onGranted(PermissionRequest r, List<PermissionInfo> infos) {
                answers.add("granted");
            }

            @Override
            public void onDenied(PermissionRequest r, List<PermissionInfo> infos) {
                answers.add("denied");
            }
        });
        return request;
    }

    private Intent startedScreen() {
        // Advancing the main looper 500 ms runs any queued or delayed launch before the check; a
        // null result means no screen was started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void grantedPermissionIsReportedWithoutAScreen() {
        // The grant is recorded in the application beforehand, so the permission check passes and
        // request() must answer without the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        request(Manifest.permission.READ_EXTERNAL_STORAGE).request();
        assertEquals(Collections.singletonList("granted"), answers);
        assertNull(startedScreen());
    }

    @Test
    public void missingPermissionIsAskedOnTheRequestScreenAndItsAnswerComesBack() {
        request(Manifest.permission.CAMERA).request();
        Intent intent = startedScreen();
        assertNotNull(intent);
        assertEquals(TedPermissionActivity.class.getName(), intent.getComponent().getClassName());
        // The asked permissions travel as a parcelable list, which is reused below to post a
        // second result.
        ArrayList<PermissionInfo> asked = intent.getParcelableArrayListExtra("permissions");
        assertEquals(Manifest.permission.CAMERA, asked.get(0).getPermission());

        // the screen explains, the user confirms, the system grants
        TedPermissionActivity screen = Robolectric.buildActivity(TedPermissionActivity.class, intent).setup().get();
        // The system grant is recorded before the screen gets its result, in the same order as on
        // a device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("granted"), answers);

        // the launcher heard its answer once: a later result is not its own
        PermissionResultEvent.post(false, asked);
        shadowOf(Looper.getMainLooper()).idle();
        // Posting a second PermissionResultEvent must leave one answer, since the launcher no
        // longer reacts after its first result.
        assertEquals(1, answers.size());
    }

    @Test
    public void refusalOnTheRequestScreenIsReportedDenied() {
        request(Manifest.permission.CAMERA).request();
        Intent intent = startedScreen();
        TedPermissionActivity screen = Robolectric.buildActivity(TedPermissionActivity.class, intent).setup().get();
        // No grant is recorded here, so the permission stays missing, as the refusal says.
        screen.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // the tips dialog that follows a refusal ends in denial when it closes
        android.app.Dialog tips = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tips.dismiss();
        // Running the looper after the dismissal lets any queued answer reach the listener before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("denied"), answers);
    }
}
