package music;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The lyric line that the music player shows follows the song's position. */
public class LrcParserTest {

    @Test
    public void lyricsFollowThePosition() throws Exception {
        LyricSheet sheet = new LrcParser().parseText("[ti:Song]\n[00:05.00]second\n[00:01.00]first\n");
        assertEquals("first", sheet.textAt(0));
        assertEquals("first", sheet.textAt(4900));
        assertEquals("second", sheet.textAt(5000));
        assertEquals(4000, sheet.getLines().get(0).duration);
    }
}
