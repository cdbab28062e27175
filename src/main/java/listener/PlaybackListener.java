package listener;

import music.SongInfo;

/**
 * Callbacks for current song info and loading state changes.
 */
public interface PlaybackListener {
    void onPlayInfo(SongInfo songInfo);
    void onLoadingChanged(boolean isLoading);
}
