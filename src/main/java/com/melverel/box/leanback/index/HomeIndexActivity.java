/*
 * Home screen that shows the user's modules as tabs and swaps one fragment per module into a
 * container. refreshTabs and applyNavigationJson rebuild the tab list from the stored navigation
 * JSON, gated by the loaded TV settings, and selectTab shows the matching fragment. SETTING sits
 * last in the list but is reached through clSetting, not through a tab. handleMessage2 handles
 * everything posted to the handler: the broadcasts registered in onCreate, the settings loaded in
 * onResume, and a repeating SSO check whose result can log the user out. The JSON returned by
 * CustomNavigationActivity is saved and fed back into the tabs.
 */
package com.melverel.box.leanback.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileSearchActivity;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.leanback.view.TvTabLayout;
import com.melverel.box.longconnection.CheckSsoModel;
import com.melverel.box.user.Account;

import app.diskfile.ui.FileTabFragment;
import app.files2.ActivityStack;
import app.index.ModuleType;
import app.index.ViewOptions;
import app.music2.MusicPlayerController;
import app.netstate.BroadcastMessenger;
import app.settings.UserSettings;
import app.ui.BaseActivity;
import app.user.UserPresenter;
import app.util2.ActivityNavigator;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import presenter.LoginPresenter;

import callback.ResultCallback;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HomeIndexActivity extends BaseActivity {

    @BindView(R.id.tl_module_menu_list)
    TvTabLayout tlModuleMenuList;

    @BindView(R.id.ll_vip_upgrade)
    LinearLayout llVipUpgrade;

    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;

    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;

    @BindView(R.id.iv_head)
    RoundedImageView ivHead;

    /**
     * Tags the custom navigation request so that onActivityResult applies only results coming back
     * from that screen.
     */
    private final int navigationRequestCode = 20115;

    private BroadcastMessenger broadcastRegister;

    private LoginPresenter ssoChecker;
    /**
     * Counts SSO results in a row that have isState2 set; any other result resets it to 0.
     */
    private int loginFailCount = 0;

    /**
     * Set by the logout and connection-failed broadcasts. The next connection-success broadcast
     * then runs one SSO check and clears it.
     */
    private boolean connected = false;
    /**
     * Stops startSsoCheck from starting a second check until the SSO result message clears it.
     */
    private volatile boolean checkInProgress = false;

    /**
     * Module order shown in the tab bar: index i matches tab i, and the trailing SETTING entry has
     * no tab.
     */
    private List<ModuleType> tabs = new ArrayList<>();
    /**
     * Index into tabs of the module last passed to selectTab. It can point at SETTING, which has
     * no tab.
     */
    private int selectedIndex = 0;
    /**
     * The fragment now shown; selectTab hides it before showing the next one.
     */
    private Fragment currentFragment = null;
    /**
     * Last JSON applied, so applyNavigationJson can skip a repeat.
     */
    private String navigationJson;
    /**
     * Kept so each rebuild can remove the old listener before adding its new one.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    @BindView(R.id.cl_setting)
    ConstraintLayout clSetting;

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Fallback list with SEARCH first. With loaded settings only enabled modules are added, and
     * MUSIC and RECENT need both their switch and their data flag. Without settings it adds FILE
     * and PHOTO. SETTING is added by the caller.
     */
    private void addDefaultTabs(TvSettingsModel tvSettingsModel) {
        tabs.add(ModuleType.SEARCH);
        if (tvSettingsModel != null && tvSettingsModel.isSuccessful()) {
            if (tvSettingsModel.isFile()) {
                tabs.add(ModuleType.FILE);
            }
            if (tvSettingsModel.isPhoto()) {
                tabs.add(ModuleType.PHOTO);
            }
            if (tvSettingsModel.isMusic() && tvSettingsModel.isMusicData()) {
                tabs.add(ModuleType.MUSIC);
            }
            if (tvSettingsModel.isRecent() && tvSettingsModel.isRecentData()) {
                tabs.add(ModuleType.RECENT);
            }
        } else {
            tabs.add(ModuleType.FILE);
            tabs.add(ModuleType.PHOTO);
        }
    }

    /**
     * One LoginPresenter is created on first use and reused. Its result arrives on the handler and
     * is handled under the SSO result case.
     */
    private void startSsoCheck() {
        if (checkInProgress) return;
        checkInProgress = true;
        if (null == ssoChecker) {
            ssoChecker = new LoginPresenter(new ResultCallback(handler));
        }
        ssoChecker.checkSso();
    }

    /**
     * Sets the title and either the selected or the plain icon of tabs.get(position), so position
     * must be a valid index into tabs.
     */
    private void updateTabView(View tabView, int position, boolean selected) {
        ImageView ivIcon = tabView.findViewById(R.id.iv_tab_icon);
        TextView tvTitle = tabView.findViewById(R.id.tv_tab_text);
        tvTitle.setText(tabs.get(position).titleRes);
        if (selected) {
            ivIcon.setImageResource(tabs.get(position).selectedIconRes);
        } else {
            ivIcon.setImageResource(tabs.get(position).iconRes);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        switch (msg.what) {
            // periodic SSO check
            case 401002:
                startSsoCheck();
                // Re-posts itself, so once started a check runs about every minute.
                handler.sendEmptyMessageDelayed(401002, 60 * 1000);
                break;
            // TV settings loaded
            case 60001002: {
                TvSettingsModel tvSettingsModel = (TvSettingsModel) msg.obj;
                // Only a successful load replaces the shared instance and rebuilds the tabs; a
                // failed load keeps the old settings and shows its error.
                if (tvSettingsModel.isState()) {
                    TvSettingsModel.putInstance(tvSettingsModel);
                    refreshTabs(tvSettingsModel);
                } else {
                    ToastUtil.showToast(getApplicationContext(), tvSettingsModel.getErrorMessage());
                }
                break;
            }
            // function settings updated
            case 127: {
                Intent i = (Intent) msg.obj;
                String json = i.getStringExtra("json");
                if (!TextUtils.isEmpty(json)) {
                    // The JSON updates the shared settings, and refreshTabs then forces a rebuild
                    // even when the navigation JSON itself has not changed.
                    TvSettingsModel.update(json);
                    refreshTabs(TvSettingsModel.getInstance());
                    // Extra handling is needed only when music is now switched off and a current
                    // song is playing; in every other case the rebuilt tabs are enough.
                    if (!TvSettingsModel.getInstance().isMusic()) {
                        if (MusicPlayerController.getInstance().getCurrentSong() != null && MusicPlayerController.getInstance().isPlaying()) {
                            MusicPlayerController.getInstance().disableReleaseOnStop();
                            ToastUtil.showToast(getApplicationContext(), ResourceUtil.getString(R.string.music_menu_hide_toast));
                        }
                    }
                }
            }
            break;
            // SSO check result
            case 20000019: {
                CheckSsoModel model = (CheckSsoModel) msg.obj;
                checkInProgress = false;
                // Two such results in a row log the user out; the first instead replaces the
                // pending periodic check with one due a second later. For example, fail then fail
                // reaches 2 and logs out, while fail, ok, fail never passes 1.
                if (model != null && model.isState2()) {
                    ++loginFailCount;
                    if (loginFailCount >= 2) {
                        ActivityStack.logout(this, !LoginPresenter.loginFlag, model.getErrorMessage());
                    } else {
                        handler.removeMessages(401002);
                        handler.sendEmptyMessageDelayed(401002, 1000);
                    }
                } else {
                    loginFailCount = 0;
                }
            }
            break;
            // logged out
            case 4348: {
                connected = true;
                startSsoCheck();
            }
            break;
            // long connection failed
            case 4349: {
                connected = true;
                startSsoCheck();
            }
            break;
            // long connection succeeded
            case 4350: {
                // Only a success that follows a logout or failure broadcast triggers a check;
                // repeated success broadcasts do nothing.
                if (connected) {
                    connected = false;
                    startSsoCheck();
                }
            }
            break;
            // folder pushed
            case 4347: {
                // A pushed folder is ignored when FILE is not among the tabs.
                if (!tabs.contains(ModuleType.FILE)) {
                    break;
                }
                // selectTab only swaps the fragment and leaves the tab bar's own selection as it
                // was. The FILE fragment then becomes currentFragment and receives the folder id.
                selectTab(tabs.indexOf(ModuleType.FILE));
                Fragment fragment = currentFragment;
                if (fragment != null && fragment instanceof FileTabFragment) {
                    Intent intent = (Intent) msg.obj;
                    ((FileTabFragment) fragment).searchFiles(intent.getStringExtra("folder_id"));
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, the request code and non-null data must all match. The JSON is saved to
        // user settings before it is applied, so later refreshTabs calls read the same order.
        if (Activity.RESULT_OK == resultCode && data != null && navigationRequestCode == requestCode) {
            UserSettings.getInstance().setIndexNavigationJson(data.getStringExtra("index_navigation_json_string"));
            applyNavigationJson(TvSettingsModel.getInstance(), data.getStringExtra("index_navigation_json_string"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_index);

        // Each broadcast action is mapped to the message code it is handled under in
        // handleMessage2.
        broadcastRegister = new BroadcastMessenger(this, handler);
        broadcastRegister
                .addAction("com.melverel.box.login.function.update", 127)
                .addAction("com.melverel.box.long.connection.status.success", 4350)
                .addAction("com.melverel.box.long.connection.status.fail", 4349)
                .addAction("com.melverel.box.login.loginactive.logout", 4348)
                .addAction("com.melverel.box.function.push.folder", 4347)
                .register();

        // The first SSO check is due a minute after creation; onResume brings it forward to one
        // second if no check is pending.
        handler.sendEmptyMessageDelayed(401002, 60 * 1000);

        llVipUpgrade.setOnClickListener(this::openCustomNavigation);

        Account account = DiskApplication.getInstance().ensureAccount();
        if (null != account) {
            // The avatar is loaded with memory and disk caching turned off, so each load fetches
            // the face URL again.
            Glide.with(this)
                    .load(account.getFaceUrl())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ivHead);
        }

        // SETTING has no tab, so focusing clSetting selects its fragment directly and removes the
        // selected look from the bar's current tab, while TabLayout still holds that tab as
        // selected.
        clSetting.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectTab(tabs.indexOf(ModuleType.SETTING));
                    TabLayout.Tab selectedTab = tlModuleMenuList.getTabAt(tlModuleMenuList.getSelectedTabPosition());
                    if (selectedTab != null && selectedTab.getCustomView() != null) {
                        selectedTab.getCustomView().setSelected(false);
                    }
                    clSetting.setSelected(true);
                } else {
                    clSetting.setSelected(false);
                }
            }
        });
        // On the first build selectedIndex is 0 and tabs is empty, so applyNavigationJson
        // reselects nothing. FILE is selected here instead, and nothing is selected if FILE is
        // absent, because getTabAt(-1) returns null.
        refreshTabs(TvSettingsModel.getInstance());
        TabLayout.Tab tab = tlModuleMenuList.getTabAt(tabs.indexOf(ModuleType.FILE));
        if (tab != null) {
            tab.select();
        }
        tlModuleMenuList.requestFocus();
    }

    @Override
    protected void onDestroy() {
        if (broadcastRegister != null) {
            broadcastRegister.unregister();
            broadcastRegister = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are reloaded on every resume; the result comes back as the TV settings message
        // and rebuilds the tabs.
        new UserPresenter(handler).loadTvSettings();
        // Restarts the SSO cycle soon after returning, but only when no check is already queued,
        // so no second timer is added.
        if (!handler.hasMessages(401002)) {
            handler.sendEmptyMessageDelayed(401002, 1000);
        }
    }

    /**
     * Keeps fragments alive and swaps them with hide and show. Each fragment is found by its
     * module's title string as tag and created from fragmentClass on first use. SEARCH, MARK and
     * CACHE only update selectedIndex and leave the current fragment shown.
     */
    public void selectTab(int position) {
        selectedIndex = position;
        ModuleType moduleType = tabs.get(position);
        switch (moduleType) {
            case SEARCH:
            case MARK:
            case CACHE:
                break;
            default:
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (currentFragment != null) {
                    fragmentTransaction.hide(currentFragment);
                }
                String title = getResources().getString(moduleType.titleRes);
                Fragment tab = fragmentManager.findFragmentByTag(title);
                if (tab != null) {
                    fragmentTransaction.show(tab);
                } else {
                    tab = Fragment.instantiate(this, moduleType.fragmentClass.getName());
                    fragmentTransaction.add(R.id.fragment_container, tab, title);
                }
                // commitAllowingStateLoss lets this run from handler messages that may arrive
                // after state is saved; the cost is that the change can be lost if state is
                // restored.
                fragmentTransaction.commitAllowingStateLoss();
                currentFragment = tab;
        }
    }

    /**
     * Rebuilds tabs and the tab bar from the JSON list of ViewOptions, in that list's order,
     * skipping entries that are null or not showHidden.
     */
    public void applyNavigationJson(TvSettingsModel tvSettingsModel, String navigationJson) {
        // TextUtils.equals treats two nulls as equal, so an absent JSON applied twice in a row
        // also returns early.
        if (TextUtils.equals(this.navigationJson, navigationJson)) {
            return;
        }
        this.navigationJson = navigationJson;
        // the module shown before the rebuild is selected again after it
        ModuleType shown = selectedIndex < tabs.size() ? tabs.get(selectedIndex) : null;
        tabs.clear();
        if (!TextUtils.isEmpty(navigationJson)) {
            List<ViewOptions> optionsList = JSON.parseArray(navigationJson, ViewOptions.class);
            if (optionsList != null && optionsList.size() > 0) {
                for (ViewOptions vo : optionsList) {
                    if (vo == null || !vo.showHidden) {
                        continue;
                    }
                    // With successful settings each module also needs its own switch, and MUSIC
                    // and RECENT need their data flag too. MARK and CACHE need only their JSON
                    // entry.
                    if (tvSettingsModel != null && tvSettingsModel.isSuccessful()) {
                        switch (vo.mode) {
                            case R.string.module_search:
                                tabs.add(ModuleType.SEARCH);
                                break;
                            case R.string.module_file:
                                if (tvSettingsModel.isFile()) {
                                    tabs.add(ModuleType.FILE);
                                }
                                break;
                            case R.string.module_photo:
                                if (tvSettingsModel.isPhoto()) {
                                    tabs.add(ModuleType.PHOTO);
                                }
                                break;
                            case R.string.module_music:
                                if (tvSettingsModel.isMusic() && tvSettingsModel.isMusicData()) {
                                    tabs.add(ModuleType.MUSIC);
                                }
                                break;
                            case R.string.module_recent:
                                if (tvSettingsModel.isRecent() && tvSettingsModel.isRecentData()) {
                                    tabs.add(ModuleType.RECENT);
                                }
                                break;
                            case R.string.index_module_mark:
                                tabs.add(ModuleType.MARK);
                                break;
                            case R.string.index_module_cache:
                                tabs.add(ModuleType.CACHE);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Without successful settings only SEARCH, FILE and PHOTO can appear.
                        switch (vo.mode) {
                            case R.string.module_search:
                                tabs.add(ModuleType.SEARCH);
                                break;
                            case R.string.module_file:
                                tabs.add(ModuleType.FILE);
                                break;
                            case R.string.module_photo:
                                tabs.add(ModuleType.PHOTO);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                // JSON that parses to an empty list falls back to the defaults.
                addDefaultTabs(tvSettingsModel);
            }
        } else {
            addDefaultTabs(tvSettingsModel);
        }
        // SETTING is appended on both paths.
        tabs.add(ModuleType.SETTING);
        tlModuleMenuList.removeAllTabs();
        // SETTING is always the last entry and gets no tab, so tab i lines up with tabs.get(i).
        for (ModuleType moduleType : tabs) {
            if (moduleType == ModuleType.SETTING) continue;
            tlModuleMenuList.addTab(tlModuleMenuList.newTab());
        }
        final int count = tlModuleMenuList.getTabCount();
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_tab_item_index_module, null);
            TabLayout.Tab tab = tlModuleMenuList.getTabAt(i);
            if (view == null || tab == null || tabs.get(i) == null) {
                continue;
            }
            // The initial icon follows selectedIndex, which may still hold the position from
            // before the rebuild.
            updateTabView(view, i, i == selectedIndex);
            tab.setCustomView(view);
        }
        // Removing the previous listener first leaves exactly one listener on the bar after
        // repeated rebuilds.
        tlModuleMenuList.removeOnTabSelectedListener(tabSelectedListener);
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A tap on the bar's already-selected tab counts as a new selection when
                // selectedIndex points elsewhere, as it does after clSetting took focus. For
                // example, with SEARCH, FILE, PHOTO, SETTING, focusing clSetting sets
                // selectedIndex to 3 while tab 1 stays selected, so reselecting tab 1 reruns
                // onTabSelected.
                if (tab.getPosition() != selectedIndex) {
                    if (tab.getCustomView() != null) {
                        tab.getCustomView().setSelected(true);
                    }
                    onTabSelected(tab);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                View view = tab.getCustomView();
                if (view != null) {
                    updateTabView(view, position, true);
                }
                selectTab(position);
                // Any tab selection removes the selected look from clSetting.
                clSetting.setSelected(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                View view = tab.getCustomView();
                if (view != null) {
                    updateTabView(view, position, false);
                }
            }
        };
        tlModuleMenuList.addOnTabSelectedListener(tabSelectedListener);

        // The search tab's view also opens the search screen when clicked.
        TabLayout.Tab searchTab = tlModuleMenuList.getTabAt(tabs.indexOf(ModuleType.SEARCH));
        if (searchTab != null && searchTab.getCustomView() != null) {
            searchTab.getCustomView().setOnClickListener(this::openSearch);
        }
        // Selects the module shown before the rebuild if it still has a tab. A module that is
        // gone, or SETTING, gives an index with no tab, so getTabAt returns null and nothing is
        // selected.
        TabLayout.Tab shownTab = tlModuleMenuList.getTabAt(tabs.indexOf(shown));
        if (shownTab != null) {
            shownTab.select();
        }
    }

    /**
     * The result comes back through onActivityResult under navigationRequestCode.
     */
    private void openCustomNavigation(View view) {
        ActivityNavigator.startActivityForResult(this, CustomNavigationActivity.class, navigationRequestCode);
    }

    private void openSearch(View view) {
        ActivityNavigator.startActivity(HomeIndexActivity.this, DiskFileSearchActivity.class);
    }

    public void refreshTabs(TvSettingsModel tvSettingsModel) {
        // Forgets the last JSON applied, so new settings rebuild the tabs even when the stored
        // JSON is unchanged.
        navigationJson = null;
        applyNavigationJson(tvSettingsModel, UserSettings.getInstance().getIndexNavigationJson());
    }
}
