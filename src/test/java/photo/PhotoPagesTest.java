/*
 * Opens each photo page in its own FragmentActivity through show, which adds the page and then
 * calls forceLoaded. It waits until each list's item count matches the server data: one timeline
 * row per distinct day of jpg and png files, one place row per distinct place value, and one album
 * row per distinct parent folder.
 */
package photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.photogallery.PhotoGalleryWallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.PhotosApi;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagesTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
    }

    /** The photo tab shows a page the way its tab host does: added, then asked to load. */
    private static <T extends app.disk.browse.BaseFilePagerFragment<?, ?>> T show(FragmentActivity host, T page) {
        FrameLayout container = new FrameLayout(host);
        // The transaction adds the page by container id, so the container needs a generated id.
        container.setId(android.view.View.generateViewId());
        host.setContentView(container);
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), page).commitNow();
        // The page is attached by commitNow before it is asked to load.
        page.forceLoaded();
        return page;
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(com.melverel.box.androidclient.R.id.list);
    }

    @Test
    public void timelinePageOpensTheWallOfARecord() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainFragment2 page = show(host, new MainFragment2());
        // The count below is compared only after the page has asked the server for the timeline.
        waitFor(() -> server.last("/files/phototimeline") != null && page.getView() != null);
        // For example, three photos taken on two days give two timeline rows.
        long days = server.data.filesOfType("jpg", "png").stream().map(PhotosApi::day).distinct().count();
        waitFor(() -> list(page) != null && list(page).getAdapter().getItemCount() == days);
        page.onItemClick(0, null);
        started(host, PhotoGalleryWallActivity.class);
    }

    @Test
    public void placesAndAlbumsPagesListTheirs() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocationFragment places = show(host, new LocationFragment());
        // Places count as distinct values of PhotosApi.places, so two photos at the same place
        // make one row.
        waitFor(() -> list(places) != null && list(places).getAdapter().getItemCount() == new java.util.HashSet<>(PhotosApi.places.values()).size());

        // show replaces the host's content view, so the album page gets a host of its own and the
        // places page keeps its container.
        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlbumFragment albums = show(other, new AlbumFragment());
        long folders = server.data.filesOfType("jpg", "png").stream().map(n -> n.parentId).distinct().count();
        waitFor(() -> list(albums) != null && list(albums).getAdapter().getItemCount() == folders);
    }
}
