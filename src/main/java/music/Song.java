/*
 * Models a song with its ids, names, quality, lyric and stream addresses, selection flag and cache
 * state, and moves through Android Parcels. setStreamUrl stamps the time a non-empty address was
 * set, and isExpired compares that stamp with the clock; clearStreamUrl resets both. details, a
 * SongInfo, is held only in memory and is not parcelled.
 */
package music;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type Song.
 * 音乐
 *
 */
public class Song implements Parcelable {
    /**
     * 创建者
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
    private String songId;
    private String title;
    private String artist;
    private String album;
    private String fileName;
    private String baseName;
    private String quality;
    private String lyricsUrl;
    private String streamUrl;
    private String remark;

    private boolean selected = false;
    private String sourceTag = "";
    private boolean cached = false;
    /**
     * Wall-clock milliseconds when a non-empty stream address was set; 0 means unset.
     */
    private long cachedAt = 0;

    /**
     * Lyrics count as present only when details, its LyricSheet and that sheet's lines all exist.
     * LrcParser leaves lines null when it parsed no timed lines.
     */
    public boolean hasLyrics() {
        return details != null
                && details.getLyrics() != null
                && details.getLyrics().getLines() != null;
    }

    /**
     * Complete means details are set and the lyrics address is non-empty.
     */
    public boolean isComplete() {
        return getDetails() != null
                && getLyricsUrl() != null && !getLyricsUrl().isEmpty();
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * An address that was never stamped never expires. Otherwise it expires 3000000 ms (50
     * minutes) after setStreamUrl: set at t and checked at t + 3000001 ms, it is expired.
     */
    public boolean isExpired() {
        if (cachedAt <= 0) return false;
        long current = System.currentTimeMillis();
        return (current - cachedAt) > 3000000;
    }


    public String getAlbum() {
        return album;
    }

    /**
     * Gets song info.
     * 详情
     *
     * @return the song info
     */
    private SongInfo details = null;

    /**
     * Gets details.
     *
     * @return the details
     */
    public SongInfo getDetails() {
        return details;
    }
    public synchronized void setDetails(SongInfo songInfo) {
        this.details = songInfo;
    }

    public void toggleSelected() {
        setSelected(!isSelected());
    }

    /**
     * Gets lyrics url.
     *
     * @return the lyrics url
     */
    public String getLyricsUrl() {
        return lyricsUrl;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    public void setLyricsUrl(String lyricsUrl) {
        this.lyricsUrl = lyricsUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Song)) return false;
        Song another = (Song) obj;
        // Calls equals on this song's songId, album, fileName and quality, so these must be
        // non-null. Selection also counts, so toggling selection changes equality.
        return this.songId.equals(another.getSongId())
                && this.album.equals(another.getAlbum())
                && this.fileName.equals(another.getFileName())
                && this.quality.equals(another.getQuality())
                && this.selected == another.selected;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    /**
     * The base name is the file name up to its last dot, so song.mp3 gives song. A name with no
     * dot, or with only a leading dot, leaves baseName unchanged, and a null name lands in the
     * catch and sets baseName to null.
     */
    public void setFileName(String filename) {
        this.fileName = filename;
        try {
            int extensionPos = filename.lastIndexOf(".");
            if (extensionPos > 0) {
                this.setBaseName(filename.substring(0,extensionPos));
            }
        } catch (Exception ne) {
            this.setBaseName(filename);
        }
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Song() {
    }

    public boolean hasStreamUrl() {
        if (streamUrl != null && !streamUrl.isEmpty()) return true;
        return false;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
        // A null or empty address clears the stamp, so isExpired stays false for it.
        cachedAt = (streamUrl == null || streamUrl.isEmpty()) ? 0: System.currentTimeMillis();
    }

    public void clearStreamUrl() {
        this.streamUrl = null;
        cachedAt = 0;
    }

    public String getBaseName() {
        return baseName;
    }

    /**
     * Gets file name.
     *
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets remark.
     *
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Sets remark.
     *
     * @param remark the remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the read order in Song(Parcel), and each boolean goes as one
        // byte, 1 or 0. cachedAt and details are not written, so a rebuilt song has cachedAt 0 and
        // never expires.
        dest.writeString(songId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(fileName);
        dest.writeString(baseName);
        dest.writeString(quality);
        dest.writeString(lyricsUrl);
        dest.writeString(streamUrl);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(sourceTag);
        dest.writeByte((byte) (cached ? 1 : 0));
        dest.writeString(remark);
    }

    protected Song(Parcel in) {
        songId = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        fileName = in.readString();
        baseName = in.readString();
        quality = in.readString();
        lyricsUrl = in.readString();
        streamUrl = in.readString();
        selected = in.readByte() != 0;
        sourceTag = in.readString();
        cached = in.readByte() != 0;
        // the remark is only present in parcels written by newer versions
        if (in.dataAvail() > 0) {
            remark = in.readString();
        }
    }

    public String getSongId() {
        return songId;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getArtist() {
        return artist;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }
}
