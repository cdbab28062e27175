/*
 * Exercises the photo gallery screens under Robolectric against the stub server: a slideshow
 * opened from a folder's file list, the wall of all photos, the places and albums popup windows, a
 * failed page with its retry, and the gallery home with its menus. setUp logs in, copies every jpg
 * and png node of the stub data into photos and turns the photo channel on, so each expected count
 * comes from the same data the server answers with. Tests assert both what the screens show and
 * which requests the server recorded, polling with waitFor because loading is asynchronous. Focus
 * moves by D-pad keys because touch mode is switched off.
 */
package com.melverel.box.androidclient.photogallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;
import static stub.TestApp.open;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.photogallery.view.OnePhotoShowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.gallery.list.ImageListRequest;
import photo2.PhotoNavigator;
import stub.PhotosApi;
import stub.StubData;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {
    /**
     * Stub server from TestApp; its recorded requests are read back through last(path) and
     * requests to check what the screens asked for.
     */
    private StubServer server;
    /**
     * Every jpg and png node in stub data order; tests use index 1 and the last index as start
     * pictures, so the data must hold at least two photos.
     */
    private final List<StubData.Node> photos = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
        photos.clear();
        for (StubData.Node n : server.data.filesOfType("jpg", "png")) photos.add(n);
        // With this flag off the gallery home shows its no-photo view instead of its list, as
        // galleryHomeWithoutPhotoDataShowsNoPhotos checks.
        TvSettingsModel.getInstance().tv_channels_record.photo = true;
        // a TV has no touch screen: views take focus as the remote moves it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * A bare launcher activity; screens are started from it so open and started can pick up the
     * intent it fired.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pictureOpenedFromAFolderShowsAndStepsOn() {
        // The file list is rebuilt from the same nodes through a JSON round trip into RemoteFile,
        // so slideshow index i is photos.get(i).
        ImageListRequest request = new ImageListRequest(null, null);
        for (StubData.Node n : photos) {
            request.addFile(JSON.parseObject(PhotosApi.file(n).toJSONString(), RemoteFile.class));
        }
        Activity folder = host();
        // Start index 1 opens the second picture, so the image request must carry photos.get(1)'s
        // pick code.
        PhotoSlideShowActivity.startFromFileList(folder, request, 1);
        PhotoSlideShowActivity show = open(folder, PhotoSlideShowActivity.class);
        OnePhotoShowView photo = show.findViewById(R.id.image_switcher);
        waitFor(() -> server.last("/files/image") != null);
        assertEquals(photos.get(1).pickCode, server.last("/files/image").param("pick_code"));
        assertEquals(1, photo.getCurrentIndex());
        // once loaded the picture shows, with no loading dialog over it to take the keys
        waitFor(() -> ((android.widget.ImageView) photo.getCurrentView()).getDrawable() instanceof GlideDrawable);
        // Checks the latest dialog only; a loading dialog still showing would take the remote's
        // keys.
        assertFalse(loadingShown());

        // Left from index 1 steps back to 0 and triggers a new image request for that picture's
        // pick code.
        key(show, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, photo.getCurrentIndex());
        waitFor(() -> photos.get(0).pickCode.equals(server.last("/files/image").param("pick_code")));
        // the next picture shows in its turn
        waitFor(() -> ((android.widget.ImageView) photo.getCurrentView()).getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void wallOfAllPhotosOpensTheSlideShow() {
        Activity home = host();
        PhotoGalleryWallActivity.launch(home, PhotoNavigator.forAllTimeList());
        PhotoGalleryWallActivity wall = open(home, PhotoGalleryWallActivity.class);
        RecyclerView list = wall.findViewById(R.id.list);
        // One wall cell per photo, so the adapter count must reach photos.size().
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == photos.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photo_wall_title),
                ((TextView) wall.findViewById(R.id.title)).getText().toString());

        // up from the wall's first row reaches the slideshow entry
        key(wall, KeyEvent.KEYCODE_DPAD_UP);
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER);
        // Centre on the slideshow entry starts PhotoSlideShowActivity with slide_show set to true.
        Intent slideShow = started(wall, PhotoSlideShowActivity.class);
        assertTrue(slideShow.getBooleanExtra("slide_show", false));
    }

    @Test
    public void placesWindowListsWherePhotosWereTakenAndHandsOnTheChoice() {
        Activity home = host();
        // The listener lambda can't assign locals, so the place and the navigator built from its
        // arguments are kept in this array.
        Object[] chosen = new Object[2];
        app.photo.location.LocationPhotosWindow.show(home, (position, place, request) -> {
            chosen[0] = place;
            chosen[1] = PhotoNavigator.forLocations(position, request);
        });
        // The places window is a PopupWindow, read back as the latest one the application showed.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = window.getContentView().findViewById(R.id.list);
        // Waits for three places from the stub data and for three laid-out rows, so getChildAt(1)
        // exists before it is read and clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        String place = ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString();
        // Clicking the second row hands its place to the listener; the navigator built from it
        // must carry the row's text as its title.
        list.getChildAt(1).performClick();
        assertEquals(place, ((com.melverel.box.androidclient.photogallery.model.OneLocationInfo) chosen[0]).location);
        assertEquals(place, ((PhotoNavigator) chosen[1]).getTitle());
    }

    @Test
    public void albumsWindowOfAnEmptyAccountSaysThereAreNoPhotos() {
        // Marking every photo deleted makes the account look empty; the finally block clears the
        // flags again even when an assertion fails.
        for (StubData.Node n : photos) n.deleted = true;
        try {
            app.photo.location.AllPhotosWindow.show(host(), (position, album, request) -> { });
            View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // With no albums the list is hidden and the empty message is searched for anywhere in
            // the window's views.
            waitFor(() -> content.findViewById(R.id.list).getVisibility() == View.GONE);
            assertTrue(textShown(content, RuntimeEnvironment.getApplication().getString(R.string.photo_all_empty)));
        } finally {
            for (StubData.Node n : photos) n.deleted = false;
        }
    }

    @Test
    public void failedPageAtTheLastPictureOffersARetry() {
        ImageListRequest request = new ImageListRequest(null, null);
        for (StubData.Node n : photos) {
            request.addFile(JSON.parseObject(PhotosApi.file(n).toJSONString(), RemoteFile.class));
        }
        Activity folder = host();
        // Starting at the last picture makes the slideshow ask for a further page.
        PhotoSlideShowActivity.startFromFileList(folder, request, photos.size() - 1);
        // The local shadows the server field, hence this.server below; box.server is pointed at
        // port 1 on the loopback address, where the page request fails, and restored before the
        // retry.
        String server = System.getProperty("box.server");
        System.setProperty("box.server", "http://127.0.0.1:1");
        dialog.RetryDialog retry;
        try {
            open(folder, PhotoSlideShowActivity.class);
            waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof dialog.RetryDialog);
            retry = (dialog.RetryDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        } finally {
            System.setProperty("box.server", server);
        }
        // Request count taken after the address is restored, so the retry has to add a medialist
        // request to the stub server for the wait to end.
        int asked = this.server.requests.size();
        retry.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(retry.isRetried());
        waitFor(() -> this.server.requests.size() > asked && this.server.last("/box/files/medialist") != null);
    }

    @Test
    public void galleryHomeOpensTheWallOfADay() {
        PhotoGalleryMainActivity main = Robolectric.buildActivity(PhotoGalleryMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        // a record per shooting day, the newest first
        long days = photos.stream().map(PhotosApi::day).distinct().count();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == days && list.getChildCount() > 0);
        // Record 0 is the newest day, which opens a wall of only that day's photos.
        list.getChildAt(0).performClick();
        PhotoGalleryWallActivity wall = open(main, PhotoGalleryWallActivity.class);
        RecyclerView photosOfDay = wall.findViewById(R.id.list);
        // The lexically greatest day string is taken as the newest and paired with the first
        // record clicked above.
        String newest = photos.stream().map(PhotosApi::day).max(String::compareTo).get();
        long ofDay = photos.stream().filter(n -> PhotosApi.day(n).equals(newest)).count();
        waitFor(() -> photosOfDay.getAdapter().getItemCount() == ofDay);
        // The wall must have asked /files/photolist with tr set to that day.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/files/photolist") && newest.equals(r.param("tr"))));

        // down to the menu row, which opens the wall of every photo
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // menu_time opens the wall of every photo, known by its title string.
        main.findViewById(R.id.menu_time).performClick();
        PhotoGalleryWallActivity all = open(main, PhotoGalleryWallActivity.class);
        waitFor(() -> all.getString(R.string.photo_wall_title).contentEquals(((TextView) all.findViewById(R.id.title)).getText()));
    }

    @Test
    public void galleryVideosMenuOpensThePhoneAlbumFolder() {
        PhotoGalleryMainActivity main = Robolectric.buildActivity(PhotoGalleryMainActivity.class).setup().get();
        // The videos menu opens DiskFileActivity on the phone album folder, requested through
        // /files/getpackage with sys_dir 1.
        main.findViewById(R.id.menu_video).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        started(main, com.melverel.box.androidclient.disk.activity.DiskFileActivity.class);
        assertEquals("1", server.last("/files/getpackage").param("sys_dir"));
    }

    @Test
    public void galleryHomeWithoutPhotoDataShowsNoPhotos() {
        TvSettingsModel.getInstance().tv_channels_record.photo = false;
        PhotoGalleryMainActivity main = Robolectric.buildActivity(PhotoGalleryMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_photo_no).getVisibility());
        // Without photo data no fragment is added under the tag "main_fragmet".
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("main_fragmet"));
    }

    private static boolean loadingShown() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d instanceof app.ui.LoadingDialog && d.isShowing();
    }

    /**
     * Depth-first walk of the view tree; true as soon as any TextView's text equals the string.
     */
    private static boolean textShown(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (textShown(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
