package com.melverel.box.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.key;
import static stub.TestApp.started;
import static stub.TestApp.texts;
import static stub.TestApp.waitFor;
import static stub.TestApp.withText;

import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.diskfile.ui.FileTabFragment;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileSearchActivity;
import com.melverel.box.androidclient.music.activity.MusicPlayActivity;
import com.melverel.box.androidclient.ui.VipBuyActivity;
import com.melverel.box.leanback.view.NavigationMenuBar;
import recent2.ReceiveRecentFragment;
import recent2.RecentListFragment;
import recent2.RecentPagerFragment;
import stub.FilesApi;
import stub.TestApp;
import stub.VideoApi;

/** Leanback home: the menu bar with its modules (as the server's TV settings allow), the file module page, and the VIP price from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void menuFilesAndPrice() throws Exception {
        TestApp.login();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).toString().contains("a day"));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("Files"));
        assertTrue(shown.toString(), shown.toString().contains("a day"));
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof FileTabFragment);
        // the TV settings from the server record music and recent data, so the bar offers both
        View bar = a.findViewById(R.id.module_menu);
        waitFor(() -> texts(bar).contains(a.getString(R.string.module_music))
                && texts(bar).contains(a.getString(R.string.module_recent)));
    }

    /** focus leaves Search and the player's entry as it leaves a module; each entry opens its screen */
    @Test
    public void searchPlayAndVipOpenTheirScreens() throws Exception {
        TestApp.login();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("Files"));
        View search = root.findViewById(R.id.search_menu), vip = root.findViewById(R.id.rl_vip_upgrade);
        View player = root.findViewById(R.id.mini_player);
        assertEquals("nothing plays: no player entry", View.GONE, player.getVisibility());
        assertTrue(search.isFocused());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        started(a, DiskFileSearchActivity.class);

        vip.requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        started(a, VipBuyActivity.class);

        // music starts: the player's entry shows itself and joins the menu
        player.setVisibility(View.VISIBLE);
        waitFor(() -> player.getNextFocusRightId() == R.id.cl_setting);
        player.requestFocus();
        root.findViewById(R.id.cl_setting).requestFocus();
        player.requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        started(a, MusicPlayActivity.class);
    }

    /** RIGHT walks the menu over Recent: its Favourites page, loading the starred files behind it, leaves focus there */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void menuKeepsFocusWhileRecentLoadsStarredFiles() throws Exception {
        TestApp.login();
        NavigationMenuBar.recentTipShown = false;
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(a.findViewById(R.id.module_menu)).contains(a.getString(R.string.module_recent)));
        View vip = root.findViewById(R.id.rl_vip_upgrade);
        vip.requestFocus();
        vip.focusSearch(View.FOCUS_RIGHT).requestFocus(View.FOCUS_RIGHT);
        waitFor(() -> texts(root).contains("Concert.mkv"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(a.getString(R.string.module_recent)), texts(root.findFocus()));
    }

    /** the recent module's pages carry their titles on the tabs; the received page lists what others sent, each name in
     *  sight under its icon on a TV screen; a watch record of no known length shows no length */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void recentPagesAndReceivedFiles() throws Exception {
        TestApp.login();
        String trip = TestApp.node("Trip.mp4").pickCode;
        VideoApi video = VideoApi.of(TestApp.server());
        synchronized (video) {
            video.history.put(trip, new VideoApi.Record("w1", trip));
        }
        RecentPagerFragment recent = TestApp.show(new RecentPagerFragment());
        View tabs = recent.getView().findViewById(R.id.pager_indicator);
        waitFor(() -> texts(tabs).containsAll(List.of("Watched", "Received", "Favourites")));
        List<Fragment> pages = recent.getChildFragmentManager().getFragments();
        View page = pages.stream().filter(f -> f instanceof ReceiveRecentFragment).findFirst().get().getView();
        String received = TestApp.server().data.nodes.get(FilesApi.received.get(0)).name;
        waitFor(() -> texts(page).contains(received));
        ImageView icon = page.findViewById(R.id.file_icon);
        waitFor(() -> icon.getDrawable() != null);
        Rect name = new Rect();
        ((ViewGroup) page).offsetDescendantRectToMyCoords(withText(page, received), name);
        assertTrue(name.top + " of " + page.getHeight(), name.top < page.getHeight());

        View watched = pages.stream().filter(f -> f instanceof RecentListFragment).findFirst().get().getView();
        waitFor(() -> texts(watched).contains("Trip.mp4"));
        assertEquals("", ((TextView) watched.findViewById(R.id.tv_duration)).getText().toString());
    }
}
