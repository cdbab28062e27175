package com.melverel.box.leanback.index;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.index.ModuleType;
import app.index.ViewOptions;
import app.settings.UserSettings;
import stub.TestApp;

/** Top-tab home: its tabs follow the saved module order, hidden modules left out. */
@RunWith(RobolectricTestRunner.class)
public class HomeIndexActivityTest {

    @Test
    public void tabsFollowSavedOrder() {
        TestApp.login();
        UserSettings.getInstance().setIndexNavigationJson(JSON.toJSONString(Arrays.asList(
                new ViewOptions(ModuleType.FILE.titleRes, true, false),
                new ViewOptions(ModuleType.SEARCH.titleRes, true, false),
                new ViewOptions(ModuleType.PHOTO.titleRes, false, false))));
        HomeIndexActivity a = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = a.findViewById(R.id.tl_module_menu_list);
        assertEquals(2, tabs.getTabCount());
        assertEquals(a.getString(R.string.module_file), ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab_text)).getText().toString());
        assertEquals(a.getString(R.string.module_search), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab_text)).getText().toString());
    }
}
