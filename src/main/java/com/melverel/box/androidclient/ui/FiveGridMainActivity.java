/*
 * Hosts the home screen, which shows a grid fragment and a clock. It also runs the session checks
 * behind it. A delayed message re-posts itself every minute to check single sign-on, and broadcast
 * actions mapped to handler codes trigger extra checks or settings updates. Results come back
 * through handleMessage2, which also handles cache-size reports and folder-id replies. onCreate
 * starts the timer, the broadcast registration, push and the optional cache manager, and onDestroy
 * tears them down. Back needs two presses within two seconds; the second logs out and then closes.
 */
package com.melverel.box.androidclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.GetFolderIdModel;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.personal.PersonalSettingActivity;
import com.melverel.box.androidclient.push.HistoryPushService;
import com.melverel.box.debug.InternalDebugActivity;
import com.melverel.box.longconnection.CheckSsoModel;

import cache.CacheManager;
import callback.ResultCallback;
import app.files2.ActivityStack;
import app.files2.ClockTextUpdater;
import app.files2.MediaUtil;
import app.input.KeyHelper;
import presenter.LoginPresenter;
import app.netstate.BroadcastMessenger;
import app.ui.BaseActivity;
import app.update.UpdateChecker;
import app.util2.ActivityNavigator;
import app.util2.DebugLog2;
import app.util2.ToastUtil;
import push.core.PushManager;

/**
 * 首页Activity
 */
public class FiveGridMainActivity extends BaseActivity implements View.OnClickListener {
    private BroadcastMessenger actionRegister;
    private LoginPresenter ssoPresenter;
    /**
     * Set when a connection-failure or logout broadcast arrives, so a later success broadcast
     * knows a recheck is due.
     */
    private boolean connectFailed = false;

    /**
     * Guards against overlapping SSO checks. It is set when a check starts and cleared only when
     * message 20000019 brings a result.
     */
    private volatile boolean ssoChecking = false;
    /**
     * Counts consecutive state2 SSO results; a second one in a row ends the session.
     */
    private int retryCount = 0;

    private boolean typeCheck;
    private String folderCid;
    ClockTextUpdater topTimeUpdater = null;

    /**
     * 缓存管理
     */
    private CacheManager cacheManager;
    private FiveGridMainFragment fiveGridFragment;
    private final String tag = getClass().getSimpleName();

    /** 上次按下返回键的时间（毫秒） */
    private long lastBackPressTime = 0L;

    /**
     * Returns at once while a check is outstanding. The presenter is created lazily on first use,
     * with a callback bound to this activity's handler.
     */
    private void checkSsoLogin() {
        if (ssoChecking) {
            return;
        } else {
            ssoChecking = true;
        }
        if (ssoPresenter == null) {
            ssoPresenter = new LoginPresenter(new ResultCallback(handler));
        }
        ssoPresenter.checkSso();
    }

    /**
     * 处理返回键事件
     */
    private void handleBackPress() {
        // Uses uptimeMillis, so changes to the wall clock do not affect the two-second window.
        // Example: a press at 10000 shows the tip; a press at 11500 (difference 1500, not above
        // 2000) logs out and exits; a press at 12500 would show the tip again.
        long currentTime = SystemClock.uptimeMillis();
        if ((currentTime - lastBackPressTime) > 2000) {
            lastBackPressTime = currentTime;
            ToastUtil.showToast(this, getString(R.string.double_click_exit_tip));
        } else {
            DiskApplication.getInstance().logout(true, false);
            // Calls the superclass directly because onBackPressed in this class routes back here
            // and would otherwise loop.
            super.onBackPressed();
        }
    }

