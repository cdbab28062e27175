package playback;

import player.VideoPlayer;

/**
 * Playback events of a VideoPlayer; every method has an empty default. As an error listener it
 * reports the error to onError(what, extra) and counts it as handled.
 */
public interface PlayerListener extends VideoPlayer.ErrorListener {

    default void onOpen(VideoItem item) {
    }

    default void onPrepare() {
    }

    default void onPlaying() {
    }

    default void onPaused() {
    }

    default void onProgress(int position) {
    }

    default void onStop(VideoItem item, long position) {
    }

    default void onCompletion(VideoItem item) {
    }

    default void onError(int what, int extra) {
    }

    @Override
    default boolean onError(VideoPlayer player, int what, int extra) {
        onError(what, extra);
        return true;
    }
}
