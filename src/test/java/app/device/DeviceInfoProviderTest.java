/*
 * Tests DeviceInfoProvider with a device brand and system settings stored through Robolectric. The
 * provider must choose MiDeviceInfo and derive the MAC, device id and platform id from those
 * settings.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** On a Xiaomi TV the device is known by the MAC and platform the system settings hold. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProviderTest {

    @Test
    public void xiaomiTvTakesItsIdentityFromTheSystemSettings() {
        ShadowBuild.setBrand("Xiaomi");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Stored with spaces, a newline and capitals; the assertions expect them trimmed and
        // lowercased.
        Settings.Global.putString(resolver, "mi_device_mac", " AA:BB:CC:DD:EE:01\n");
        Settings.Global.putInt(resolver, "mi_platform_id", 612);

        DeviceInfo2 device = DeviceInfoProvider.getDeviceInfo(RuntimeEnvironment.getApplication());
        assertTrue(device instanceof MiDeviceInfo);
        assertEquals("aa:bb:cc:dd:ee:01", device.getMacAddress());
        // The device id is the MD5 hex of the normalised MAC's bytes.
        assertEquals(DeviceUtils.md5Hex("aa:bb:cc:dd:ee:01".getBytes()), device.getDeviceId());
        // The platform id is stored as an int and read back as the string "612".
        assertEquals("612", device.getPlatformId());
    }
}
