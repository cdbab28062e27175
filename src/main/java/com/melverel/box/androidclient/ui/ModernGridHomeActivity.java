/*
 * Hosts the home grid fragment under a top bar with a clock, an avatar, a VIP upgrade banner and a
 * "now playing" audio bar. Broadcasts, a repeating timer and presenter callbacks all arrive as
 * message codes on the activity's handler, and handleMessage2 dispatches them to run the SSO check
 * loop, apply pushed settings, update VIP UI and react to cache size. The playback listener is
 * attached in onResume and detached in onPause, keeping the audio bar in step with
 * MusicPlayerController. Leaving needs two back presses within two seconds, and onDestroy tears
 * down receivers, the clock and push before closing the tracked activities.
 */
package com.melverel.box.androidclient.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.music.activity.MusicPlayActivity;
import com.melverel.box.androidclient.personal.PersonalSettingActivity;
import com.melverel.box.androidclient.push.HistoryPushService;
import com.melverel.box.androidclient.vip.model.VipAllTypeInfo;
import com.melverel.box.androidclient.vip.model.VipType;
import com.melverel.box.debug.InternalDebugActivity;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.longconnection.CheckSsoModel;

import app.ui.BaseActivity;
import app.files2.ActivityStack;
import app.files2.ClockTextUpdater;
import app.files2.MediaUtil;
import app.files2.ThreadPools;
import app.http.HttpClient;
import app.image.CircleCropTransformation;
import app.input.KeyHelper;
import app.music2.MusicPlayerController;
import app.netstate.BroadcastMessenger;
import app.update.UpdateChecker;
import app.user.UserPresenter;
import app.util2.DebugLog2;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import app.event.ExitEvent;
import app.event.RefreshEvent;

import music.Song;
import music.player.PlaybackObserver;

import cache.CacheManager;

import org.json.JSONObject;

import session.SessionManager;

import permission.EventBusUtils;

import push.core.PushManager;

import presenter.LoginPresenter;

import callback.ResultCallback;

import vip.VipBusiness;

import com.bumptech.glide.Glide;

/**
 * 现代化网格首页 Activity - 使用分离的 ModernGridHomeFragment
 */
