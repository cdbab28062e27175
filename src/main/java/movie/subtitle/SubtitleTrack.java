package movie.subtitle;

import com.melverel.box.androidclient.movie.model.MovieSrtOneLine;

import java.util.Iterator;
import java.util.TreeSet;

public class SubtitleTrack {
    private String subtitleKey;
    private String subtitleId;    // like as download url;
    private TreeSet<MovieSrtOneLine> lines = new TreeSet<>();

    private Iterator<MovieSrtOneLine> iterator = null;

    private MovieSrtOneLine currentLine = null;

    /**
     * Scans lines in set order and copies the first line whose end is not before secPos into
     * result. Returns true only when that line has already started; a line ending exactly at
     * secPos still counts. With no such line, result's startPos becomes -1: no later line.
     */
    public boolean seek(int secPos, MovieSrtOneLine result) {
        Iterator<MovieSrtOneLine> iterator = lines.iterator();
        while (iterator.hasNext()) {
            MovieSrtOneLine line = iterator.next();
            // 跳过已经结束的字幕行
            if (line.endPos < secPos) {
                continue;
            }
            if (result != null) {
                result.from(line);
            }
            if (line.startPos <= secPos) {
                return true;
            }
            return false;
        }
        if (result != null) {
            result.startPos = -1;
        }
        return false;
    }

    public String getSubtitleKey() {
        return subtitleKey;
    }

    public TreeSet<MovieSrtOneLine> getLines() {
        return lines;
    }

    public void setSubtitleKey(String key) {
        this.subtitleKey = key;
    }

    public void setSubtitleId(String id) {
        this.subtitleId = id;
    }

}
