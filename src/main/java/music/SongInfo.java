/*
 * Result object holding a song, its address and lyric details. The details live in a TrackMeta
 * created by the constructor, and the lyric, singer and album setters write into that TrackMeta.
 */
package music;

import com.melverel.box.base.json.JsonResult;

public class SongInfo extends JsonResult {

    private String url;
    private TrackMeta details;
    private Song song;

    public String getUrl() {
        return url;
    }
    /**
     * details is set in the constructor and not replaced in this class, so these getters read it
     * without a null check.
     */
    public LyricSheet getLyrics() {
        return details.lyrics;
    }

    public Song getSong() {
        return song;
    }

    public String getLyricText() {
        return details.lyricText;
    }

    public SongInfo() {
        details = new TrackMeta();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLyrics(LyricSheet lyrics) {
        this.details.lyrics = lyrics;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public void setSinger(String singer) {
        this.details.singer = singer;
    }

    public void setLyricId(String lrcId) {
        this.details.lyricId = lrcId;
    }

    public void setLyricText(String lyricText) {
        this.details.lyricText = lyricText;
    }

    public void setLyricUrl(String lyricUrl) {
        this.details.lyricUrl = lyricUrl;
    }

    public void setAlbum(String album) {
        this.details.album = album;
    }

}