public class ModernGridHomeActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private BroadcastMessenger statusReceiver;
    private ClockTextUpdater timeHelper = null;
    /**
     * Taken from the "type_check" extra; gates the startup version check.
     */
    private boolean needCheck;
    /**
     * Set by a logout or failure broadcast so that the next success broadcast triggers exactly one
     * SSO check.
     */
    private boolean connectionFailed = false;
    private LoginPresenter ssoPresenter;
    /**
     * Blocks overlapping SSO checks; it is cleared only in the 20000019 case of handleMessage2.
     */
    private volatile boolean isCheckingSso = false;
    private CacheManager cacheManager;
    /**
     * Counts consecutive state2 SSO results; reaching 2 logs the user out, and any other result
     * resets it to 0.
     */
    private int retryCount = 0;
    private VipBusiness vipNotifier;
    private View vipUpgradeView;
    private UserPresenter userInfoLoader;
    /**
     * Uptime of the last back press that showed the exit toast; compared against a 2000 ms window.
     */
    private long lastBackTime = 0;
    private LinearLayout audioBar;
    private TextView audioTitle;
    private ImageView audioIcon;
    private PlaybackObserver playerListener;
    private ModernGridHomeFragment homeFragment;

    /**
     * Maps each broadcast action to the message code delivered to handler: 127 for settings
     * updates, 4350 for connection success, 4349 for failure and 4348 for logout. The null check
     * keeps a second call from registering twice.
     */
    private void registerStatusReceiver() {
        if (statusReceiver == null) {
            statusReceiver = new BroadcastMessenger(this, handler);
            statusReceiver.addAction("com.melverel.box.login.function.update", 127)
                    .addAction("com.melverel.box.long.connection.status.success", 4350)
                    .addAction("com.melverel.box.long.connection.status.fail", 4349)
                    .addAction("com.melverel.box.login.loginactive.logout", 4348)
                    .register();
        }
    }

    /**
     * Shows the bar only when the current song has a non-empty file name; in any other case it
     * leaves the visibility unchanged rather than hiding it.
     */
    private void refreshAudioBar() {
        if (audioBar == null) {
            return;
        }
        Song song = MusicPlayerController.getInstance().getCurrentSong();
        if (song != null && !TextUtils.isEmpty(song.getFileName())) {
            audioTitle.setText(song.getFileName());
            audioBar.setVisibility(View.VISIBLE);
            if (audioIcon != null && audioIcon.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) audioIcon.getDrawable()).start();
            }
        }
    }

    /**
     * Loads the URL as a circle-cropped image; the same mipmap serves as placeholder and error
     * image, so a failed load still shows a default face.
     */
    private void loadAvatar(String avatarUrl) {
        ImageView avatarView = (ImageView) findViewById(R.id.user_avatar);
        if (avatarView != null) {
            avatarView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(avatarUrl)
                    .transform(new CircleCropTransformation(this))
                    .placeholder(R.mipmap.ic_main_top_setting_man)
                    .error(R.mipmap.ic_main_top_setting_man)
                    .into(avatarView);
        }
    }

    /**
     * Hides the bar only when nothing is playing and there is no current song. A paused song that
     * is still current keeps the bar visible.
     */
    private void syncAudioBar() {
        if (!MusicPlayerController.getInstance().isPlaying() && MusicPlayerController.getInstance().getCurrentSong() == null) {
            hideAudioBar();
        } else {
            refreshAudioBar();
        }
    }

    /**
     * Returns at once while a check is in flight. The presenter is created lazily on the first
     * call and reused, and its callback posts the result to handler.
     */
    private void checkSsoLogin() {
        if (isCheckingSso) {
            return;
        }
        isCheckingSso = true;
        if (ssoPresenter == null) {
            ssoPresenter = new LoginPresenter(new ResultCallback(handler));
        }
        ssoPresenter.checkSso();
    }

    /**
     * Uses uptime, so wall-clock changes cannot affect the window. Example: a press at 10000 ms
     * shows the toast and stores 10000. A press at 11500 (a 1500 ms gap) logs out and exits. A
     * press at 12500 instead (a 2500 ms gap) only shows the toast again and restarts the window.
     */
    private void handleBackPress() {
        long now = SystemClock.uptimeMillis();
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            ToastUtil.showToast(this, getString(R.string.double_click_exit_tip));
        } else {
            DiskApplication.getInstance().logout(true, false);
            super.onBackPressed();
        }
    }

    private void hideAudioBar() {
        if (audioBar != null) {
            audioBar.setVisibility(View.GONE);
            if (audioIcon != null && audioIcon.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) audioIcon.getDrawable()).stop();
            }
        }
    }

    /**
     * Any of the three views may be missing from the layout; listeners are attached only when the
     * bar exists, and the focus handler checks the title separately.
     */
    private void initAudioBar() {
        audioBar = findViewById(R.id.audio_playing_bar);
        audioTitle = findViewById(R.id.audio_playing_title);
        audioIcon = findViewById(R.id.audio_playing_icon);
        if (audioBar != null) {
            audioBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.content.Intent intent = new android.content.Intent(ModernGridHomeActivity.this, MusicPlayActivity.class);
                    // Opens the player screen with update_pos set to false.
                    intent.putExtra("update_pos", false);
                    startActivity(intent);
                }
            });
            audioBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (audioTitle != null) {
                            // Selecting the title lets a marquee-styled TextView scroll while the
                            // bar has focus; the bar itself grows 5% over 200 ms and shrinks back
                            // when focus leaves.
                            audioTitle.setSelected(true);
                        }
                        v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200).start();
                    } else {
                        if (audioTitle != null) {
                            audioTitle.setSelected(false);
                        }
                        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modern_grid_home);
        EventBusUtils.register(this);
        // Must be read before the version check below uses it.
        needCheck = getIntent().getBooleanExtra("type_check", false);

        DebugLog2.warn(TAG, "====onCreate()..." + savedInstanceState);
        // The fragment is created only on a fresh start. On recreation, the fragment manager
        // restores it and it is found by the same tag, so the tag string must match in both
        // places.
        if (savedInstanceState == null) {
            homeFragment = new ModernGridHomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, homeFragment, "modern_grid_home_fragment")
                    .commitAllowingStateLoss();
        } else {
            homeFragment = (ModernGridHomeFragment) getSupportFragmentManager().findFragmentByTag("modern_grid_home_fragment");
        }

        // Only constructed here; it starts ticking in onResume and pauses in onPause.
        if (timeHelper == null) {
            timeHelper = new ClockTextUpdater(getTimeTextView());
        }
        if (needCheck && MediaUtil.isNormalMode()) {
            UpdateChecker.checkVersion(this, UpdateChecker.UpdateMode.APP_STARTUP, null, 0);
        }
        // The first SSO check runs after 60 s, and case 401002 schedules the next one, forming a
        // repeating 60-second loop until onDestroy clears the handler.
        handler.sendEmptyMessageDelayed(401002, 60000L);
        registerStatusReceiver();
        HistoryPushService.requestNoticeInfo();
        initAudioBar();
        initPlayerListener();
        vipUpgradeView = findViewById(R.id.layout_vip_upgrade);
        // The layout must contain this view; a missing one throws here.
        vipUpgradeView.setOnClickListener(this::onVipUpgradeClick);
        vipNotifier = new VipBusiness(new ResultCallback(handler));
        userInfoLoader = new UserPresenter(handler);
        userInfoLoader.loadUserCardInfo();
        LinearLayout avatarContainer = findViewById(R.id.user_avatar_container);
        if (avatarContainer != null) {
            avatarContainer.setOnClickListener(this::onAvatarClick);
            avatarContainer.setOnKeyListener(this::onAvatarKey);
        }
        // Runs on a pool thread and posts the result back to the UI thread.
        fetchUserAvatar();
        ViewGroup topBar = findViewById(R.id.top_bar);
        if (topBar != null) {
            topBar.setFocusable(false);
            // The bar never takes focus itself, so D-pad navigation lands on its children (avatar,
            // audio bar, banner).
            topBar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        PushManager.getInstance().start();
        // The cache manager exists only in this mode, and case 80000002 dereferences it, so that
        // message is expected only when it was started.
        if (MediaUtil.isPlaybackLocked()) {
            cacheManager = new CacheManager(this, handler);
            cacheManager.start();
        }
    }

    /**
     * Stops the receiver and the clock and releases the SSO presenter first. handler.clear() then
     * drops the pending 401002 tick so the SSO loop ends with the activity.
     */
    @Override
    protected void onDestroy() {
        DebugLog2.warn(TAG, "====onDestroy()...");
        if (statusReceiver != null) {
            statusReceiver.unregister();
            statusReceiver = null;
        }
        if (timeHelper != null) {
            timeHelper.stop();
            timeHelper = null;
        }
        if (ssoPresenter != null) {
            ssoPresenter.release();
        }
        EventBusUtils.unregister(this);
        // This activity is removed from ActivityStack before asking it to finish the remaining
        // activities and stop services.
        ActivityStack.removeActivity(this);
        ActivityStack.finishAllActivities(this);
        ActivityStack.stopServices(this);
        handler.clear();
        PushManager.getInstance().stop();
        super.onDestroy();
    }

    /**
     * Starts music playback only when a session exists but reports itself invalid; finishing
     * activities and null events are ignored.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event == null) {
            return;
        }
        if (SessionManager.getSession() != null && !SessionManager.getSession().isValid()) {
            MusicPlayerController.getInstance().start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timeHelper != null) {
            timeHelper.stop();
        }
        if (playerListener != null) {
            // Paired with addListener in onResume so the controller holds the listener only while
            // the activity is in front.
            MusicPlayerController.getInstance().removeListener(playerListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timeHelper != null) {
            timeHelper.start();
        }
        if (userInfoLoader != null) {
            // Reloaded on every resume; because onCreate also loads it, the first launch loads it
            // twice.
            userInfoLoader.loadUserCardInfo();
        }
        if (playerListener != null) {
            MusicPlayerController.getInstance().addListener(playerListener);
            // Catches playback changes that happened while the listener was detached.
            syncAudioBar();
        }
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    public TextView getTimeTextView() {
        return findViewById(R.id.top_time_tv);
    }

    public void setVipUpgradeVisible(boolean visible) {
        if (vipUpgradeView != null) {
            vipUpgradeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setVipUpgradeTip(boolean isVip) {
        if (vipUpgradeView != null) {
            TextView tipText = vipUpgradeView.findViewById(R.id.tv_vip_tip);
            tipText.setText(R.string.upgrade_vip);
        }
    }

    /**
     * An empty or null price hides the label; otherwise the price is formatted into the per-day
     * string.
     */
    public void setVipPrice(String price) {
        if (vipUpgradeView != null) {
            TextView priceText = vipUpgradeView.findViewById(R.id.tv_vip_price);
            if (TextUtils.isEmpty(price)) {
                priceText.setVisibility(View.GONE);
            } else {
                priceText.setText(String.format(ResourceUtil.getString(R.string.vip_pre_day_price), price));
                priceText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key passes through both hooks before normal dispatch, and their results never stop
        // it.
        KeyHelper.handleKeyEvent(event);
        InternalDebugActivity.checkSecretSequence(this, event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // msg.obj is the broadcast Intent; homeFragment must already be set, which onCreate
            // guarantees.
            case 127: {
                Intent intent = (Intent) msg.obj;
                String channels = intent.getStringExtra("tvchannels");
                if (!TextUtils.isEmpty(channels)) {
                    homeFragment.applyChannels(channels);
                }
                // -1 marks the extra as absent. 0 turns the progress bar off and any positive
                // value turns it on, so 2 gives true.
                int videoProgressBar = intent.getIntExtra("video_progress_bar", -1);
                if (videoProgressBar >= 0) {
                    TvSettingsModel.getInstance().video_progress_bar = videoProgressBar != 0;
                }
                int videoPlayMode = intent.getIntExtra("video_play_mode", -1);
                // Only positive modes are applied; 0 and the -1 default leave the current mode
                // alone.
                if (videoPlayMode > 0) {
                    TvSettingsModel.getInstance().video_play_mode = videoPlayMode;
                }
                break;
            }
            // Logout and connection failure both mark the connection failed and check SSO at once.
            case 4348:
            case 4349:
                connectionFailed = true;
                checkSsoLogin();
                break;
            case 4350:
                // A success broadcast triggers a check only after a recorded failure, and clearing
                // the flag keeps repeated successes from checking again.
                if (connectionFailed) {
                    connectionFailed = false;
                    checkSsoLogin();
                }
                break;
            case 401002:
                checkSsoLogin();
                // Reschedules itself, so exactly one periodic tick is pending in normal operation.
                handler.sendEmptyMessageDelayed(401002, 60000L);
                break;
            case 20000019: {
                CheckSsoModel model = (CheckSsoModel) msg.obj;
                isCheckingSso = false;
                // Example: the first state2 result sets retryCount to 1, drops the pending 60 s
                // tick and retries in 1 s; that tick then reschedules the 60 s loop. A second
                // consecutive state2 makes it 2 and logs out. Any other result resets the count.
                if (model != null && model.isState2()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        ActivityStack.logout(this, !LoginPresenter.loginFlag, model.getErrorMessage());
                    } else {
                        handler.removeMessages(401002);
                        handler.sendEmptyMessageDelayed(401002, 1000L);
                    }
                } else {
                    retryCount = 0;
                }
                break;
            }
            case 60001003: {
                UserCardInfo userCardInfo = (UserCardInfo) msg.obj;
                if (userCardInfo != null && userCardInfo.isSuccessful()) {
                    DiskApplication.getInstance().setUserCardInfo(userCardInfo);
                    if (userCardInfo.isVip()) {
                        setVipUpgradeVisible(false);
                        setVipUpgradeTip(true);
                    } else {
                        setVipUpgradeVisible(false);
                        setVipUpgradeTip(false);
                    }
                    // VIP types, and with them the per-day price, are requested only for users who
                    // are not forever, super or special VIP.
                    if (!userCardInfo.isForeverVip() && !userCardInfo.isSuperVip() && !userCardInfo.isSpecialVip() && vipNotifier != null) {
                        vipNotifier.getAllTypes();
                    }
                }
                break;
            }
            case 90000001: {
                VipAllTypeInfo allTypeInfo = (VipAllTypeInfo) msg.obj;
                if (allTypeInfo == null || !allTypeInfo.isState()) {
                    break;
                }
                // The banner price is taken from the yearly VIP type's per-day field; other types
                // are ignored.
                VipType vipType = allTypeInfo.getVipTypeFromId(VipType.VIP_C_YEAR);
                if (vipType != null && !TextUtils.isEmpty(vipType.pay_per_day)) {
                    setVipPrice(vipType.pay_per_day);
                }
                break;
            }
            case 80000002:
                // arg1 is a size in bytes: above 104857600 (100 MiB) the cache is cleared, and
                // above 41943040 (40 MiB) a warning is shown. Example: 60 MiB shows only the
                // toast, and 120 MiB clears the cache without a toast.
                if (msg.arg1 > 104857600) {
                    cacheManager.clearCache();
                } else if (msg.arg1 > 41943040) {
                    ToastUtil.showToast(this, getString(R.string.cache_40m_limit_tip));
                }
                break;
            default:
                break;
        }
    }

    private void initPlayerListener() {
        // Each callback posts its UI work with runOnUiThread because the player may call it off
        // the main thread.
        playerListener = new PlaybackObserver() {
            @Override
            public void onStop() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideAudioBar();
                    }
                });
            }

            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncAudioBar();
                    }
                });
            }

            @Override
            public void onPlayUrlReady(String errorMessage, MediaPlayer player) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncAudioBar();
                    }
                });
            }

            @Override
            public boolean onBeforeStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAudioBar();
                    }
                });
                // Returns false after only queuing a bar refresh.
                return false;
            }
        };
    }

    private void onVipUpgradeClick(View view) {
        VipBuyActivity.start(this);
    }

    public void onEventMainThread(ExitEvent event) {
        if (userInfoLoader != null) {
            userInfoLoader.loadUserCardInfo();
        }
    }

    private void fetchUserAvatar() {
        // The request and JSON parsing run off the UI thread. Only state == 1 with a non-empty
        // data.face.face_m reaches the UI; any other response, or any exception, leaves the avatar
        // as it was and is only logged.
        ThreadPools.submit("LoadUserAvatar", new Runnable() {
            @Override
            public void run() {
                try {
                    String urlString = "https://passportapi.example/app/1.0/wechatmini/1.0/user/base_info";
                    String resp = HttpClient.executeForString(HttpClient.newRequest(urlString, null));
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject json = new JSONObject(resp);
                        if (json.optInt("state") == 1) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                JSONObject face = data.optJSONObject("face");
                                if (face != null) {
                                    String avatarUrl = face.optString("face_m");
                                    if (!TextUtils.isEmpty(avatarUrl)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadAvatar(avatarUrl);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog2.debug(TAG, "Failed to load user avatar: " + e.getMessage());
                }
            }
        });
    }

    private void onAvatarClick(View view) {
        android.content.Intent intent = new android.content.Intent(this, PersonalSettingActivity.class);
        startActivity(intent);
    }

    private boolean onAvatarKey(View view, int keyCode, KeyEvent event) {
        // Only key-down events are handled, so the matching key-up falls through.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // D-pad down jumps focus straight to the fragment's video card; if the fragment or card is
        // missing, the key falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (homeFragment != null && homeFragment.getView() != null) {
                View videoCard = homeFragment.getView().findViewById(R.id.card_video);
                if (videoCard != null) {
                    videoCard.requestFocus();
                    return true;
                }
            }
        }
        // Center and Enter act as a click on the avatar container.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            view.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the double-press exit check instead of closing at once.
        handleBackPress();
    }
}
