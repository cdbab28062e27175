/*
 * Holds a parsed lyric's tags and its timed lines, and finds the line for a given time.
 */
package music;

import java.util.List;

/**
 * 歌词表
 *
 */
public class LyricSheet {

    private String title;
    private String artist;
    private String album;
    private String author;
    private List<LyricLine> lines;

    /**
     * Scans from the last line back and returns the first that starts at or before timeAt: with
     * starts 0, 5000 and 9000, time 6000 gives the 5000 line. A time before every start falls back
     * to the first line, and null or empty lines give null. The scan relies on lines sorted by
     * start, as computeDurations leaves them.
     */
    public LyricLine lineAt(int timeAt) {
        LyricLine result = null;
        do {
            if (lines == null || lines.size() == 0) {
                break;
            }
            for (int lastIndex = lines.size() - 1; lastIndex >= 0; --lastIndex) {
                result = lines.get(lastIndex);
                if (timeAt < result.timeBegin) {
                    continue;
                }
                return result;
            }
            result = lines.get(0);
        } while (false);
        return result;
    }

    public String textAt(int timeAt) {
        LyricLine result = lineAt(timeAt);
        // When no line is found, an empty string is returned instead of null.
        return result == null ? "" : result.text;
    }

    public List<LyricLine> getLines() {
        return lines;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLines(List<LyricLine> lines) {
        this.lines = lines;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
