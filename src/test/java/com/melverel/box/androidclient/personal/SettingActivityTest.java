/*
 * Checks the settings screen signed in. One test clicks the thumbnail option and expects list mode
 * stored off, the thumbnail layout selected and the list layout not, then waits for the cache
 * button to leave its calculating text. The other test turns touch mode off, presses OK on the
 * focused thumbnail layout and compares button background colours: focused, chosen and plain must
 * be three different colours, and the two unchosen buttons must match.
 */
package com.melverel.box.androidclient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.key;
import static stub.TestApp.waitFor;

import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.Button;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

import app.settings.UserSettings;
import java.util.Set;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void thumbnailViewIsKeptAndTheCacheSizeShown() throws Exception {
        TestApp.login();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.btn_file_view_thumb).performClick();
        assertFalse(UserSettings.getInstance().isDisplayModelList());
        assertTrue(settings.findViewById(R.id.layout_file_view_thumb).isSelected());
        assertFalse(settings.findViewById(R.id.layout_file_view_list).isSelected());

        Button cache = settings.findViewById(R.id.btn_cache);
        String calculating = settings.getString(R.string.cache_size_calculatiing);
        // The button shows the calculating text until the size is known, so the wait ends once any
        // other text appears.
        waitFor(() -> !cache.getText().toString().equals(calculating));
        assertTrue(cache.getText().toString().endsWith("B"));
    }

    /** focus, the chosen option and the others each show in their own colour, also when OK changes the choice */
    @Test
    public void focusAndChoiceShow() throws Exception {
        TestApp.login();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_file_view_thumb).requestFocus();
        key(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(UserSettings.getInstance().isDisplayModelList());
        // After OK the thumbnail button holds focus, and btn_sys_player stands for a chosen but
        // unfocused option. btn_yyw_player and the list button are both plain, so they must share
        // a colour.
        int focused = color(settings, R.id.btn_file_view_thumb), chosen = color(settings, R.id.btn_sys_player);
        assertEquals(color(settings, R.id.btn_yyw_player), color(settings, R.id.btn_file_view_list));
        // Set.of throws IllegalArgumentException on duplicate elements, so two equal colours fail
        // here even before the size is compared with 3.
        assertEquals(3, Set.of(focused, chosen, color(settings, R.id.btn_file_view_list)).size());
    }

    private static int color(SettingActivity a, int button) {
        // getCurrent gives the background drawable for the view's present state. It must be a
        // GradientDrawable, or the cast fails.
        return ((GradientDrawable) a.findViewById(button).getBackground().getCurrent()).getColor().getDefaultColor();
    }
}
