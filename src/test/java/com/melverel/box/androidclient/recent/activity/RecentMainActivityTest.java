/*
 * Opens RecentMainActivity on the page named by the "page" extra, or moves there with a key, and
 * waits for each page's grid to fill from the stub lists of receives, download tasks and watch
 * history. Rows are built straight from the adapter with getView to check their texts. Clean
 * actions are confirmed through the dialog's positive button, and the test then waits for the stub
 * lists to change. The last two tests use OfflineDownloadActivity, whose single page holds the
 * download tasks.
 */
package com.melverel.box.androidclient.recent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.offline.activity.OfflineDownloadActivity;
import com.melverel.box.androidclient.recent.model.OfflineSign;
import com.melverel.box.androidclient.ui.UpgradeVipActivity;
import com.melverel.box.video.play.VideoPlayActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import recent.RecentVideoFragment;
import stub.OtherHomesApi;
import stub.StubData;
import stub.StubServer;
import stub.TestApp;
import stub.VideoApi;

/** The recent records: received files by day, cloud downloads, watched videos; cleaned on request. */
@RunWith(RobolectricTestRunner.class)
public class RecentMainActivityTest {

    /**
     * Every recent page keeps its grid under the id list.
     */
    private static GridView list(View page) {
        return page.findViewById(R.id.list);
    }

    @Test
    public void receivedFilesAreListedAndCleaned() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentMainActivity.class);
        // Page 0 is the received files page.
        intent.putExtra("page", 0);
        RecentMainActivity activity = Robolectric.buildActivity(RecentMainActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.recent_main_view_pager);
        assertEquals(0, pager.getCurrentItem());
        GridView received = list(pager.getChildAt(0));

        // one item per received file, the day shown on the first file of a day
        int files = OtherHomesApi.receives.get(0).fileIds.size() + OtherHomesApi.receives.get(1).fileIds.size();
        waitFor(25, () -> received.getAdapter() != null && received.getAdapter().getCount() == files);
        // getView with no recycled view builds a fresh row, independent of what the grid has laid
        // out.
        View first = received.getAdapter().getView(0, null, received);
        assertEquals(View.VISIBLE, first.findViewById(R.id.date_line_layout).getVisibility());
        assertEquals(server.data.nodes.get(OtherHomesApi.receives.get(0).fileIds.get(0)).name,
                ((TextView) first.findViewById(R.id.filename)).getText().toString());
        View second = received.getAdapter().getView(1, null, received);
        // A hidden date line on the second row means it falls on the same day as the first.
        assertEquals(View.GONE, second.findViewById(R.id.date_line_layout).getVisibility());

        activity.findViewById(R.id.recent_main_clean).performClick();
        // The clean asks for confirmation; its positive button sends the clean.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The stub server empties its receive list once the clean reaches it.
        waitFor(25, () -> OtherHomesApi.receives.isEmpty());
    }

    @Test
    public void watchedRecordsShowAndOpenTheUpgradePromptOrThePlayer() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        VideoApi video = VideoApi.of(server);
        // A 1 GiB film added to the Movies folder for this test only, removed again in finally.
        StubData.Node film = server.data.file(TestApp.node("Movies").id, "Film 4K.mp4", 1L << 30, 1700000000L);
        try {
            synchronized (video) {
                // Both videos get history records with the same watch time and position.
                for (StubData.Node n : new StubData.Node[] {TestApp.node("Trip.mp4"), film}) {
                    VideoApi.Record rec = new VideoApi.Record(n.id, n.pickCode);
                    rec.seconds = 600;
                    rec.lastTime = 1700000000L;
                    video.history.put(n.pickCode, rec);
                }
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentMainActivity.class).putExtra("page", 2);
            RecentMainActivity activity = Robolectric.buildActivity(RecentMainActivity.class, intent).setup().get();
            GridView watched = null;
            // Page 2 holds the watched videos; its grid is found through the RecentVideoFragment.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof RecentVideoFragment) watched = list(f.getView());
            }
            // Effectively final copy so the lambda below can read it.
            GridView rows = watched;
            waitFor(25, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
            View first = rows.getAdapter().getView(0, null, rows);
            assertEquals("Film 4K.mp4", ((TextView) first.findViewById(R.id.filename)).getText().toString());

            // the 4K film needs VIP: the upgrade prompt opens; the plain video opens the player
            rows.performItemClick(first, 0, 0);
            waitFor(25, () -> shadowOf(activity).peekNextStartedActivity() != null);
            started(activity, UpgradeVipActivity.class);
            rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
            waitFor(25, () -> shadowOf(activity).peekNextStartedActivity() != null);
            started(activity, VideoPlayActivity.class);
        } finally {
            server.data.nodes.remove(film.id);
            video.history.clear();
        }
    }

    @Test
    public void cloudDownloadRowsShowTheTaskState() throws Exception {
        TestApp.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentMainActivity.class);
        intent.putExtra("page", 0);
        RecentMainActivity activity = Robolectric.buildActivity(RecentMainActivity.class, intent).setup().get();
        // Right from page 0 moves to the cloud download page, whose fragment is then looked up.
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
        // the screen's one page loads its tasks from the start
        GridView tasks = list(activity.getWindow().getDecorView());
        waitFor(25, () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 2);
        activity.findViewById(R.id.clean_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Cleaning removes only the finished task, leaving the running Album.zip.
        waitFor(25, () -> OtherHomesApi.tasks.size() == 1);
        assertEquals("Album.zip", OtherHomesApi.tasks.get(0).name);
    }

    /** A clean whose sign can't be had is answered with the verification failure, not left waiting. */
    @Test
    public void aCleanWithoutASignIsReported() {
        TestApp.login();
        OfflineDownloadActivity activity = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        GridView tasks = list(activity.getWindow().getDecorView());
        waitFor(25, () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0);
        int kept = OtherHomesApi.tasks.size();
        // signed out, the sign is asked for again and refused
        OfflineSign.sign = null;
        DiskApplication.getInstance().setAccount(null);
        activity.findViewById(R.id.clean_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(25, () -> activity.getString(R.string.common_get_verification_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The refused clean removes no task.
        assertEquals(kept, OtherHomesApi.tasks.size());
    }
}
