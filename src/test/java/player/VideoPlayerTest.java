/*
 * Engine overrides VideoPlayer so that each call only sets an integer state and reports to the
 * base class's playCallback; the test checks which PlayerListener calls the base makes, and when.
 * Preparation calls start through the onPreparedListener. With a 4000 ms start delay, that start
 * is held back until the main looper has advanced past the delay. After a pause, a second
 * preparation starts playback with no delay.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import playback.PlayerListener;
import playback.VideoItem;

/** The player base turns engine reports into listener calls and holds a start back by the start delay. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /** an engine that reports what a test tells it to */
    static class Engine extends VideoPlayer {
        Engine() {
            super(RuntimeEnvironment.getApplication());
        }

        void prepared() {
            // isPlaying reads state 3 and isPaused reads 4; play sets 1, after which the test
            // expects isPreparing to be true.
            state = 2;
            // The onPreparedListener runs before playCallback.onPrepared. That is why, on the
            // second preparation, the listener hears playing before prepare.
            onPreparedListener.onPrepared(this);
            playCallback.onPrepared();
        }

        @Override public void setDataSource(VideoItem item) { dataSource = item; playCallback.onDataSourceSet(item); }
        @Override public void play(VideoItem item, int position) { state = 1; }
        @Override public void start() { state = 3; playCallback.onStart(); }
        @Override public void pause() { state = 4; playCallback.onPause(); }
        @Override public void stop() { playCallback.onStop(dataSource, 0); state = 0; }
        @Override public void seekTo(int position) { }
        @Override public void setSpeed(float speed) { }
        @Override public boolean isPlaying() { return state == 3; }
        @Override public boolean isPaused() { return state == 4; }
        @Override public int getCurrentPosition() { return 0; }
        @Override public int getDuration() { return 0; }
        @Override public int getVideoWidth() { return 0; }
        @Override public int getVideoHeight() { return 0; }
        @Override public void setDisplay(SurfaceHolder holder) { }
        @Override public void setSurface(Surface surface) { }
        @Override protected Object getPlayer() { return this; }
    }

    @Test
    public void openPrepareAndStartReachTheListenerAndADelayHoldsTheStartBack() {
        List<String> events = new ArrayList<>();
        Engine e = new Engine();
        e.setPlayerListener(new PlayerListener() {
            @Override public void onOpen(VideoItem item) { events.add("open"); }
            @Override public void onPrepare() { events.add("prepare"); }
            @Override public void onPlaying() { events.add("playing"); }
            @Override public void onPaused() { events.add("paused"); }
        });
        e.setOnPreparedListener(VideoPlayer::start);

        e.open(null);
        e.play(null, 0);
        assertEquals(true, e.isPreparing());
        e.setStartDelay(4000);
        e.prepared();
        // Only open and prepare have been heard so far, because the delayed start has not yet
        // reached Engine.start.
        assertEquals("[open, prepare]", events.toString());
        // 3900 ms is just under the 4000 ms delay; the next 200 ms brings the total to 4100 ms,
        // past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(false, e.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[open, prepare, playing]", events.toString());
        assertEquals(false, e.shouldKeepController());

        // the delay holds back one start only
        e.pause();
        assertEquals(true, e.shouldKeepController());
        e.prepared();
        assertEquals("[open, prepare, playing, paused, playing, prepare]", events.toString());
    }
}