    /**
     * 注册Action
     */
    private void registerActions() {
        // The null check stops a second registration. Each action is paired with the message code
        // that handleMessage2 switches on.
        if (actionRegister == null) {
            actionRegister = new BroadcastMessenger(this, handler);
            actionRegister.addAction("com.melverel.box.login.function.update", 127)
                    .addAction("com.melverel.box.long.connection.status.success", 4350)
                    .addAction("com.melverel.box.long.connection.status.fail", 4349)
                    .addAction("com.melverel.box.login.loginactive.logout", 4348).register();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to these helpers first, whatever is done with it afterwards.
        KeyHelper.handleKeyEvent(event);
        InternalDebugActivity.checkSecretSequence(this, event);
        // D-pad up is consumed for both press and release, so focus never moves up. Only the press
        // opens personal settings, which stops the screen from opening twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ActivityNavigator.startActivity(this, PersonalSettingActivity.class);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // Re-posts itself after each check, so one message sent in onCreate keeps checks
            // running every 60 seconds.
            case 401002:
                checkSsoLogin();
                handler.sendEmptyMessageDelayed(401002, 60000L);
                return;
            case 127:
                Intent intent = (Intent) msg.obj;
                String channels = intent.getStringExtra("tvchannels");
                if (!TextUtils.isEmpty(channels) && fiveGridFragment != null) {
                    fiveGridFragment.updateChannels(channels);
                }
                // A missing extra defaults to -1 and leaves the setting alone. Any value of 0 or
                // more counts, and only 0 means false.
                int videoProgressBar = intent.getIntExtra("video_progress_bar", -1);
                if (videoProgressBar >= 0) {
                    TvSettingsModel.getInstance().video_progress_bar = (videoProgressBar != 0);
                }
                // Only positive values are applied, so 0 and a missing extra both keep the current
                // mode.
                int videoPlayMode = intent.getIntExtra("video_play_mode", -1);
                if (videoPlayMode > 0) {
                    TvSettingsModel.getInstance().video_play_mode = videoPlayMode;
                }
                return;
            case 4349:
            case 4348:
                connectFailed = true;
                checkSsoLogin();
                return;
            case 4350:
                // Rechecks only after a failure has been seen, then clears the flag so repeated
                // success broadcasts do nothing.
                if (connectFailed) {
                    connectFailed = false;
                    checkSsoLogin();
                }
                return;
            case 20000019:
                CheckSsoModel sso = (CheckSsoModel) msg.obj;
                // Clears the guard first so a new check can start whatever this result is.
                ssoChecking = false;
                if ((sso != null && sso.isState2())) {
                    // The first state2 result sets retryCount to 1 and schedules a recheck in one
                    // second. Any pending minute check is removed, so only one check is queued. A
                    // second state2 result in a row makes it 2 and logs out. Any other result
                    // resets the count.
                    if (++retryCount >= 2) {
                        ActivityStack.logout(this, !LoginPresenter.loginFlag, sso.getErrorMessage());
                        return;
                    }
                    handler.removeMessages(401002);
                    handler.sendEmptyMessageDelayed(401002, 1000);
                } else {
                    retryCount = 0;
                }
                return;
            case 80000002:
                // Thresholds are in bytes: above 104857600 the cache is cleared, above 41943040 a
                // tip is shown, otherwise nothing happens. For example, 52428800 shows the tip,
                // and exactly 104857600 also falls to the tip branch.
                int availCacheSize = msg.arg1;
                if (availCacheSize > 104857600) {
                    // 当缓存空间大于100M时，清除缓存空间
                    cacheManager.clearCache();
                } else if (availCacheSize > 41943040) {
                    // 当缓存空间大于40M时，给出提示
                    ToastUtil.showToast(this, getString(R.string.cache_40m_limit_tip));
                }
                return;
            case 40000106:
                GetFolderIdModel getFolderIdModel = (GetFolderIdModel) msg.obj;
                // A failed reply leaves the previously stored folderCid unchanged.
                if (getFolderIdModel.isState()) {
                    folderCid = getFolderIdModel.getCid();
                }
                return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_setting:
                // 个人中心-设置
                ActivityNavigator.startActivity(this, PersonalSettingActivity.class);
                break;
        }
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_of_five_grid_main_activity);
        typeCheck = getIntent().getBooleanExtra("type_check", false);
        initViews();

        // 开始启动
        DebugLog2.info("====onCreate()..." + savedInstanceState);
        // The fragment is created only on a fresh start. After recreation the fragment manager
        // restores it, so it is looked up by the same tag; adding another would stack two grids.
        if (null == savedInstanceState) {
            fiveGridFragment = new FiveGridMainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fiveGridFragment, "five_grid_mainFragment").commitAllowingStateLoss();
        } else {
            fiveGridFragment = (FiveGridMainFragment) getSupportFragmentManager().findFragmentByTag("five_grid_mainFragment");
            String fragmentTag = fiveGridFragment == null ? "null" : "fiveGridMainFragment";
            DebugLog2.warn(tag, "====onCreate==savedInstanceState resume==" + fragmentTag);
        }

        // The clock helper is created only once. onResume and onPause start and stop it, and
        // onDestroy releases it.
        if (topTimeUpdater == null) {
            topTimeUpdater = new ClockTextUpdater(getTopTimeTv());
        }

        // The startup version check runs only when the launching intent set type_check and the
        // media mode is normal.
        if (typeCheck && MediaUtil.isNormalMode()) {
            UpdateChecker.checkVersion(FiveGridMainActivity.this, UpdateChecker.UpdateMode.APP_STARTUP, null, 0);
        }
        // 每隔1分钟进行一次单点登录验证
        handler.sendEmptyMessageDelayed(401002, 60000L);
        registerActions();
        HistoryPushService.requestNoticeInfo();
        // 显示版本号
        TextView tvVersion = (TextView) findViewById(R.id.app_version);
        if (tvVersion != null) {
            tvVersion.setText("v37.0.7");
            tvVersion.setVisibility(View.VISIBLE);
        }
        // 启动推送服务
        PushManager.getInstance().start();

        // The cache manager exists only when playback is locked; its size reports arrive as
        // message 80000002.
        if (MediaUtil.isPlaybackLocked()) {
            cacheManager = new CacheManager(this, handler);
            cacheManager.start();
        }
    }

    @Override
    protected void onDestroy() {
        DebugLog2.warn(tag, "====onDestroy()...");
        // Each resource is released only if it was created, and the fields are nulled so the
        // releases are not repeated.
        if (actionRegister != null) {
            actionRegister.unregister();
            actionRegister = null;
        }
        if (null != topTimeUpdater) {
            topTimeUpdater.stop();
            topTimeUpdater = null;
        }
        if (ssoPresenter != null) {
            ssoPresenter.release();
        }
        // Closing the home screen also finishes the other tracked activities and stops services.
        ActivityStack.removeActivity(this);
        ActivityStack.finishAllActivities(this);
        ActivityStack.stopServices(this);
        handler.clear();
        PushManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The clock stays allocated while paused so onResume can restart it.
        if (null != topTimeUpdater) {
            topTimeUpdater.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != topTimeUpdater) {
            topTimeUpdater.start();
        }
    }

    private void initViews() {}

    /** Hands the channel settings of a TV-settings broadcast to the grid. */
    public void updateChannels(String jsonData) {
        if (fiveGridFragment != null) {
            fiveGridFragment.updateChannels(jsonData);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * 顶部时间控件
     */
    public TextView getTopTimeTv() {
        return (TextView) findViewById(R.id.top_time_tv);
    }

    /**
     * 重写onBackPressed 处理双击返回键退出
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }
}
