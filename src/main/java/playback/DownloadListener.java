package playback;

/**
 * Download progress and speed of the stream being played.
 */
public interface DownloadListener {

    default void onProgress(int progress) {
    }

    default void onSpeed(int speed, int progress) {
        onSpeedChanged(speed);
    }

    default void onSpeedChanged(int speed) {
    }

    default void onEnd(int speedKB, int avgKB) {
    }
}
