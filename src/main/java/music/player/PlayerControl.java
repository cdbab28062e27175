/*
 * Operations each player type implements for the controller. Positions and durations are int
 * milliseconds.
 */
package music.player;

import java.io.IOException;

interface PlayerControl {
    void seekTo(int msec);

    void setSpeed(float speed);

    void play() throws IOException;

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void pause();

    void release();

    void reset();

    void start();

    void stop();
}
