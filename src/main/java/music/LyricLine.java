/*
 * One timed lyric line: its start, how long it lasts and the start of the line before it, ordered
 * by start time.
 */
package music;

/**
 * 歌词行
 *
 */
public class LyricLine implements Comparable<LyricLine> {

    public int timeBegin;//开始时间
    public int duration = 0;//歌词持续时间
    /**
     * Stays -1 for the earliest line, which has no predecessor after sorting.
     */
    public int previousTime = -1;
    public String text;//一句歌词

    public LyricLine(int timeBegin, String lrcChars) {
        this.timeBegin = timeBegin;
        this.text = lrcChars;
    }

    @Override
    public int compareTo(LyricLine another) {
        return timeBegin - another.timeBegin;
    }

    @Override
    public String toString() {
        return "[timeBegin=" + timeBegin + ", timeLine=" + duration + ", lineLrc=" + text
                + ", prevLrcKey=" + previousTime + "]";
    }

}
