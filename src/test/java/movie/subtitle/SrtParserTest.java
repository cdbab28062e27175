package movie.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melverel.box.androidclient.movie.model.MovieSrtOneLine;

import org.junit.Test;

/** Subtitle files become timed lines, and the player finds the line for a position. */
public class SrtParserTest {

    @Test
    public void srtCuesAreTimedJoinedAndStrippedOfTags() throws Exception {
        SubtitleTrack track = new SubtitleTrack();
        new SrtParser().parse(track.getLines(), "1\n00:00:24,000 --> 00:00:26,723\n{\\an8}First\nline\n\n"
                + "2\n00:01:02.500 --> 00:01:04,000\nSecond\n\n3\n00:00:24,000 --> 00:00:25,000\nSame start\n", "srt");

        assertEquals(2, track.getLines().size());
        MovieSrtOneLine first = track.getLines().first();
        assertEquals(24000, first.startPos);
        assertEquals(26723, first.endPos);
        assertEquals("First<br/>line<br/>Same start", first.text);
        assertEquals(62500, track.getLines().last().startPos);

        MovieSrtOneLine found = new MovieSrtOneLine(0, 0, "");
        assertTrue(track.seek(25000, found));
        assertEquals(24000, found.startPos);
        // between cues: the next one is handed out but has not started
        assertFalse(track.seek(30000, found));
        assertEquals(62500, found.startPos);
        // past the last cue: no later line, so the player looks again later instead of at once
        assertFalse(track.seek(70000, found));
        assertTrue(found.startPos < 0);
    }

    @Test
    public void assDialoguesAreParsedAndOtherTypesGiveNothing() throws Exception {
        SubtitleTrack track = new SubtitleTrack();
        String ass = "[Events]\nDialogue: 0,0:00:01.50,0:00:03.00,Default,,0000,0000,0000,,{\\b1}Hello\\Nworld\n";
        new SrtParser().parse(track.getLines(), ass, "ass");
        assertEquals(1, track.getLines().size());
        assertEquals(1500, track.getLines().first().startPos);
        assertEquals("Hello<br/>world", track.getLines().first().text);

        new SrtParser().parse(track.getLines(), ass, "vtt");
        assertTrue(track.getLines().isEmpty());
    }
}
