/*
 * Builds a three-song Playlist and checks how next and previous move through it in the NORMAL and
 * REPEAT modes.
 */
package music;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Track order of the player: in order with wrap-around, or the same track again. */
public class PlaylistTest {

    private static Playlist playlist(int count) {
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Songs are titled t0, t1 and t2 by index, so the current track can be checked by its
            // title.
            Song s = new Song();
            s.setTitle("t" + i);
            songs.add(s);
        }
        Playlist p = new Playlist();
        p.load(new MusicAlbum(), songs);
        return p;
    }

    @After
    public void tearDown() {
        // Resetting through a fresh Playlist only matters if the mode is shared between instances,
        // which this teardown relies on to keep REPEAT from reaching later tests.
        new Playlist().setMode(Playlist.PlayMode.NORMAL);
    }

    @Test
    public void normalWrapsAndRepeatStays() {
        Playlist p = playlist(3);
        p.setCurrentTrack(p.getTracks().get(2));
        assertEquals(2, p.getIndex());
        // From index 2, the last of three, next wraps to t0 and previous wraps back to t2.
        p.next();
        assertEquals("t0", p.getCurrentTrack().getTitle());
        p.previous();
        assertEquals("t2", p.getCurrentTrack().getTitle());

        p.setMode(Playlist.PlayMode.REPEAT);
        // In REPEAT, next and previous both keep t2.
        p.next();
        assertEquals("t2", p.getCurrentTrack().getTitle());
        p.previous();
        assertEquals("t2", p.getCurrentTrack().getTitle());
    }
}
