/*
 * Writes one value of each supported type through DiskApplication.getPreferences and reads all of
 * them back. It then opens the same file with the plain getSharedPreferences and checks that the
 * stored string does not contain the written text. The second test changes one character of the
 * stored value and expects the wrapper to report the key as absent, not to return a wrong value.
 */
package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.melverel.box.androidclient.DiskApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesImplTest {

    @Test
    public void valuesComeBackAndAreNotStoredPlain() {
        SharedPreferences prefs = DiskApplication.getInstance().getPreferences("secure_test", Context.MODE_PRIVATE);
        prefs.edit().putString("name", "tester").putInt("count", 3).putLong("time", 7L)
                .putBoolean("on", true).putFloat("speed", 1.5f)
                .putStringSet("tags", Collections.singleton("a")).commit();

        assertEquals("tester", prefs.getString("name", null));
        assertEquals(3, prefs.getInt("count", 0));
        assertEquals(7L, prefs.getLong("time", 0));
        assertTrue(prefs.getBoolean("on", false));
        assertEquals(1.5f, prefs.getFloat("speed", 0), 0);
        assertEquals(Collections.singleton("a"), prefs.getStringSet("tags", null));
        // getAll counts only the six keys written here, because each test uses its own file name.
        assertEquals(6, prefs.getAll().size());
        // a value read as another type is absent
        assertEquals(-1, prefs.getInt("name", -1));

        // The same file name opened without the wrapper gives the stored form of "name".
        String raw = DiskApplication.getInstance().getSharedPreferences("secure_test", Context.MODE_PRIVATE)
                .getString("name", "");
        assertFalse(raw.contains("tester"));
    }

    @Test
    public void aChangedValueReadsAsAbsent() {
        SharedPreferences prefs = DiskApplication.getInstance().getPreferences("secure_test2", Context.MODE_PRIVATE);
        prefs.edit().putString("name", "tester").commit();
        SharedPreferences raw = DiskApplication.getInstance().getSharedPreferences("secure_test2", Context.MODE_PRIVATE);
        String stored = raw.getString("name", "");
        // The fifth character from the end is switched between 'A' and 'B' and the last four are
        // kept. The length stays the same and exactly one character differs, as in ...XA1234
        // becoming ...XB1234.
        char last = stored.charAt(stored.length() - 5);
        raw.edit().putString("name", stored.substring(0, stored.length() - 5) + (last == 'A' ? 'B' : 'A')
                + stored.substring(stored.length() - 4)).commit();

        assertEquals("none", prefs.getString("name", "none"));
        assertFalse(prefs.contains("name"));
    }
}
