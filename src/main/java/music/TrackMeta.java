/*
 * Plain holder for lyric data, singer and album, filled through SongInfo.
 */
package music;

import java.io.Serializable;

class TrackMeta implements Serializable {
    public LyricSheet lyrics;
    public String singer;
    public String lyricId;
    public String lyricText;
    public String lyricUrl;
    public String album;
}
