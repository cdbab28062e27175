/*
 * Robolectric tests of HomeIndexActivity's tab bar. Each test logs in through TestApp and writes a
 * saved module order into UserSettings, either a JSON list of ViewOptions or an empty string. It
 * then builds the activity and idles the main looper before reading the TabLayout, where each
 * tab's title is taken from its custom view's text. The UserSettings and TvSettingsModel
 * singletons outlive any one activity, and one test relies on this by starting the activity twice.
 */
package com.melverel.box.leanback.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;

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

/** Top-tab home: its tabs follow the saved module order, hidden modules left out, and the TV settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeIndexActivityTest {

    @Test
    public void tabsFollowSavedOrder() {
        TestApp.login();
        // The list has three entries, but PHOTO carries false as its second argument, so only FILE
        // and SEARCH are expected as tabs, in that order.
        UserSettings.getInstance().setIndexNavigationJson(JSON.toJSONString(Arrays.asList(
                new ViewOptions(ModuleType.FILE.titleRes, true, false),
                new ViewOptions(ModuleType.SEARCH.titleRes, true, false),
                new ViewOptions(ModuleType.PHOTO.titleRes, false, false))));
        HomeIndexActivity a = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        // Runs the work queued on the main looper so the tabs exist before they are counted.
        ShadowLooper.idleMainLooper();

        TabLayout tabs = a.findViewById(R.id.tl_module_menu_list);
        assertEquals(2, tabs.getTabCount());
        assertEquals(a.getString(R.string.module_file), ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab_text)).getText().toString());
        assertEquals(a.getString(R.string.module_search), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab_text)).getText().toString());
    }

    @Test
    public void defaultTabsShowMusicAndRecentOnceTheServerRecordsThem() {
        TestApp.login();
        // An empty saved order gives the activity no stored list, so its default modules decide
        // the tabs.
        UserSettings.getInstance().setIndexNavigationJson("");
        // This first instance only has to send the settings request; it is not kept.
        Robolectric.buildActivity(HomeIndexActivity.class).setup();
        // the home loads the TV settings from the server and keeps them for its next start
        TestApp.waitFor(() -> TvSettingsModel.getInstance().isMusicData() && TvSettingsModel.getInstance().isRecentData());
        // The second start builds its tabs from the settings the first one stored.
        HomeIndexActivity a = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = a.findViewById(R.id.tl_module_menu_list);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_text)).getText().toString());
        }
        // The title list is the failure message, so a miss shows every tab that was built.
        assertTrue(titles.toString(), titles.contains(a.getString(R.string.module_music)) && titles.contains(a.getString(R.string.module_recent)));
    }

    @Test
    public void settingsAnswerRebuildsTheTabs() {
        TestApp.login();
        // A new model replaces any flags an earlier test left behind, so the wait below depends on
        // this activity's own request.
        TvSettingsModel.putInstance(new TvSettingsModel());
        UserSettings.getInstance().setIndexNavigationJson("");
        HomeIndexActivity a = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        TestApp.waitFor(() -> TvSettingsModel.getInstance().isMusicData() && TvSettingsModel.getInstance().isRecentData());

        // Search, Files, Photos, Music, Recent as the stub's settings switch them on
        TabLayout tabs = a.findViewById(R.id.tl_module_menu_list);
        assertEquals(5, tabs.getTabCount());
        // the module shown stays selected through the next answer's rebuild
        tabs.getTabAt(1).select();
        // Calling refreshTabs with the current model repeats the rebuild a settings answer causes,
        // and position 1 must still be selected afterwards.
        a.refreshTabs(TvSettingsModel.getInstance());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void settingsOpensItsPageOnFirstStart() {
        TestApp.login();
        UserSettings.getInstance().setIndexNavigationJson("");
        HomeIndexActivity a = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        // RIGHT from VIP focuses Settings
        a.findViewById(R.id.cl_setting).requestFocus();
        // Idling lets the focus change run, and that shows the settings fragment, which is found
        // by the module's title as its tag.
        ShadowLooper.idleMainLooper();

        assertTrue(a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.module_setting)).isVisible());
    }

    @Test
    public void pushedFolderIsIgnoredWhileFilesAreHidden() {
        TestApp.login();
        // Files is saved but hidden, so only the Search tab is built.
        UserSettings.getInstance().setIndexNavigationJson(JSON.toJSONString(Arrays.asList(
                new ViewOptions(ModuleType.SEARCH.titleRes, true, false),
                new ViewOptions(ModuleType.FILE.titleRes, false, false))));
        HomeIndexActivity a = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // A folder push names folder 1. With Files hidden, the tab count stays 1 and the activity
        // keeps running.
        a.sendBroadcast(new android.content.Intent("com.melverel.box.function.push.folder").putExtra("folder_id", "1"));
        ShadowLooper.idleMainLooper();

        TabLayout tabs = a.findViewById(R.id.tl_module_menu_list);
        assertEquals(1, tabs.getTabCount());
        assertTrue(!a.isFinishing());
    }
}
