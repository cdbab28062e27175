/*
 * Drives the folder browser against the stub server's file tree. Each test builds
 * DiskFileActivity, reads the fragment's list through names(), and waits for the asynchronous
 * loads before clicking or asserting. Sent requests are checked through server.requests and
 * server.last, which returns the latest request to a path, so parameters such as offset, o, asc,
 * fc_mix and type can be compared. Intent extras choose a home-card list (starred, recycle bin,
 * label) instead of the root. The options popup opened with the menu key changes the view mode,
 * the sort and the folders-first setting.
 */
package com.melverel.box.androidclient.disk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;
import static stub.TestApp.node;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.adapter.DiskFileListView;
import com.melverel.box.androidclient.disk.model.RemoteFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;
import stub.TestApp;

/** The folder browser lists the stub's file tree, opens folders, goes back, and shows the home cards' lists. */
@RunWith(RobolectricTestRunner.class)
public class DiskFileActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
    }

    /**
     * Collects the file names the adapter holds, in display order. Before an adapter is set it
     * returns an empty list, so waitFor can call it before the first load. The hidden-mode test
     * reuses it.
     */
    static List<String> names(DiskFileListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(((RemoteFile) a.getItem(i)).getFileName());
        return out;
    }

    @Test
    public void opensAFolderAndGoesBack() {
        DiskFileActivity activity = Robolectric.buildActivity(DiskFileActivity.class).setup().get();
        DiskFileListView list = activity.fragment.getFileListView();
        TextView path = activity.findViewById(R.id.path);
        // Movies appearing marks the end of the root load.
        waitFor(() -> names(list).contains("Movies"));
        assertEquals("根目录", path.getText().toString());
        // the root's folders come first, then the file, dated when it was put there
        assertEquals("Readme.pdf", names(list).get(names(list).size() - 1));
        // Builds the last row's view so its texts can be searched for the file's formatted time.
        View readme = list.getAdapter().getView(names(list).size() - 1, null, list);
        // node looks up the stub's entry by name, and the row shows that entry's time through
        // formatRelativeTime.
        assertTrue(TestApp.texts(readme).contains(app.util2.TimeUtils.formatRelativeTime(node("Readme.pdf").time)));
        // the shortcut row shows the user's folders at the root
        waitFor(() -> activity.findViewById(R.id.shortcut_recycler_view).getVisibility() == View.VISIBLE);

        int movies = names(list).indexOf("Movies");
        // Clicking the folder's position opens it, and the path label gains " > Movies".
        list.performItemClick(null, movies, movies);
        waitFor(() -> names(list).contains("Trip.mp4"));
        assertEquals("根目录 > Movies", path.getText().toString());
        // A freshly opened folder asks for the first page, offset 0.
        assertEquals("0", server.last("/files").param("offset"));

        activity.onBackPressed();
        // Idling the main looper applies the parent's reload before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names(list).contains("Movies"));
        assertEquals("根目录", path.getText().toString());
        assertTrue(!activity.isFinishing());
        // At the root, back finishes the activity instead of going up.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeCardListsUseTheirOwnRequestsAndKeepTheirSort() {
        // The name extra becomes the path title, and is_starred chooses the starred list.
        Intent starred = new Intent().putExtra("name", "Starred").putExtra("is_starred", true);
        DiskFileActivity a = Robolectric.buildActivity(DiskFileActivity.class, starred).setup().get();
        waitFor(() -> names(a.fragment.getFileListView()).equals(Arrays.asList("Notes.txt", "Concert.mkv")));
        assertEquals("Starred", ((TextView) a.findViewById(R.id.path)).getText().toString());
        assertTrue(a.fragment.isStarredDir());
        // The starred list is fetched from /files with star set to 1.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/files") && "1".equals(r.param("star"))));

        // The recycle-bin card also carries an api_url extra, unlike the starred card.
        Intent bin = new Intent().putExtra("name", "Recycle bin").putExtra("is_recycle_bin", true)
                .putExtra("api_url", "https://webapi.cloudbox.example/rb");
        DiskFileActivity b = Robolectric.buildActivity(DiskFileActivity.class, bin).setup().get();
        waitFor(() -> names(b.fragment.getFileListView()).equals(Arrays.asList("Draft.txt", "Scan.pdf")));
        assertTrue(b.fragment.isRecycleBin());

        // each lists in the sort chosen there (largest first) when it opens again
        for (DiskFileActivity card : new DiskFileActivity[] {a, b}) {
            List<String> before = names(card.fragment.getFileListView());
            // key sends the menu key to open the options popup, and popup() then reads that
            // popup's content.
            key(card, KeyEvent.KEYCODE_MENU);
            popup().findViewById(R.id.btn_sort_size_large_to_small).performClick();
            // A new activity built from the same intent shows the sort is kept across openings.
            // With two entries, largest first is just the reverse of what was listed before.
            DiskFileActivity again = Robolectric.buildActivity(DiskFileActivity.class, card.getIntent()).setup().get();
            waitFor(() -> names(again.fragment.getFileListView()).equals(Arrays.asList(before.get(1), before.get(0))));
            // switching "Folders first" there reloads it in that sort
            int asked = server.requests.size();
            key(again, KeyEvent.KEYCODE_MENU);
            popup().findViewById(R.id.switch_folder_top).performClick();
            waitFor(() -> server.requests.stream().skip(asked).anyMatch(r -> r.param("o") != null));
            // Every reload request with a sort parameter still uses file_size, so the switch keeps
            // the chosen sort.
            assertTrue(server.requests.stream().skip(asked).filter(r -> r.param("o") != null).allMatch(r -> "file_size".equals(r.param("o"))));
        }

        // file_label lists the files carrying that label, fetched through /files/search.
        Intent tag = new Intent().putExtra("name", "Holiday").putExtra("file_label", "1");
        DiskFileActivity c = Robolectric.buildActivity(DiskFileActivity.class, tag).setup().get();
        waitFor(() -> names(c.fragment.getFileListView()).equals(Arrays.asList("Beach.jpg", "Trip.mp4")));
        assertEquals("1", server.last("/files/search").param("file_label"));
    }

    @Test
    public void sortAndTypeFilterReloadTheFolder() {
        DiskFileActivity a = Robolectric.buildActivity(DiskFileActivity.class).setup().get();
        DiskFileListView list = a.fragment.getFileListView();
        waitFor(() -> names(list).contains("Readme.pdf"));
        // size, largest first, folders mixed in: the only root file comes before the (empty) folders
        a.fragment.reloadWithSort("file_size", 0, false);
        // Five entries means the whole root has come back in the new order.
        waitFor(() -> "file_size".equals(server.last("/files").param("o")) && names(list).size() == 5);
        assertEquals("0", server.last("/files").param("asc"));
        assertEquals("1", server.last("/files").param("fc_mix"));
        assertEquals("Readme.pdf", names(list).get(0));

        a.fragment.setFilterCategory(com.melverel.box.diskfile.FileCategory.VIDEO);
        // The video filter is sent as type 4, and the root then lists no entries.
        waitFor(() -> "4".equals(server.last("/files").param("type")));
        waitFor(() -> names(list).isEmpty());
    }

    @Test
    public void optionsPopupSetsTheViewModeAndSavesTheFolderSort() {
        DiskFileActivity a = Robolectric.buildActivity(DiskFileActivity.class).setup().get();
        DiskFileListView list = a.fragment.getFileListView();
        waitFor(() -> names(list).contains("Movies"));
        int movies = names(list).indexOf("Movies");
        list.performItemClick(null, movies, movies);
        // Movies is listed in this order before any sort is chosen.
        waitFor(() -> names(list).equals(Arrays.asList("Concert.mkv", "Trip.mp4", "Trip.srt")));

        // the folders-first switch shows what the folder was asked for: folders mixed in
        key(a, KeyEvent.KEYCODE_MENU);
        // The last load had fc_mix=1, so the folders-first switch shows unchecked.
        assertEquals("1", server.last("/files").param("fc_mix"));
        assertFalse(((com.melverel.box.androidclient.disk.view.SwitchToggleView) popup().findViewById(R.id.switch_folder_top)).isChecked());
        // the mode chosen is set, also when it is already shown (the list is left on, as the other tests read it)
        for (int button : new int[] {R.id.btn_view_mode_grid, R.id.btn_view_mode_grid, R.id.btn_view_mode_list, R.id.btn_view_mode_list}) {
            key(a, KeyEvent.KEYCODE_MENU);
            popup().findViewById(button).performClick();
            assertEquals(button == R.id.btn_view_mode_grid, a.fragment.isGridMode());
        }

        // size, smallest first: the folder keeps it on the server and comes back in that order
        key(a, KeyEvent.KEYCODE_MENU);
        popup().findViewById(R.id.btn_sort_size_small_to_large).performClick();
        // The folder's sort is stored through /files/order, so the test waits for both the
        // reordered list and that request.
        waitFor(() -> names(list).equals(Arrays.asList("Trip.srt", "Trip.mp4", "Concert.mkv")) && server.last("/files/order") != null);
        StubServer.Request saved = server.last("/files/order");
        assertEquals(node("Movies").id, saved.param("file_id"));
        assertEquals("file_size", saved.param("user_order"));
        // user_asc 1 matches the smallest-first order of the list.
        assertEquals("1", saved.param("user_asc"));
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The root reloads in the same order, so movies still points at the Movies folder.
        list.performItemClick(null, movies, movies);
        waitFor(() -> names(list).equals(Arrays.asList("Trip.srt", "Trip.mp4", "Concert.mkv")));
        // The reopened folder's request has no o parameter, yet it still lists smallest first, so
        // the order stored on the server applies.
        assertEquals(null, server.last("/files").param("o"));
    }

    /**
     * Content view of the most recent popup window, which is the options popup the menu key just
     * opened.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void opensFilesByType() {
        // The controller is kept so the activity can be taken through its lifecycle after the
        // viewer starts.
        org.robolectric.android.controller.ActivityController<DiskFileActivity> screen = Robolectric.buildActivity(DiskFileActivity.class).setup();
        DiskFileActivity a = screen.get();
        DiskFileListView list = a.fragment.getFileListView();
        waitFor(() -> names(list).contains("Photos"));
        int photos = names(list).indexOf("Photos");
        list.performItemClick(null, photos, photos);
        waitFor(() -> names(list).contains("Beach.jpg"));
        // a picture opens the slide show on the folder's pictures, at the one chosen
        int beach = names(list).indexOf("Beach.jpg");
        list.performItemClick(null, beach, beach);
        started(a, com.melverel.box.androidclient.photogallery.PhotoSlideShowActivity.class);
        // back from the viewer, the list shows again with no loading dialog over it
        screen.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse(loading instanceof app.ui.LoadingDialog && loading.isShowing());

        a.onBackPressed();
        int movies = names(list).indexOf("Movies");
        list.performItemClick(null, movies, movies);
        waitFor(() -> names(list).contains("Trip.mp4"));
        // a video opens the player with the video handed over
        int trip = names(list).indexOf("Trip.mp4");
        list.performItemClick(null, trip, trip);
        Intent play = started(a, com.melverel.box.video.play.VideoPlayActivity.class);
        com.melverel.box.androidclient.movie.model.ApartOfMovie movie = (com.melverel.box.androidclient.movie.model.ApartOfMovie)
                app.util3.MemoryCache.removeById(play.getIntExtra("playcurrent", -1));
        assertEquals("Trip.mp4", movie.getFileName());
    }
}
