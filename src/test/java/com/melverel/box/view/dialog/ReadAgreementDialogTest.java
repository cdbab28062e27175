/*
 * Shows ReadAgreementDialog over a Robolectric activity and checks its remote behaviour. The
 * confirm button counts down from 3 in its label, and OK on the focused confirm button calls
 * onConfirm. Back leaves the dialog open, the privacy link starts an activity, and cancel calls
 * onCancel. Each callback only appends a word to calls, so the tests assert on the first entry.
 */
package com.melverel.box.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadAgreementDialogTest {

    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private ReadAgreementDialog show(Activity activity) {
        // The 3 is the countdown that shows up as "Yes(3)" on the confirm label.
        ReadAgreementDialog dialog = new ReadAgreementDialog(activity, "Terms", "Terms", "No", "Yes", 3, true,
                new ReadAgreementDialog.ReadAgreementCallback() {
                    @Override
                    public void onConfirm(Dialog d) {
                        calls.add("confirm");
                    }

                    @Override
                    public void onCancel(Dialog d) {
                        calls.add("cancel");
                    }
                });
        dialog.show();
        return dialog;
    }

    /**
     * Only the key-down of DPAD_CENTER is sent, through the dialog's own dispatch, as a remote's
     * OK press would begin.
     */
    private static void ok(Dialog d) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Test
    public void confirmCountsDownThenOkAgrees() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadAgreementDialog dialog = show(activity);
        Button confirm = dialog.findViewById(R.id.btn_confirm);
        assertEquals("Yes(3)", confirm.getText().toString());

        // Five seconds covers the three-second countdown, after which the label drops the counter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Yes", confirm.getText().toString());
        // the remote moves onto confirm, which makes it the selected one
        confirm.requestFocus();
        assertTrue(confirm.isSelected());
        // OK acts on the selected confirm button, so onConfirm is the first call recorded.
        ok(dialog);
        assertEquals("confirm", calls.get(0));
        // only the buttons' callbacks close it: Back does not
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void linksOpenTheAgreementTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadAgreementDialog dialog = show(activity);
        dialog.findViewById(R.id.tv_privacy_protocol).performClick();
        // The click starts the agreement screen through the activity, whose shadow records the
        // started intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melverel.box.androidclient.ui.UserServicePrivacyProtocolActivity",
                open.getComponent().getClassName());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("cancel", calls.get(0));
    }
}
