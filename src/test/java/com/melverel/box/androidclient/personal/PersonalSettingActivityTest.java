/*
 * Checks the personal settings page for a non-VIP stub user. The user number must match the
 * server's user id, the space line must appear with a 2TB total, and the expired line must hold
 * the open-VIP tip. In the operation list, row 0 starts SettingActivity. Row 3 asks for
 * confirmation, after which the page finishes and the login screen is started.
 */
package com.melverel.box.androidclient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {

    @Test
    public void personalPageShowsTheAccountAndOpensTheSettings() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        server.data.vip = false;
        PersonalSettingActivity page = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();

        assertEquals(server.data.userId, ((TextView) page.findViewById(R.id.tv_user_no)).getText().toString());
        TextView space = page.findViewById(R.id.tv_space_info);
        // Space info stays hidden until its data loads, so its visibility is polled before the
        // text is read.
        waitFor(() -> space.getVisibility() == View.VISIBLE);
        assertTrue(space.getText().toString().endsWith("of 2TB"));
        assertEquals(page.getString(R.string.user_open_vip_tip),
                ((TextView) page.findViewById(R.id.tv_expired)).getText().toString());

        RecyclerView operations = page.findViewById(R.id.operate_list);
        // Rows are clicked by adapter position. findViewHolderForAdapterPosition returns null for
        // a row that is not laid out, which would throw here.
        operations.findViewHolderForAdapterPosition(0).itemView.performClick();
        started(page, SettingActivity.class);
    }

    @Test
    public void logoutAfterTheConfirmationReturnsToTheLogin() throws Exception {
        TestApp.login();
        PersonalSettingActivity page = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();

        RecyclerView operations = page.findViewById(R.id.operate_list);
        operations.findViewHolderForAdapterPosition(3).itemView.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that confirms logout; the test goes on to
        // expect the page to finish.
        confirm.findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(page::isFinishing);
        // Activities started before the login screen are skipped. next stays null only if the
        // login intent never comes.
        Intent next;
        do {
            next = shadowOf(page).getNextStartedActivity();
        } while (next != null && !"com.melverel.box.login.LoginActivity".equals(next.getComponent().getClassName()));
        assertTrue(next != null);
    }
}
