/*
 * Turns hidden-files mode on from the options popup using the safe-password keypad, and off again
 * from the indicator. enterKey presses the latest dialog's keypad buttons, one per digit.
 * lastSwitch finds the latest request whose ct parameter is hiddenfiles, so the request from each
 * step can be checked. FilesApi.showHidden records whether the stub currently serves hidden files.
 */
package com.melverel.box.androidclient.disk.activity;

import static com.melverel.box.androidclient.disk.activity.DiskFileActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.adapter.DiskFileListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.FilesApi;
import stub.StubServer;
import stub.TestApp;

/** Hidden-files mode from the options popup: the safe password is asked, a wrong one is refused, the right one shows the hidden file. */
@RunWith(RobolectricTestRunner.class)
public class DiskFileHiddenModeTest {

    private static void enterKey(String digits) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The array is indexed by digit value, so c - '0' turns the character '6' into index 6 and
        // btn_key_6.
        int[] keys = {R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4,
                R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9};
        for (char c : digits.toCharArray()) dialog.findViewById(keys[c - '0']).performClick();
    }

    private static StubServer.Request lastSwitch(StubServer server) {
        StubServer.Request last = null;
        // Scans every request and keeps the last match, giving null when no switch has been sent.
        for (StubServer.Request r : server.requests) if ("hiddenfiles".equals(r.param("ct"))) last = r;
        return last;
    }

    @Test
    public void safePasswordShowsHiddenFiles() {
        StubServer server = TestApp.server();
        TestApp.login();
        DiskFileActivity a = Robolectric.buildActivity(DiskFileActivity.class).setup().get();
        DiskFileListView list = a.fragment.getFileListView();
        waitFor(() -> names(list).contains("Readme.pdf"));
        assertFalse(names(list).contains("Diary.txt"));

        a.findViewById(R.id.top_opt_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View hiddenSwitch = popup.getContentView().findViewById(R.id.switch_hidden_mode);
        hiddenSwitch.performClick();
        // The wrong password is refused with a toast, and the mode stays off on both the stub and
        // the screen.
        enterKey("654321");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong safe password", ShadowToast.getTextOfLatestToast());
        assertFalse(FilesApi.showHidden);
        assertEquals(View.GONE, a.findViewById(R.id.hidden_mode_indicator).getVisibility());

        hiddenSwitch.performClick();
        enterKey("123456");
        waitFor(() -> names(list).contains("Diary.txt"));
        // The accepted switch request sends the same value the stub holds as safePwdMd5.
        assertEquals(FilesApi.safePwdMd5, lastSwitch(server).param("safe_pwd_md5"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.hidden_mode_indicator).getVisibility());

        // the indicator turns the mode off again, with no password
        a.findViewById(R.id.hidden_mode_indicator).performClick();
        waitFor(() -> !names(list).contains("Diary.txt"));
        // Turning the mode off sends a switch request without safe_pwd_md5.
        assertTrue(!FilesApi.showHidden && lastSwitch(server).param("safe_pwd_md5") == null);
    }
}
