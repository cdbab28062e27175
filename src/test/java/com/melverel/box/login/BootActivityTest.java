/*
 * Checks that the splash screen does not take BACK and stays open, then closes itself.
 */
package com.melverel.box.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    @Test
    public void splashIgnoresBackAndClosesItselfAfterSixSeconds() throws Exception {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        assertFalse(boot.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(boot.isFinishing());
        // Up to 100 real sleeps of 100 ms give a ten-second limit for the six-second close.
        for (int i = 0; i < 100 && !boot.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(boot.isFinishing());
    }
}
