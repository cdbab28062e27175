/*
 * Drives RecentActivity's pager: the first page's grid fills with the received files, the offline
 * tab moves the pager to page 1 and selects itself, and DPAD_LEFT on page 0 wraps to page 2 with
 * the looked tab selected.
 */
package com.melverel.box.androidclient.recent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.waitFor;

import android.view.KeyEvent;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.OtherHomesApi;
import stub.TestApp;

/** The old recent pager: receive / offline / looked pages over the same records. */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    @Test
    public void pagesShowTheRecordsAndTabsMoveThePager() throws Exception {
        TestApp.login();
        RecentActivity activity = Robolectric.buildActivity(RecentActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        GridView received = pager.getChildAt(0).findViewById(R.id.list);
        // One grid cell per received file, so the count is the file ids of the first two receive
        // records added together.
        int files = OtherHomesApi.receives.get(0).fileIds.size() + OtherHomesApi.receives.get(1).fileIds.size();
        waitFor(25, () -> received.getAdapter() != null && received.getAdapter().getCount() == files);

        activity.findViewById(R.id.recent_offline).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.recent_offline).isSelected());
        GridView tasks = pager.getChildAt(1).findViewById(R.id.list);
        waitFor(25, () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == OtherHomesApi.tasks.size());

        // DPAD_LEFT on the first page wraps to the last one
        pager.setCurrentItem(0);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Three pages, so wrapping left from 0 lands on index 2.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.recent_looked).isSelected());
    }
}
