/*
 * Walks the movie screens against the stub server. The tests cover the library grid and its MENU
 * key, search, and the detail screen's collect toggle, play button and grade popup. They also
 * cover the collected and recent lists, the history's delete and clear, the genre browser and the
 * albums. setUp logs in, clears the static MoviesApi maps so each test starts with nothing
 * collected, graded or watched, and looks up the Trip.mp4 node. start() builds any activity from
 * an intent of extras.
 */
package com.melverel.box.androidclient.movie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.node;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.MovieCategory;
import com.melverel.box.androidclient.movie.model.MovieChannel;
import com.melverel.box.view.HistoryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.MoviesApi;
import stub.StubData;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class MovieScreensTest {
    private StubServer server;
    private StubData.Node trip;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
        MoviesApi.collected.clear();
        MoviesApi.grades.clear();
        MoviesApi.history.clear();
        trip = node("Trip.mp4");
    }

    /**
     * setClass fills the target into the given intent in place, so callers pass only extras, and
     * an intent recorded from one screen can be reused to open the next.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void libraryListsTheVideosAndMenuOpensSearch() {
        MovieMainActivity main = start(MovieMainActivity.class, new Intent());
        GridView grid = main.findViewById(R.id.movie_grid);
        // The grid is polled until the two stub videos have loaded.
        waitFor(() -> grid.getCount() == 2);
        // Position 0 with id 0 goes to the grid's item click listener, which should start the
        // detail screen with a mid extra.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = started(main, MovieDetailActivity.class);
        assertNotNull(detail.getStringExtra("mid"));

        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        started(main, MovieSearchActivity.class);
    }

    @Test
    public void searchFindsByNameAndCountsResults() {
        MovieSearchActivity search = start(MovieSearchActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = search.findViewById(R.id.search_input);
        input.setText("trip");
        // onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = search.findViewById(R.id.movie_myshow_grid);
        waitFor(() -> grid.getCount() == 1);
        // The result label shows the bare count, "1".
        assertEquals("1", ((TextView) search.findViewById(R.id.search_result)).getText().toString());
        assertEquals("trip", server.last("/movie/search").param("kw"));
    }

    @Test
    public void detailCollectsThePlaysAndRemembersTheMovie() {
        // (its toasts share one key that holds for 3 s: the failure comes first)
        start(MovieDetailActivity.class, new Intent().putExtra("mid", "no-such"));
        // The lookup of the unknown id "no-such" is asynchronous, so the test waits for a toast
        // before checking its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no such movie", ShadowToast.getTextOfLatestToast());

        MovieDetailActivity detail = start(MovieDetailActivity.class, new Intent().putExtra("mid", trip.id));
        TextView title = detail.findViewById(R.id.md_title_tv);
        // contentEquals compares the CharSequence from getText without converting it to a String.
        waitFor(() -> "Trip".contentEquals(title.getText()));

        TextView mark = detail.findViewById(R.id.movie_detail_mark);
        // Three clicks toggle collected on, off and on again; each step waits first for the stub's
        // map and then for the button's text.
        mark.performClick();
        waitFor(() -> MoviesApi.collected.containsKey(trip.id));
        waitFor(() -> detail.getString(R.string.movie_detail_unmark).contentEquals(mark.getText()));

        mark.performClick();
        waitFor(() -> !MoviesApi.collected.containsKey(trip.id));
        waitFor(() -> detail.getString(R.string.movie_detail_marked).contentEquals(mark.getText()));
        mark.performClick();
        waitFor(() -> MoviesApi.collected.containsKey(trip.id));

        detail.findViewById(R.id.movie_play).performClick();
        // The play action starts its activity asynchronously, so the test peeks until one is
        // queued and then takes it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The expected data is the base URL, then /stream/, the movie's pick code and /1.m3u8; a
        // pick code of abc gives the path /stream/abc/1.m3u8.
        assertEquals(server.baseUrl() + "/stream/" + trip.pickCode + "/1.m3u8", play.getDataString());
        // Playing also records the movie in the stub history.
        assertTrue(MoviesApi.history.containsKey(trip.id));
    }

    @Test
    public void gradeButtonOpensTheScorePopup() {
        MovieDetailActivity detail = start(MovieDetailActivity.class, new Intent().putExtra("mid", trip.id));
        TextView title = detail.findViewById(R.id.md_title_tv);
        waitFor(() -> "Trip".contentEquals(title.getText()));

        // The popup is found through the application shadow's latest popup window.
        detail.findViewById(R.id.movie_detail_grade).performClick();
        android.widget.PopupWindow score = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(score);
        assertTrue(score.isShowing());
        assertNotNull(score.getContentView().findViewById(R.id.mMovieDetailscoreRatingBar));
    }

    @Test
    public void listWithoutTheServerSaysTheNetworkFailed() {
        // The configured server is saved here and put back in finally, so later tests keep the
        // stub.
        String server = System.getProperty("box.server");
        System.setProperty("box.server", "http://127.0.0.1:1");
        try {
            start(MovieMyShowActivity.class, new Intent().putExtra(MovieMyShowActivity.EXTRA_SHOW_TYPE, "MovieCollected"));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(device.AppConfig.NETWORK_ERROR_MESSAGE, ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("box.server", server);
        }
    }

    @Test
    public void collectedAndRecentlyWatchedShowTheirOwnMovies() {
        // Marking Trip collected in the stub before opening makes it the only collected movie.
        MoviesApi.collected.put(trip.id, true);
        MovieMyShowActivity collected = start(MovieMyShowActivity.class, new Intent().putExtra(MovieMyShowActivity.EXTRA_SHOW_TYPE, "MovieCollected"));
        GridView grid = collected.findViewById(R.id.movie_myshow_grid);
        waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(trip.id, shadowOf(collected).getNextStartedActivity().getStringExtra("mid"));

        MovieMyShowActivity watched = start(MovieMyShowActivity.class, new Intent().putExtra(MovieMyShowActivity.EXTRA_SHOW_TYPE, "MovieRecentWatched"));
        GridView none = watched.findViewById(R.id.movie_myshow_grid);
        // An empty list gives no count change to wait for, so the test waits for the recent
        // request and then idles the main looper so the empty reply is applied before zero rows
        // are checked.
        waitFor(() -> server.last("/movie/recent") != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, none.getCount());
    }

    @Test
    public void historyDeletesOneRowOrClearsAll() {
        // Each history entry is an array of two longs; Concert's second value is the larger of the
        // two, and Concert is expected as the first row.
        MoviesApi.history.put(trip.id, new long[] {125, 1700000000L});
        MoviesApi.history.put(node("Concert.mkv").id, new long[] {5, 1700000100L});
        MovieHistoryActivity history = start(MovieHistoryActivity.class, new Intent());
        HistoryView rows = history.findViewById(R.id.items_layout);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Concert", ((TextView) rows.getChildAt(0).findViewById(R.id.history_title)).getText().toString());

        // focus is on the first row: OK opens its movie, OK in delete mode deletes it
        String concert = node("Concert.mkv").id;
        // The screen gives focus to the first row by itself, and the key presses below act on that
        // focused row.
        assertTrue(rows.getChildAt(0).isFocused());
        TestApp.key(history, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(concert, started(history, MovieDetailActivity.class).getStringExtra("mid"));
        TestApp.key(history, KeyEvent.KEYCODE_MENU);
        assertTrue(rows.isDeleteMode());
        TestApp.key(history, KeyEvent.KEYCODE_DPAD_CENTER);
        // The row leaves the view at once, before the stub has confirmed the delete, which is
        // awaited separately.
        assertEquals(1, rows.getChildCount());
        waitFor(() -> !MoviesApi.history.containsKey(concert));

        // The clear button must empty both the stub history and the remaining row.
        history.findViewById(R.id.clean_records).performClick();
        waitFor(() -> MoviesApi.history.isEmpty() && rows.getChildCount() == 0);
    }

    @Test
    public void browserListsGenresOfTheCategoryAndShowsItsMovies() {
        MovieChannel channel = new MovieChannel();
        MovieCategory movies = new MovieCategory();
        // The category's id is Trip's parent folder, so its movies are the stub files in that
        // folder.
        movies.id = trip.parentId;
        movies.name = "Movies";
        channel.categories.add(movies);
        MovieBrowserActivity browser = start(MovieBrowserActivity.class, new Intent().putExtra("channel_data", channel).putExtra("channelCode", 0));
        ListView genres = browser.findViewById(R.id.all_channelList);
        // Three genre entries are expected for this one category; the grid is looked up on each
        // poll because it may be null until it is shown.
        waitFor(() -> genres.getCount() == 3);
        waitFor(() -> {
            GridView grid = browser.findViewById(R.id.movie_grid);
            return grid != null && grid.getCount() == 2;
        });
        // Picking the second genre narrows the grid from two movies to one.
        genres.performItemClick(genres.getChildAt(1), 1, 1);
        waitFor(() -> {
            GridView grid = browser.findViewById(R.id.movie_grid);
            return grid != null && grid.getCount() == 1;
        });
    }

    @Test
    public void albumsOpenTheirMovies() {
        MovieAlbumActivity albums = start(MovieAlbumActivity.class, new Intent());
        GridView grid = albums.findViewById(R.id.movie_grid);
        waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(albums).getNextStartedActivity();
        // The album intent carries the folder id as cid and the album name as title, and start()
        // then reuses it to open the album detail.
        assertEquals(trip.parentId, open.getStringExtra("cid"));
        assertEquals("Movies", open.getStringExtra("title"));

        MovieAlbumDetailActivity album = start(MovieAlbumDetailActivity.class, open);
        GridView movies = album.findViewById(R.id.movie_grid);
        waitFor(() -> movies.getCount() == 2);
        // Asserting the visibility is not anything other than VISIBLE means the top layout must be
        // shown.
        assertFalse(((View) album.findViewById(R.id.toplayout)).getVisibility() != View.VISIBLE);
    }
}
