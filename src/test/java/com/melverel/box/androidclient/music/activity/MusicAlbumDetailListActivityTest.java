/*
 * Copies the stub music folder album with an empty cover and launches the album list through its
 * static launch method. The activity is then rebuilt from the intent that call started. The test
 * waits for the MusicListFragment in the container to hold the album's two songs and checks the
 * title and index labels. Pressing play all must open the player on the first song. The session
 * rule and setUp prepare a bindable music service and the player controller first.
 */
package com.melverel.box.androidclient.music.activity;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;

import android.content.Intent;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.fragment.music.MusicListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.music2.MusicPlayerController;
import app.music2.MusicTestSupport;
import music.MusicAlbum;

/** An album's song list (leanback): its songs load, and "play all" starts the first one. */
@RunWith(RobolectricTestRunner.class)
public class MusicAlbumDetailListActivityTest {

    @Rule
    public final TestRule session = MusicTestSupport.session();

    @Before
    public void setUp() {
        MusicTestSupport.bindableService();
        // getInstance is called only for its side effect; its result is not kept.
        MusicPlayerController.getInstance();
    }

    @Test
    public void songsLoadAndPlayAllStartsTheAlbum() {
        MusicAlbum music = MusicTestSupport.musicFolder();
        MusicAlbum picked = new MusicAlbum();
        picked.setId(music.getId());
        picked.setName(music.getName());
        picked.setTotal(music.getTotal());
        // Only the id, name and total are copied into the picked album, together with an empty
        // cover URL.
        picked.setCoverImageUrl("");
        MusicAlbumDetailListActivity.launch(RuntimeEnvironment.getApplication(), picked);
        // launch only records a started intent, so the test takes that intent and builds the
        // activity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MusicAlbumDetailListActivity activity = Robolectric.buildActivity(MusicAlbumDetailListActivity.class, intent).setup().get();
        assertEquals("Music", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        MusicListFragment list = (MusicListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor("the songs", () -> list.contentAdapter.getItemCount() == 2);
        // The index label reads "1/1" even with two songs loaded.
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.tv_index)).getText().toString());

        activity.findViewById(R.id.btn_play_all).performClick();
        started(activity, MusicPlayActivity.class);
        // After play all, the controller's current song is Evening.flac, the first song of the
        // album.
        assertEquals("Evening.flac", MusicPlayerController.getInstance().getCurrentSong().getFileName());
    }
}
