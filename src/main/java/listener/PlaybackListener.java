package listener;

import music.SongInfo;

/**
 * Callbacks for current song info and for redrawing the current song.
 */
public interface PlaybackListener {
    void showSongInfo(SongInfo songInfo);
    void refreshSong(boolean reset);
}
