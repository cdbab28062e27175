/*
 * Drives a MediaSeekBar in a Robolectric activity with remote key events and checks two rules.
 * While a key seek is pending, progress pushed through setProgress is ignored. The seek is
 * reported through the callback and then released after about half a second. The main looper is
 * advanced by hand with idleFor, so the timing asserts measure the bar's posted delays exactly.
 */
package com.melverel.box.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Seeking a video with the remote: the player's position does not pull the thumb back, and the seek is reported once it settles. */
@RunWith(RobolectricTestRunner.class)
public class MediaSeekBarTest {

    @Test
    public void userSeekWinsOverThePlayerAndSettlesAfterHalfASecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaSeekBar bar = new MediaSeekBar(activity, null);
        activity.setContentView(bar);
        List<String> reports = new ArrayList<>();
        bar.setCallback((mode, progress) -> reports.add(mode + ":" + progress));
        bar.setIsVideo(true);
        bar.setMax(1_000_000);
        bar.setProgress(100_000);
        // Setting the max and progress may already fire the callback, so the list is emptied to
        // count only the seek's own reports.
        reports.clear();

        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int seekedTo = bar.getProgress();
        // One right press from 100,000 on a 1,000,000 max lands on 120,000, a step of 20,000.
        assertEquals(120_000, seekedTo);
        bar.setProgress(101_000);  // the player's position while the user seeks
        assertEquals(seekedTo, bar.getProgress());

        // At 499 ms only the mode 2 report exists, and by 501 ms the mode 3 report follows with
        // the same progress, which pins the settle delay between 499 and 501 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(List.of("2:" + seekedTo), reports);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        assertEquals(List.of("2:" + seekedTo, "3:" + seekedTo), reports);

        // Once the seek has settled, player positions move the thumb again.
        bar.setProgress(121_000);
        assertEquals(121_000, bar.getProgress());
    }

    @Test
    public void anotherKeyDuringASeekDoesNotFreezeTheBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaSeekBar bar = new MediaSeekBar(activity, null);
        activity.setContentView(bar);
        bar.setIsVideo(true);
        bar.setMax(1_000_000);
        bar.setProgress(100_000);

        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // OK is released before the seek settles
        bar.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Idling a full second lets the pending seek settle even though OK was released in
        // between, and the bar must then accept player positions again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        bar.setProgress(130_000);  // the player's position moves on
        assertEquals(130_000, bar.getProgress());
    }
}
