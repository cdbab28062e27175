package com.melverel.box.androidclient.personal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.waitFor;

import android.widget.Button;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.UserSettings;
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
        waitFor(() -> !cache.getText().toString().equals(calculating));
        assertTrue(cache.getText().toString().endsWith("B"));
    }
}
