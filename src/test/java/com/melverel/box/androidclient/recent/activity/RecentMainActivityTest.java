package com.melverel.box.androidclient.recent.activity;

import static org.junit.Assert.assertEquals;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.offline.activity.OfflineDownloadActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.OtherHomesApi;
import stub.StubServer;
import stub.TestApp;

/** The recent records: received files by day, cloud downloads, each cleaned on request. */
@RunWith(RobolectricTestRunner.class)
public class RecentMainActivityTest {

    private static GridView list(View page) {
        return page.findViewById(R.id.list);
    }

    @Test
    public void receivedFilesAreListedAndCleaned() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentMainActivity.class);
        intent.putExtra("page", 0);
        RecentMainActivity activity = Robolectric.buildActivity(RecentMainActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.recent_main_view_pager);
        assertEquals(0, pager.getCurrentItem());
        GridView received = list(pager.getChildAt(0));

        // one item per received file, the day shown on the first file of a day
        int files = OtherHomesApi.receives.get(0).fileIds.size() + OtherHomesApi.receives.get(1).fileIds.size();
        waitFor(25, () -> received.getAdapter() != null && received.getAdapter().getCount() == files);
        View first = received.getAdapter().getView(0, null, received);
        assertEquals(View.VISIBLE, first.findViewById(R.id.date_line_layout).getVisibility());
        assertEquals(server.data.nodes.get(OtherHomesApi.receives.get(0).fileIds.get(0)).name,
                ((TextView) first.findViewById(R.id.filename)).getText().toString());
        View second = received.getAdapter().getView(1, null, received);
        assertEquals(View.GONE, second.findViewById(R.id.date_line_layout).getVisibility());

        activity.findViewById(R.id.recent_main_clean).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(25, () -> OtherHomesApi.receives.isEmpty());
    }

    @Test
    public void cloudDownloadRowsShowTheTaskState() throws Exception {
        TestApp.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentMainActivity.class);
        intent.putExtra("page", 0);
        RecentMainActivity activity = Robolectric.buildActivity(RecentMainActivity.class, intent).setup().get();
        TestApp.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        GridView tasks = list(activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof recent.RecentOfflineFragment).findFirst().get().getView());
        waitFor(25, () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 2);
        // a finished task reads done, a running one its percentage
        assertEquals(Arrays.asList("Lecture.mp4", "700MB, " + activity.getString(R.string.offline_status_2)),
                TestApp.texts(tasks.getAdapter().getView(0, null, tasks)));
        assertEquals(Arrays.asList("Album.zip", "150MB, 42%"), TestApp.texts(tasks.getAdapter().getView(1, null, tasks)));
    }

    @Test
    public void cloudDownloadScreenCleansTheFinishedTasks() throws Exception {
        TestApp.login();
        OfflineDownloadActivity activity = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        assertEquals(activity.getString(R.string.cloud_download), ((TextView) activity.findViewById(R.id.path)).getText().toString());
        activity.findViewById(R.id.clean_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(25, () -> OtherHomesApi.tasks.size() == 1);
        assertEquals("Album.zip", OtherHomesApi.tasks.get(0).name);
    }
}
