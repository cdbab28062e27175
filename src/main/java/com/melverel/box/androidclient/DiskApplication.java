/*
 * Application singleton, reachable through a static instance, that holds the current account, a
 * per-name cache of SharedPreferencesImpl, a character lookup table and a foreground flag.
 * onCreate first sets the shared HMAC key, publishes the instance and restores the saved account.
 * Only the main process then goes on to install crash handling, thread pools, native encryption,
 * JSON sort deserializers and session management. Setting an account starts crash reporting
 * lazily, once the stored privacy protocol version is not negative. logout can wipe the account
 * and end the process.
 */
package com.melverel.box.androidclient;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.fastjson.parser.ParserConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.melverel.box.androidclient.disk.model.PictureBrowserDataModel;
import com.melverel.box.androidclient.personal.model.UserInfoModel;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.debug.InternalDebugActivity;
import com.melverel.box.diskfile.Attribute;
import com.melverel.box.diskfile.SortEnumDeserializer;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.user.Account;
import com.melverel.encrypt.EncryptNative;

import app.util3.MemoryCache;
import crypto.CryptoConfig;
import app.files2.ActivityStack;
import app.files2.ThreadPools;
import logging.Logger2;
import app.music2.MusicPlayerController;
import prefs.SharedPreferencesImpl;
import session.SessionManager;
import app.settings.PublicSettings;
import app.util2.CryptoUtils;
import app.util2.ProcessNameUtil;
import app.util2.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class DiskApplication extends Application
{
    private Account account;
    private UserCardInfo userCardInfo;
    private SessionManager lifecycleHelper;
    private boolean crashReportInited;
    private boolean inForeground = true;

    private HashMap<String, SharedPreferences> preferencesCache = new HashMap<>();

    private PictureBrowserDataModel pictureBrowserDataModel = null;

    /**
     * Static, so it is created once per process. Every SharedPreferencesImpl made by
     * getPreferences receives it.
     */
    static CryptoConfig.CryptoKeyPair cryptoKey;
    public Map<Character, Character> charMap;
    private static DiskApplication instance;

    /**
     * Returns false when no account is held or the account's isSuccessful() is false. Requires
     * onCreate to have set the instance.
     */
    public static boolean isRequestSuccessful()
    {
        BaseJson baseJson = DiskApplication.instance().getAccount();
        return baseJson != null && baseJson.isSuccessful();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Density is applied to the context before it is attached, so every resource lookup
        // through this application sees it. Logging is installed right after.
        base = ResourceUtil.applyDensityContext(base);
        super.attachBaseContext(base);
        Logger2.install(this);
    }

    /**
     * Both stored strings are XOR-decoded with CryptoUtils.xorString before parsing, and an empty
     * string skips its steps. User info is applied after the account because setUserInfo attaches
     * it to the account just set. Any exception is logged and returns null, but an account set
     * before the failure stays held.
     */
    public Account loadAccount()
    {
        try
        {
            String accountStr = PublicSettings.getInstance().getAccount();
            String userInfoStr = PublicSettings.getInstance().getUserInfo();
            if (!TextUtils.isEmpty(accountStr))
            {
                accountStr = CryptoUtils.xorString(accountStr, '\u0618');
            }
            if (!TextUtils.isEmpty(userInfoStr))
            {
                userInfoStr = CryptoUtils.xorString(userInfoStr, '\u0618');
            }
            if (!TextUtils.isEmpty(accountStr))
            {
                setAccount(Account.parse(accountStr));
            }
            if (!TextUtils.isEmpty(userInfoStr))
            {
                setUserInfo(JsonHelper.parseBaseJson(userInfoStr, UserInfoModel.class));
            }
        }
        catch (Exception ex)
        {
            Log.e("DiskApplication", "buildAccount: FAILED", ex);
            ex.printStackTrace();
            return null;
        }
        return account;
    }

    /**
     * Loads from storage only when no account is held. Still returns null if nothing was stored or
     * loading failed.
     */
    public Account ensureAccount()
    {
        if (account == null)
        {
            loadAccount();
        }
        return account;
    }

    public SharedPreferences getPreferences(String name, int mode)
    {
        // Cached by name alone, so the mode passed on the first call for a name applies to every
        // later call.
        if (preferencesCache.containsKey(name) && preferencesCache.get(name) != null)
        {
            return preferencesCache.get(name);
        }
        SharedPreferencesImpl spi = new SharedPreferencesImpl(this, cryptoKey, name, mode);
        preferencesCache.put(name, spi);
        return spi;
    }

    public String getThumbDomain()
    {
        Account account = getAccount();
        return account != null ? account.getThumbDomain() : "";
    }

    /**
     * Runs its setup at most once, because the flag is set only after setup completes. While the
     * privacy protocol version is negative, each later call, such as the one from setAccount,
     * tries again.
     */
    public synchronized void initCrashReport()
    {
        if (crashReportInited)
        {
            return;
        }
        if (PublicSettings.getInstance().getPrivacyProtocolVersion() < 0)
        {
            return;
        }

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("37.0.7");
        strategy.setAppReportDelay(5000);
        strategy.setBuglyLogUpload(false);
        CrashReport.setIsDevelopmentDevice(this, false);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        crashReportInited = true;
        if (account != null)
        {
            CrashReport.setUserId(account.getUserId());
        }
    }

    /**
     * Fills 124 entries: four adjacent runs of 26 code units mapped to A–Z or a–z, and two
     * adjacent runs of 10 mapped to 0–9. None of the runs overlap. For example, the third unit of
     * the first run maps to 'C', and the fourth unit of the last run maps to '3'.
     */
    public void initCharMap()
    {
        charMap = new HashMap<>();
        int i = 0;
        while (i < 26)
        {
            charMap.put(((char) ('\uDDD4' + i)), (char) ('A' + i));
            charMap.put(((char) ('\uDDEE' + i)), (char) ('a' + i));
            charMap.put(((char) ('\uDE08' + i)), (char) ('A' + i));
            charMap.put(((char) ('\uDE22' + i)), (char) ('a' + i));
            i++;
        }
        int j = 0;
        while (j < 10)
        {
            charMap.put(((char) ('\uDFEC' + j)), (char) ('0' + j));
            charMap.put(((char) ('\uDFF6' + j)), (char) ('0' + j));
            j++;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            // Only built if no earlier instance in this process set it. The same HmacSHA256 key,
            // made from a fixed string's bytes, fills both slots of the pair. It must exist before
            // any getPreferences call.
            if (cryptoKey == null)
            {
                byte[] bf = "YOUR_HMAC_SECRET_KEY_PLACEHOLDER".getBytes();
                SecretKeySpec skey = new SecretKeySpec(bf, "HmacSHA256");
                cryptoKey = new CryptoConfig.CryptoKeyPair(skey, skey);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Published before loadAccount and the process check, so secondary processes also get the
        // instance, the saved account and the character table.
        instance = this;
        loadAccount();

        InternalDebugActivity.noOp();

        initCharMap();

        ActivityStack.initActivities();
        String processName = ProcessNameUtil.getProcessName(this);
        // Any process other than the main one returns here. An empty process name counts as the
        // main process.
        if (!TextUtils.isEmpty(processName) && !getPackageName().equals(processName))
        {
            return;
        }
        CrashUtils.install(instance);
        // Registered after CrashUtils.install, so the handler it saves and chains to is whatever
        // default is in place at that moment.
        new CrashLogHandler(getApplicationContext()).register();
        ThreadPools.createExecutor();
        EncryptNative.init(instance);
        SortEnumDeserializer deserializer = new SortEnumDeserializer();
        ParserConfig.getGlobalInstance().putDeserializer(Attribute.SORT_KEY.class, deserializer);
        ParserConfig.getGlobalInstance().putDeserializer(Attribute.SORT_ORDER.class, deserializer);
        pictureBrowserDataModel = new PictureBrowserDataModel();
        MemoryCache.init();

        lifecycleHelper = SessionManager.create(this);

        // 监听应用程序进入前后台
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver()
        {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onBackground()
            {
                Log.d("AppState", "Application onBackground 应用进入后台");
                inForeground = false;
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onForeground()
            {
                Log.d("AppState", "Application onForeground 应用进入前台");
                inForeground = true;
            }
        });
    }

    @Override
    public void onTerminate()
    {
        lifecycleHelper.release();
        lifecycleHelper = null;

        super.onTerminate();
    }

    public void reset()
    {
    }

    public void exitApp(boolean exit)
    {
        logout(exit, true);
    }

    /**
     * With resetAccount, the held account becomes a new Account with state false, setAccount
     * reports it to crash reporting, and the stored copy is cleared. The music player is released
     * in every case. With exit, the session is released, all tracked activities are finished, and
     * System.exit(0) ends the process, so no code after this call runs.
     */
    public void logout(boolean exit, boolean resetAccount)
    {
        if (resetAccount)
        {
            account = new Account();
            account.setState(false);
            setAccount(account);
            PublicSettings.getInstance().clearAccount();
        }
        MusicPlayerController.release();
        if (exit)
        {
            if (lifecycleHelper != null)
            {
                lifecycleHelper.release();
                lifecycleHelper = null;
            }
            ActivityStack.finishAllActivities(this);
            System.exit(0);
        }
    }

    public void setAccount(Account account)
    {
        // A null argument becomes an empty Account, so after any call to setAccount the field is
        // non-null.
        if (account == null)
        {
            account = new Account();
        }
        this.account = account;
        initCrashReport();
        if (crashReportInited)
        {
            CrashReport.setUserId(account.getUserId());
        }
    }

    public void setUserInfo(UserInfoModel userInfo)
    {
        Account account = getAccount();
        if (account != null)
        {
            account.setUserInfo(userInfo);
        }
    }

    public static DiskApplication instance()
    {
        return instance;
    }

    public static DiskApplication getInstance()
    {
        return instance;
    }

    public Account getAccount()
    {
        return account;
    }

    public PictureBrowserDataModel getPictureBrowserDataModel()
    {
        return pictureBrowserDataModel;
    }

    public Map<Character, Character> getCharMap()
    {
        return charMap;
    }

    public UserCardInfo getUserCardInfo()
    {
        return userCardInfo;
    }

    public void setUserCardInfo(UserCardInfo userCardInfo)
    {
        this.userCardInfo = userCardInfo;
    }

    public boolean isInForeground()
    {
        return inForeground;
    }

    /**
     * True while the video player screen is open.
     */
    public boolean isVideoPlaying()
    {
        // True whenever ActivityStack finds an activity with that fully qualified class name.
        return ActivityStack.findActivityByClassName("com.melverel.box.video.play.VideoPlayActivity") != null;
    }
}
