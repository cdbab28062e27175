/*
 * Home screen driven by the remote. A side menu picks a module tab whose fragment is created once,
 * kept in modules, and hidden or shown in one container. Remote keys are split between the menu
 * and the current fragment. Presenter results, the broadcasts registered in onCreate and periodic
 * self-messages all arrive in handleMessage2, which updates the menu, VIP display, settings, cache
 * and SSO checks. SSO checks repeat every minute; a result with isState2() set brings a retry one
 * second later, and a second such result in a row logs the user out.
 */
package com.melverel.box.leanback;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import cache.CacheManager;
import callback.ResultCallback;
import app.disk.browse.BaseTabFragment;
import app.diskfile.ui.FileTabFragment;
import app.event.ExitEvent;
import app.event.FlagEvent;
import app.event.RefreshEvent;
import app.files2.ActivityStack;
import app.files2.MediaUtil;
import app.fragment.SettingFragment;
import presenter.LoginPresenter;
import app.module.KeyHandler;
import app.module.ModuleType;
import music.ui.MusicPagerFragment;
import app.music2.MusicPlayerController;
import app.netstate.BroadcastMessenger;
import app.netstate.NetworkStateReceiver;
import recent2.RecentPagerFragment;
import session.SessionManager;
import app.settings.UserSettings;
import app.ui.BaseActivity;
import app.update.UpdateChecker;
import app.user.UserPresenter;
import app.util2.ActivityNavigator;
import app.util2.DebugLog2;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import butterknife.BindView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileSearchActivity;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.music.activity.MusicPlayActivity;
import com.melverel.box.androidclient.push.HistoryPushService;
import com.melverel.box.androidclient.ui.VipBuyActivity;
import com.melverel.box.androidclient.vip.model.VipAllTypeInfo;
import com.melverel.box.androidclient.vip.model.VipType;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.leanback.view.NavigationMenuBar;
import com.melverel.box.longconnection.CheckSsoModel;

import photo.PhotoFragment;

import push.core.PushManager;

