/*
 * Tests the time-list page of the gallery home on a 960x540 landscape screen: months of photos
 * shown as a grid moved through with D-pad keys, the months menu, a failed load, a cancelled load
 * and an empty account. open() builds PhotoGalleryMainActivity and swaps a fresh TimeListFragment
 * into its container, counting empty reports through the listener. key() sends each key to the
 * fragment's own handler, asserts it was consumed and drains the main looper so focus has settled
 * before the next check. The expected positions follow the stub layout of four photos: one big,
 * two stacked in a column, then one more.
 */
package com.melverel.box.androidclient.photogallery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.photogallery.PhotoGalleryMainActivity;
import com.melverel.box.androidclient.photogallery.PhotoSlideShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.PhotosApi;
import stub.StubData;
import stub.StubServer;
import stub.TestApp;

/**
 * The screen size fixes how many photos fit per row and column, which the focus positions below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TimeListFragmentTest {
    private StubServer server;
    /**
     * The second and third jpg nodes; their day strings give the two months the page must request.
     */
    private StubData.Node garden, harbor;
    private PhotoGalleryMainActivity host;
    private TimeListFragment page;
    private RecyclerView list;
    /**
     * Incremented by the fragment's listener each time it reports an empty account.
     */
    private int emptyReported;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
        TvSettingsModel.getInstance().tv_channels_record.photo = true;
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // the month of Garden.jpg, Mountain.png and Beach.jpg shows a big picture, then two small
        // ones in a column; the month before holds Harbor.jpg
        garden = server.data.filesOfType("jpg").get(1);
        harbor = server.data.filesOfType("jpg").get(2);
    }

    private void open() {
        host = Robolectric.buildActivity(PhotoGalleryMainActivity.class).setup().get();
        page = new TimeListFragment();
        page.setListener(() -> emptyReported++);
        // commitNow runs the transaction at once, so the fragment's view exists for the next line.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commitNow();
        list = page.getView().findViewById(R.id.list);
    }

    private void key(int code) {
        // Every key the tests send must be consumed by the fragment, not left to the activity.
        assertTrue(page.handleKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean focused(int position) {
        // Null when the position has no laid-out view, which counts as not focused.
        View v = list.getLayoutManager().findViewByPosition(position);
        return v != null && v.isFocused();
    }

    private void awaitShown() {
        // Shown means four photo items, four laid-out children and a visible container.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4
                && page.getView().findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void daysOfPhotosShowAsAGridThatOpensThePhotoInTheSlideShow() {
        open();
        awaitShown();
        // The first six characters of a day string name its month, sent as tr.
        String month = PhotosApi.day(garden).substring(0, 6), before = PhotosApi.day(harbor).substring(0, 6);
        assertTrue(server.requests.stream().anyMatch(r -> month.equals(r.param("tr"))));
        // The earlier month is loaded after the first, hence the wait.
        waitFor(() -> server.requests.stream().anyMatch(r -> before.equals(r.param("tr"))));
        // up to the slideshow entry; down to the first photo, right to the next column, down it
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(page.getView().findViewById(R.id.photo_ppt).isFocused());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused(0));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(focused(1));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from position 1 stays in its column and reaches position 2 below it.
        assertTrue(focused(2));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent show = started(host, PhotoSlideShowActivity.class);
        // OK on a photo starts the slideshow at that photo's index with slide_show false.
        assertEquals(2, show.getIntExtra("start_index", -1));
        assertFalse(show.getBooleanExtra("slide_show", true));

        // up the column, then up from its top row back to the slideshow entry, which plays them all
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(focused(1));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(page.getView().findViewById(R.id.photo_ppt).isFocused());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        show = started(host, PhotoSlideShowActivity.class);
        // OK on the slideshow entry plays the whole list from index 0 with slide_show true.
        assertEquals(0, show.getIntExtra("start_index", -1));
        assertTrue(show.getBooleanExtra("slide_show", false));
    }

    @Test
    public void downOnTheLastPhotoKeepsItForTheSlideShow() {
        open();
        awaitShown();
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(focused(3));
        // nothing lies below the last photo: it stays the one OK shows
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, started(host, PhotoSlideShowActivity.class).getIntExtra("start_index", -1));
    }

    @Test
    public void menuOfMonthsClosesBackToTheHeldPhoto() {
        open();
        awaitShown();
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(focused(1));
        key(KeyEvent.KEYCODE_MENU);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        RecyclerView months = menu.getContentView().findViewById(R.id.mGallery);
        waitFor(() -> months.getChildCount() == 2);
        // Moving focus to position 0 while the menu is open proves that closing it restores the
        // photo held when it opened, not the current focus.
        list.getLayoutManager().findViewByPosition(0).requestFocus();

        // closing the menu keeps the gallery and goes back to the photo held when it opened
        menu.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.isFinishing());
        waitFor(() -> focused(1));
    }

    @Test
    public void failedLoadSaysSoAndLeavesTheEmptyGallery() {
        String address = System.getProperty("box.server");
        // Nothing listens on port 1, so the load fails and the failure dialog appears; the address
        // is restored in finally.
        System.setProperty("box.server", "http://127.0.0.1:1");
        try {
            open();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof dialog.CommonDialog);
        } finally {
            System.setProperty("box.server", address);
        }
        dialog.CommonDialog failed = (dialog.CommonDialog) ShadowDialog.getLatestDialog();
        View ok = failed.findViewById(R.id.positiveButton);
        assertNotNull(ok);
        // OK on the failure dialog finishes the host and leaves the container invisible.
        ok.performClick();
        assertTrue(host.isFinishing());
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.ll_container).getVisibility());
    }

    @Test
    public void cancellingTheLoadingLeavesTheGallery() {
        open();
        // The loading dialog is up right after open, before any data returns.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof app.ui.LoadingDialog && loading.isShowing());
        loading.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void accountWithoutPhotosIsReportedEmptyToTheHost() {
        java.util.List<StubData.Node> photos = server.data.filesOfType("jpg", "png");
        for (StubData.Node n : photos) n.deleted = true;
        try {
            open();
            // The empty account must be reported exactly once.
            waitFor(() -> emptyReported == 1);
        } finally {
            for (StubData.Node n : photos) n.deleted = false;
        }
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.ll_container).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
