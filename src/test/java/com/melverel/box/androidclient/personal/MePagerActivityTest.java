/*
 * Opens the personal pager signed in and checks its three pages, the shown user name and the VIP
 * name. It then drives the pager with direct onKeyDown calls. LEFT from the first page wraps to
 * the last, index 2, and selects the bug report tab. Clicking the settings tab moves to index 1,
 * and MENU finishes the activity.
 */
package com.melverel.box.androidclient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.R;
import com.melverel.box.user.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.TestApp;

/** The personal pager: account, settings and feedback pages; left/right wrap, MENU closes. */
@RunWith(RobolectricTestRunner.class)
public class MePagerActivityTest {

    @Test
    public void showsTheAccountAndMovesThroughThePages() {
        Account account = TestApp.login();
        MePagerActivity activity = Robolectric.buildActivity(MePagerActivity.class).setup().get();
        // Idling the main looper runs the posted work, so the pager and tabs are ready before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(account.getUserName(), ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(activity.findViewById(R.id.tab_account).isSelected());
        // The VIP name arrives later than the user name, so only the VIP name is polled.
        stub.TestApp.waitFor(() -> "Member".contentEquals(((TextView) activity.findViewById(R.id.tv_vip_name)).getText()));

        // Keys go to onKeyDown directly, bypassing focus, so only the activity's own key handling
        // decides the result.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_bugreport).isSelected());
        activity.findViewById(R.id.tab_setting).performClick();
        assertEquals(1, pager.getCurrentItem());

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(activity.isFinishing());
    }
}