import vip.VipBusiness;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements NavigationMenuBar.MenuClickListener, KeyHandler, NavigationMenuBar.MenuFocusChangeListener {
    private static final int leftMenuMinWidth = ResourceUtil.getDimensionPixelSize(R.dimen.left_menu_min_width);
    private static final int leftMenuMaxWidth = ResourceUtil.getDimensionPixelSize(R.dimen.left_menu_max_width);

    @BindView(R.id.module_menu)
    NavigationMenuBar moduleMenuView;
    @BindView(R.id.tv_menu_refresh_tips)
    TextView tvMenuRefreshTips;

    @BindView(R.id.container)
    View container;

    @BindView(R.id.main_container)
    View mainContainer;

    @BindView(R.id.tv_version)
    TextView tvVersion;
    /**
     * Created by the first SSO check and reused after that; its callback posts results to handler.
     */
    private LoginPresenter presenter;
    /**
     * Requests all VIP types in onCreate and again on every onResume; results arrive through
     * handler.
     */
    private VipBusiness ssoChecker;


    /**
     * Pairs a module type with its fragment. getOrCreateModule returns an existing entry before
     * creating one, so it adds at most one entry per type.
     */
    private static class ModuleTab {
        final ModuleType module;
        BaseTabFragment fragment;

        ModuleTab(ModuleType module) {
            this.module = module;
        }
    }

    /**
     * Tabs created so far, in order. switchModule hides every fragment in this list except the
     * target.
     */
    private ArrayList<ModuleTab> modules = new ArrayList<>();
    /**
     * getCurrentModule reads this directly, so it must be set before key events or menu settings
     * are handled; the switchModule call in onCreate sets it.
     */
    private BaseTabFragment currentFragment;

    ValueAnimator menuAnimator = new ValueAnimator();
    private BroadcastMessenger messageRegister;
    /**
     * Uptime in milliseconds of the last back press that showed the exit tip; 0 until the first
     * press.
     */
    private long lastBackTime = 0;


    /**
     * Set by the logout and failure broadcasts (4348, 4349). A later success broadcast (4350)
     * clears it and starts one more check.
     */
    private boolean pendingLongConnect = false;
    // 标记是否已发起 SSO 会话检查，防止重复检查
    private volatile boolean ssoChecking = false;
    /**
     * Count of SSO results in a row with isState2() set. Any other result resets it to 0, and
     * reaching 2 logs the user out.
     */
    private int ssoFailCount = 0;
    /**
     * Created and started in onCreate only when MediaUtil.isPlaybackLocked() is true.
     */
    private CacheManager cacheManager;
    /**
     * Loads user card info and TV settings, and sends the results to handler.
     */
    private UserPresenter folderSync;

    /**
     * Starts an SSO check through presenter unless an earlier check has not reported back yet.
     */
    private void startLongConnection() {
        // 防止并发：如果已有 SSO 检查在进行中，跳过本次请求
        if (ssoChecking) {
            return;
        }
        // Cleared in handleMessage2 when the 20000019 result arrives; until then every later call
        // returns early.
        ssoChecking = true;
        if (presenter == null) {
            presenter = new LoginPresenter(new ResultCallback(handler));
        }
        presenter.checkSso();
    }


    /**
     * Self-sent heartbeat. Each one runs a check and schedules the next tick.
     */
    private static final int MSG_SSO_TICK = 401002;

    /**
     * Listens for connectivity-change broadcasts; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private NetworkStateReceiver networkReceiver = new NetworkStateReceiver();
    private boolean unusedFlag = false;

    /**
     * Passes every other tab's fragment to hide(), then the target to show() if it exists, or
     * creates it and passes it to add() under the module title. onCreate later looks fragments
     * up by that same title.
     */
    private void switchModule(ModuleType module) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Lookup only, with no creation, so a module's first visit falls through to the add()
        // branch below.
        BaseTabFragment to = getOrCreateModule(module, false);
        for (ModuleTab m : modules) {
            if (m.fragment != to) {
                transaction.hide(m.fragment);
            }
        }
        if (to != null) {
            transaction.show(to);
        } else {
            to = getOrCreateModule(module, true);
            if (to != null) {
                transaction.add(R.id.container, to, module.getTitle());
            }
        }
        // commitAllowingStateLoss does not throw if state has already been saved, so switching
        // still works when triggered from handler messages.
        transaction.commitAllowingStateLoss();
        currentFragment = to;
        // The chosen module is stored in user settings even if no fragment could be made for it.
        UserSettings.getInstance().setGlobalMenuFunc(module);
    }

    /**
     * Does nothing until the menu view is bound. If the rebuilt menu no longer holds the current
     * module, it switches to the menu's default.
     */
    private void applyMenuModel(TvSettingsModel model) {
        if (moduleMenuView == null) return;
        moduleMenuView.refreshMenuItems(model);
        if (!moduleMenuView.hasModule(currentFragment.getPagerFactory())) {
            switchModule(moduleMenuView.getDefaultModule());
        }
    }


    /**
     * A press more than 2000 ms after the last tip records the time, shows the tip and returns
     * false. A press within 2000 ms returns true. Example: presses at 10000 and 11500 ms confirm
     * exit; presses at 10000 and 12500 ms show the tip again.
     */
    private boolean isDoubleBackConfirmed() {
        long nowTime = SystemClock.uptimeMillis();
        if (nowTime - lastBackTime > 2000) {
            lastBackTime = nowTime;
            ToastUtil.showToast(this, getApplicationContext().getString(R.string.double_click_exit_tip));
            return false;
        }
        return true;
    }

    /**
     * Returns the existing fragment for the type. Otherwise it returns null when create is false;
     * when create is true, RECENT, FILE, MUSIC, PHOTO and SETTING each get a new fragment, which
     * is registered in modules and given this activity as its key handler.
     */
    private BaseTabFragment getOrCreateModule(ModuleType type, boolean create) {
        for (ModuleTab tab : modules) {
            if (tab.module == type) {
                return tab.fragment;
            }
        }
        if (create) {
            ModuleTab newTab = new ModuleTab(type);
            switch (type) {
                case RECENT:
                    newTab.fragment = new RecentPagerFragment();
                    break;
                case FILE:
                    newTab.fragment = new FileTabFragment();
                    break;
                case MUSIC:
                    newTab.fragment = new MusicPagerFragment();
                    break;
                case PHOTO:
                    newTab.fragment = new PhotoFragment();
                    break;
                case SETTING:
                    newTab.fragment = new SettingFragment();
                    break;
            }
            newTab.fragment.setKeyHandler(this);
            // Only entries that received a fragment are added to modules.
            if (newTab.fragment != null) {
                modules.add(newTab);
            }
            return newTab.fragment;
        }
        return null;
    }


    private boolean typeCheck;


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the menu has focus, key-down events are handled here first: UP jumps to Settings,
        // LEFT and RIGHT stay in the menu, BACK returns to Files, and DOWN passes on to the
        // content. Otherwise BACK and UP can give focus back to the menu.
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean handled = false;
        if (moduleMenuView.hasFocusInMenu()) {

            // Menu 有焦点时处理方向键和返回键
            if (down) {
                Log.i("dev", "dispatchKeyEvent action=" + event.getAction() + "code=" + event.getKeyCode() + " focus=" + moduleMenuView.hasFocusInMenu());
                switch (RemoteKeyMapper.fromKeyCode(event.getKeyCode())) {
                    case UP:
                        moduleMenuView.focusMenu(ModuleType.SETTING);
                        switchModule(ModuleType.SETTING);
                        // Returning true without calling super consumes the key.
                        return true;
                    case LEFT:
                    case RIGHT: {
                        return moduleMenuView.dispatchKeyEvent(event);
                    }
                    case BACK:
                        ModuleType current = getCurrentModule();
                        if (current != ModuleType.FILE && moduleMenuView.hasModule(ModuleType.FILE)) {
                            moduleMenuView.focusMenu(ModuleType.FILE);
                            switchModule(ModuleType.FILE);
                            return true;
                        }
                        // Falls through to super when Files is already showing or the menu has no
                        // Files entry.
                        break;
                    case DOWN:
                        // The menu handles DOWN only when the current list has items. Either way
                        // the key is then offered to the fragment with true as the second
                        // argument.
                        if (!currentFragment.isListEmpty())
                            moduleMenuView.handleDownKey(event, getCurrentModule());
                        // 把当前 fragment 当下键转发给内容区
                        if (currentFragment != null && currentFragment.onKey2(event, true)) {
                            handled = true;
                        }
                        break;
                }
            }
        } else {
            switch (RemoteKeyMapper.fromKeyCode(event.getKeyCode())) {

                case BACK:
                    // Only the first press counts, and held-key repeats go on to the fragment. A
                    // press moves focus to the menu and is consumed when the tab row has focus, on
                    // Files when its content can take focus, or on Settings.
                    if (event.getRepeatCount() == 0) {
                        if (down && currentFragment.isTabFocused()) {
                            moduleMenuView.focusMenu(getCurrentModule());
                            currentFragment.setTabSelectedMode(false);
                            return true;
                        }
                        if (down && getCurrentModule() == ModuleType.FILE && currentFragment.isCurrentFragmentFocusable()) {
                            moduleMenuView.focusMenu(getCurrentModule());
                            return true;
                        }
                        if (down && getCurrentModule() == ModuleType.SETTING) {
                            moduleMenuView.focusMenu(getCurrentModule());
                            return true;
                        }
                    }
                    break;
                case UP:
                    Log.i("dev", "dispatchKeyEvent not focus =" + currentFragment.isAtListEdge() + " module=" + getCurrentModule() + " ,isTabIndicatorFocus=" + currentFragment.isTabFocused());
                    // && binds tighter than ||, so this reads down && ((at list edge && tabs
                    // hidden) || tab focused).
                    if (down && (currentFragment.isAtListEdge() && !currentFragment.isTabVisible()
                            || currentFragment.isTabFocused())) {
                        moduleMenuView.focusMenu(getCurrentModule());
                        currentFragment.setTabSelectedMode(false);
                        return true;
                    }
                    break;
            }

            // Keys not consumed above, key-up events included, go to the fragment with false as
            // the second argument.
            if (currentFragment != null && currentFragment.onKey2(event, false)) {
                handled = true;
            }
        }
        // super sees only events that neither the menu nor the fragment marked as handled.
        return handled || super.dispatchKeyEvent(event);
    }


    /**
     * SEARCH, PLAY and VIP open separate screens and leave the shown module unchanged, and PLAY
     * needs a network. Any other entry switches to its module and passes on the enter press.
     */
    @Override
    public void onMenuClick(ModuleType menu) {
        if (menu == ModuleType.SEARCH) {
            ActivityNavigator.startActivity(this, DiskFileSearchActivity.class);
        } else if (menu == ModuleType.PLAY) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.showNetworkErrorAlt(this);
            } else {
                MusicPlayActivity.start(this, true);
            }

        } else if (menu == ModuleType.VIP) {
            VipBuyActivity.start(this);

        } else {
            switchModule(menu);
            currentFragment.onEnterPressed();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 4350:
                // 4350 comes from the success broadcast. It starts a check only if a logout or
                // failure broadcast set the pending flag first.
                if (pendingLongConnect) {
                    pendingLongConnect = false;
                    startLongConnection();
                }
                break;
            case 4348:
            // 4348 and 4349 come from the logout and failure broadcasts registered in onCreate.
            // They check at once and leave the flag set for the next success broadcast.
            case 4349:
                pendingLongConnect = true;
                startLongConnection();
                break;
            case MSG_SSO_TICK:
                startLongConnection();
                // Posting the next tick 60 seconds ahead keeps the heartbeat going; onResume posts
                // one if none is queued.
                handler.sendEmptyMessageDelayed(MSG_SSO_TICK, 60 * 1000);
                break;
            case 20000019:
                CheckSsoModel model = (CheckSsoModel) msg.obj;
                // Cleared before anything else, so the next check can run whatever this result
                // was.
                ssoChecking = false;
                if (model != null && model.isState2()) {
                    ssoFailCount++;
                    // Example: the first flagged result sets the count to 1 and schedules a retry
                    // one second later. A second flagged result in a row sets it to 2 and logs out
                    // with the model's error message.
                    if (ssoFailCount >= 2) {
                        ActivityStack.logout(this, !LoginPresenter.loginFlag, model.getErrorMessage());
                    } else {
                        // Drops the queued one-minute tick so that only the one-second retry stays
                        // queued; that retry then posts the next one-minute tick.
                        handler.removeMessages(MSG_SSO_TICK);
                        handler.sendEmptyMessageDelayed(MSG_SSO_TICK, 1000);
                    }
                } else {
                    ssoFailCount = 0;
                }
                break;
            case 80000002:
                int cacheSize = msg.arg1;

                // 104857600 is 100 × 1024 × 1024 and 41943040 is 40 × 1024 × 1024. Above the first
                // the cache is cleared, and above only the second a tip is shown; for example, 60
                // × 1024 × 1024 shows the tip.
                if (cacheSize > 104857600) {
                    cacheManager.clearCache();
                } else if (cacheSize > 41943040) {
                    ToastUtil.showToast(this, getString(R.string.cache_40m_limit_tip));
                }
                break;
            case 90000001:
                VipAllTypeInfo vipAllTypeInfo = (VipAllTypeInfo) msg.obj;
                if (vipAllTypeInfo != null && vipAllTypeInfo.isState()) {
                    // Only the yearly type's per-day price is shown on the menu, and only when it
                    // is not empty.
                    VipType vipType = vipAllTypeInfo.getVipTypeFromId(VipType.VIP_C_YEAR);
                    if (vipType != null && !TextUtils.isEmpty(vipType.pay_per_day)) {
                        if (moduleMenuView != null)
                            moduleMenuView.setVipPrice(vipType.pay_per_day);
                    }
                }

                break;
            case 4096:
                View focusedView = getCurrentFocus();
                DebugLog2.info("FOCUSED VIEW:=" + focusedView);
                // Logs the focused view and posts itself again, so once started it repeats every
                // 2000 ms.
                handler.sendEmptyMessageDelayed(4096, 2000);
                break;

            case 60001002:
                TvSettingsModel tvSettingsModel = (TvSettingsModel) msg.obj;
                // Accepted settings replace the shared instance before the menu is rebuilt from
                // them.
                if (tvSettingsModel.isState()) {
                    TvSettingsModel.putInstance(tvSettingsModel);
                    applyMenuModel(tvSettingsModel);
                }

                break;
            case 127:
                Intent intent = (Intent) msg.obj;
                // 127 comes from the login-function update broadcast, and its json extra updates
                // the shared settings. If music is now off while a song is playing,
                // disableReleaseOnStop is called and a toast is shown.
                String json = intent.getStringExtra("json");
                if (!TextUtils.isEmpty(json)) {
                    TvSettingsModel.update(json);
                    applyMenuModel(TvSettingsModel.getInstance());
                    if (!TvSettingsModel.getInstance().isMusic() && MusicPlayerController.getInstance().getCurrentSong() != null
                            && MusicPlayerController.getInstance().isPlaying()) {
                        MusicPlayerController.getInstance().disableReleaseOnStop();
                        ToastUtil.showToast(getApplicationContext(), ResourceUtil.getString(R.string.music_menu_hide_toast));
                    }
                }
                break;
            case 4347:
                // 4347 comes from the push-folder broadcast: switch to Files, then search with the
                // intent's folder_id extra.
                switchModule(ModuleType.FILE);
                if (currentFragment != null && currentFragment instanceof FileTabFragment) {
                    Intent pushIntent = (Intent) msg.obj;
                    ((FileTabFragment) currentFragment).searchFiles(pushIntent.getStringExtra("folder_id"));
                }
                break;
            case 60001003:
                final UserCardInfo userCardInfo = (UserCardInfo) msg.obj;
                if (userCardInfo != null && userCardInfo.isSuccessful()) {
                    DiskApplication.getInstance().setUserCardInfo(userCardInfo);
                    if (moduleMenuView != null) {
                        if (userCardInfo.isVip()) {
                            // VIP users see the menu's VIP view only if they hold none of the
                            // forever, super, special or yearly tiers. Non-VIP users always see
                            // it, without the tip.
                            boolean showFastLine = !userCardInfo.isForeverVip() && !userCardInfo.isSuperVip()
                                    && !userCardInfo.isSpecialVip() && !userCardInfo.isYearVip();
                            moduleMenuView.setVipViewVisible(showFastLine);
                            moduleMenuView.setVipTip(true);
                        } else {
                            moduleMenuView.setVipViewVisible(true);
                            moduleMenuView.setVipTip(false);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Finishes only on a confirmed second press; exitRequested then makes onPause exit the whole
     * app.
     */
    @Override
    public void onBackPressed() {
        if (isDoubleBackConfirmed()) {
            exitRequested = true;
            super.onBackPressed();
        }
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }


    /**
     * Set only by a confirmed back press and read in onPause.
     */
    private boolean exitRequested = false;

    public ModuleType getCurrentModule() {
        return currentFragment.getPagerFactory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        EventBus.getDefault().register(this);
        typeCheck = getIntent().getBooleanExtra("type_check", false);

        // Card info and VIP types are requested at once; the results arrive later through handler.
        folderSync = new UserPresenter(handler);
        folderSync.loadUserCardInfo();
        ssoChecker = new VipBusiness(new ResultCallback(handler));
        ssoChecker.getAllTypes();
        // After a restore, fragments saved under module titles are removed. The modules list of
        // this new instance is empty, so switchModule below would otherwise add a second fragment
        // under the same tag.
        if (savedInstanceState != null) {

            // 先清理已恢复的模块页面，避免重复添加
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (ModuleType mt : ModuleType.values()) {
                Fragment f = getSupportFragmentManager().findFragmentByTag(mt.getTitle());
                if (f != null) {
                    ft.remove(f);
                }

            }
            ft.commit();
        }

        // The startup update check runs only when launched with type_check and when
        // MediaUtil.isNormalMode() is true.
        if (typeCheck) {
            if (MediaUtil.isNormalMode())
                UpdateChecker.checkVersion(this, UpdateChecker.UpdateMode.APP_STARTUP, null, 0);
        }
        messageRegister = new BroadcastMessenger(this, handler);
        messageRegister.addAction("com.melverel.box.login.function.update", 127).addAction("com.melverel.box.long.connection.status.success", 4350).addAction("com.melverel.box.long.connection.status.fail", 4349).addAction("com.melverel.box.login.loginactive.logout", 4348).addAction("com.melverel.box.function.push.folder", 4347).register();
        // Schedules the first SSO heartbeat one minute after start.
        handler.sendEmptyMessageDelayed(MSG_SSO_TICK, 60 * 1000);
        moduleMenuView.setOnMenuClickListener(this);
        switchModule(moduleMenuView.getDefaultModule());
        moduleMenuView.setEnabled(true);
        moduleMenuView.focusMenu(moduleMenuView.getDefaultModule());
        HistoryPushService.requestNoticeInfo();

        moduleMenuView.setOnMenuFocusChangeListener(this);

        tvVersion.setText("37.0.7");
        PushManager.getInstance().start();
        registerReceiver(networkReceiver, new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
        // Cache monitoring starts only when playback is locked; otherwise cacheManager stays null.
        if (MediaUtil.isPlaybackLocked()) {
            cacheManager = new CacheManager(this, handler);
            cacheManager.start();
        }
    }

    /**
     * Hides the refresh tip unless the activity is finishing or the view has been unbound.
     */
    private final Runnable hideTipTask = new Runnable() {
        public void run() {
            if (!isFinishing() && tvMenuRefreshTips != null) {
                tvMenuRefreshTips.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Finishes the other activities and stops the services along with this screen, then
        // releases the subscriptions and receivers set up in onCreate.
        ActivityStack.removeActivity(this);
        ActivityStack.finishAllActivities(this);
        ActivityStack.stopServices(this);
        EventBus.getDefault().unregister(this);
        if (messageRegister != null) {
            messageRegister.unregister();
            messageRegister = null;
        }

        PushManager.getInstance().stop();
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /**
     * Any FlagEvent rebuilds the menu from the current shared settings.
     */
    public void onEventMainThread(FlagEvent model) {
        applyMenuModel(TvSettingsModel.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the menu's time updates while paused; onResume starts them again.
        if (moduleMenuView != null) {
            moduleMenuView.pauseTimeUpdate();
        }
        // After a confirmed double back, the whole app exits once this screen pauses.
        if (exitRequested) {
            DiskApplication.getInstance().exitApp(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (moduleMenuView != null) {
            moduleMenuView.resumeTimeUpdate();
        }
        // Settings, card info and VIP types are requested again on every resume, so the menu also
        // refreshes when returning from other screens.
        folderSync.loadTvSettings();
        folderSync.loadUserCardInfo();
        ssoChecker.getAllTypes();

        // 重新调度 SSO 心跳：确保下次循环已排期
        if (!handler.hasMessages(MSG_SSO_TICK)) {
            // A tick is added only when none is queued, so a resume does not queue a second
            // heartbeat.
            handler.sendEmptyMessageDelayed(MSG_SSO_TICK, 1000);
        }
    }

    /**
     * Focusing a module entry switches to it at once, while SEARCH, PLAY and VIP entries act only
     * when clicked. A pinned module shows its refresh tip once, because its pin is cleared here.
     */
    @Override
    public void onMenuFocusChanged(android.view.View view, boolean hasFocus) {
        if (hasFocus) {
            ModuleType type = (ModuleType) view.getTag();
            if (type != null && type != ModuleType.SEARCH && type != ModuleType.PLAY && type != ModuleType.VIP) {
                switchModule(type);
                if (type.isPinned()) {
                    type.setPinned(false);
                    ToastUtil.showToast(this, ResourceUtil.getString(R.string.menu_refresh_tips));
                }
            }
        }
    }

    public void onEventMainThread(RefreshEvent o) {
        // Ignored while the activity is finishing.
        if (isFinishing()) return;
        if (o != null) {
            // start() runs only for a current user who is not verified.
            if (SessionManager.getCurrentUser() != null && !SessionManager.getCurrentUser().isVerified()) {
                MusicPlayerController.getInstance().start();
            }
        }
    }

    public void onEventMainThread(ExitEvent o) {
        // An ExitEvent reloads the user card info.
        if (o != null) {
            folderSync.loadUserCardInfo();
        }
    }
}
