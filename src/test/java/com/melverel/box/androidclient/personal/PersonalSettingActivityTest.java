package com.melverel.box.androidclient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import java.util.function.BooleanSupplier;

import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void personalPageShowsTheAccountAndOpensTheSettings() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        server.data.vip = false;
        PersonalSettingActivity page = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();

        assertEquals(server.data.userId, ((TextView) page.findViewById(R.id.tv_user_no)).getText().toString());
        TextView space = page.findViewById(R.id.tv_space_info);
        await(() -> space.getVisibility() == View.VISIBLE);
        assertTrue(space.getText().toString().endsWith("of 2TB"));
        assertEquals(page.getString(R.string.user_open_vip_tip),
                ((TextView) page.findViewById(R.id.tv_expired)).getText().toString());

        RecyclerView operations = page.findViewById(R.id.operate_list);
        operations.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAfterTheConfirmationReturnsToTheLogin() throws Exception {
        TestApp.server();
        TestApp.login();
        PersonalSettingActivity page = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();

        RecyclerView operations = page.findViewById(R.id.operate_list);
        operations.findViewHolderForAdapterPosition(3).itemView.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(page::isFinishing);
        Intent next;
        do {
            next = shadowOf(page).getNextStartedActivity();
        } while (next != null && !"com.melverel.box.login.LoginActivity".equals(next.getComponent().getClassName()));
        assertTrue(next != null);
    }
}
