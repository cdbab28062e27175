/*
 * Builds DeviceInfoActivity on a 960x540dp xhdpi screen and checks that its text holds the SDK
 * level and release, the device name, the display size in pixels and the density. At xhdpi the
 * density is 2.0, so 960 by 540 dp becomes 1920 by 1080 pixels.
 */
package com.melverel.box.androidclient.ui;

import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.TestApp;

/** The device info page lists the system version, device and display. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Test
    @Config(qualifiers = "w960dp-h540dp-xhdpi")
    public void showsSystemDeviceAndDisplay() {
        TestApp.login();
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.device_info)).getText().toString();
        // Each assertion shows the full text as its message, so a failure prints what the page
        // said.
        assertTrue(text, text.contains("version: " + Build.VERSION.SDK_INT + ", " + Build.VERSION.RELEASE));
        assertTrue(text, text.contains("device: " + Build.DEVICE));
        assertTrue(text, text.contains("display: 1920 x 1080"));
        assertTrue(text, text.contains("density: 2.0"));
    }
}
