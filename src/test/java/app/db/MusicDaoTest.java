/*
 * Tests MusicDao, the process-wide cache of music lists keyed by two strings, through its get and
 * save methods. It checks that saved songs and albums come back as saved, that a save replaces the
 * list, and that a failed save leaves later reads working.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import music.MusicAlbum;
import music.Song;

/** The local album and song cache that the music pages show before the server answers. */
@RunWith(RobolectricTestRunner.class)
public class MusicDaoTest {

    /**
     * Builds a song whose id is also its title and album "-3", with the favourite flag set through
     * setSelected.
     */
    private static Song song(String id, String name, boolean favorite) {
        Song s = new Song();
        s.setSongId(id);
        s.setTitle(id);
        s.setFileName(name);
        s.setQuality("pc" + id);
        s.setAlbum("-3");
        s.setLyricsUrl("u" + id);
        s.setSelected(favorite);
        return s;
    }

    @Test
    public void songsAndAlbumsComeBackAsSaved() {
        MusicDao dao = MusicDao.getInstance();
        // A key never saved gives null, not an empty list.
        assertNull(dao.getMusic("7", "-3"));

        dao.saveMusic("7", "-3", new ArrayList<>(Arrays.asList(song("1", "a.mp3", true), song("2", "b.mp3", false))));
        ArrayList<Song> songs = dao.getMusic("7", "-3");
        assertEquals(2, songs.size());
        // The base name is the file name without its extension, here "a" from "a.mp3".
        assertEquals("a", songs.get(0).getBaseName());
        assertTrue(songs.get(0).isSelected());
        assertFalse(songs.get(1).isSelected());

        // a changed favourite is a changed list: the cache is rewritten
        dao.saveMusic("7", "-3", new ArrayList<>(Arrays.asList(song("1", "a.mp3", false))));
        assertEquals(1, dao.getMusic("7", "-3").size());
        assertFalse(dao.getMusic("7", "-3").get(0).isSelected());

        MusicAlbum album = new MusicAlbum();
        album.setId("10");
        album.setName("Rock");
        album.setTotal(3);
        album.setCoverImageUrl("");
        dao.saveTopics("7", "all", new ArrayList<>(Arrays.asList(album)));
        assertEquals(Arrays.asList(album), dao.getTopics("7", "all"));
        // Saving an empty album list clears the entry, and the later read gives an empty list
        // rather than null.
        dao.saveTopics("7", "all", new ArrayList<>());
        assertTrue(dao.getTopics("7", "all").isEmpty());
    }

    @Test
    public void aFailedSaveDoesNotBlockLaterReads() throws Exception {
        MusicDao dao = MusicDao.getInstance();
        // The save may throw, and the test only needs the reads that follow, so the exception is
        // swallowed.
        try {
            // two songs with one id break the table's primary key
            dao.saveMusic("8", "-3", new ArrayList<>(Arrays.asList(song("1", "a.mp3", true), song("1", "b.mp3", false))));
        } catch (RuntimeException expected) {
        }
        // Read on another thread with a 10-second limit, so a lock left held by the failed save
        // fails the test instead of hanging it.
        FutureTask<ArrayList<Song>> read = new FutureTask<>(() -> dao.getMusic("8", "-3"));
        new Thread(read).start();
        assertNotNull(read.get(10, TimeUnit.SECONDS));
    }
}
