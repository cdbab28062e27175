/*
 * Holds the user on a screen while the saved account is logged in but not trusted, until a QR-code
 * confirmation arrives or the user quits. Resuming posts a login check to the shared handler. The
 * presenter reports back through that handler with an Account, which either closes the screen with
 * result 2101 when trusted or starts a QR poller on the account's token. Poller statuses, the
 * logout broadcast and the quit and retry buttons all act through the same handler messages and
 * through exitToLogin.
 */
package com.melverel.box.locker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import app.files2.ActivityStack;
import app.files2.MediaUtil;
import app.ui.BaseActivity;
import app.update.UpdateChecker;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.push.HistoryPushService;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.login.QRCodeInfo;
import com.melverel.box.login.QRCodeLoginPoller;
import com.melverel.box.user.Account;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import presenter.LoginPresenter;

import callback.ResultCallback;

import app.netstate.BroadcastMessenger;

import app.util2.ToastUtil;

/**
 * Implementing OnCancelListener lets a cancelled dialog send the task to the background instead of
 * closing this screen.
 */
public class UntrustedLoginActivity extends BaseActivity implements DialogInterface.OnCancelListener{
    /**
     * Turns the logout broadcast into a handler message whose id is loginRequestCode.
     */
    private BroadcastMessenger logoutReceiver;
    @BindView(R.id.root_layout)
    View root_layout;
    @BindView(R.id.quit_layout)
    View quit_layout;
    @BindView(R.id.retry_layout)
    View retry_layout;

    /**
     * There is at most one live poller: loginWithAccount stops the old one before creating a new
     * one.
     */
    private QRCodeLoginPoller qrCodeLoginTask;
    /**
     * Used as the handler message id for the logout broadcast.
     */
    private final int loginRequestCode = 4356;
    private LoginPresenter loginPresenter;
    /**
     * Uptime at creation; logout messages that arrive within 5000 ms of it are ignored.
     */
    private long startTime;
    private boolean fromLogin = false;
    private boolean typeCheck;
    /**
     * Lets only the first resume after arriving from login skip the server check.
     */
    private boolean firstResume = true;
    private int resumeState = 0;
    private long pendingDelay = 0;

    /**
     * Ignores null or unsuccessful accounts, so a failed result never replaces a running poller.
     */
    private void loginWithAccount(Account account){
        if (account != null && account.isSuccessful()) {
            dismissLoading();
            showUserIcon(account);
            if (qrCodeLoginTask != null)
                qrCodeLoginTask.stopQuery();
            qrCodeLoginTask = new QRCodeLoginPoller(this, qrCodeCallback);
            qrCodeLoginTask.updateToken(account.getTokenInfo());
        }
    }

    /**
     * Removing first collapses repeated requests into a single pending check; a delay of 0 runs it
     * on the next handler pass.
     */
    private void scheduleCheck(long delay) {
        handler.removeMessages(scan_continue);
        handler.sendEmptyMessageDelayed(scan_continue, delay);
    }

    /**
     * The context must be an Activity, or the cast throws. Returns false without starting anything
     * when there is no successful account.
     */
    public static boolean startIfLoggedIn(Context context, boolean fromLogin, boolean typeCheck) {
        BaseJson account = DiskApplication.getInstance().getAccount();
        if (account != null && account.isSuccessful()) {
            Intent intent = new Intent();
            intent.setClass(context, UntrustedLoginActivity.class);
            if (fromLogin)
                intent.putExtra("extra_fromlogin", fromLogin);
            intent.putExtra("type_check", typeCheck);
            ((Activity) context).startActivityForResult(intent, 2100);
            return true;
        }
        return false;
    }

    /**
     * A caller that came from login gets result 2000; otherwise the whole app logs out through
     * ActivityStack.
     */
    private void exitToLogin(){
        dismissLoading();
        handler.removeMessages(loading);
        if(fromLogin) {
            setResult(2000);
            finish();
        }else{
            ActivityStack.logout(this, false, null);
        }
    }

    /**
     * Shows the loading dialog after delay ms unless dismissLoading removes the message first.
     * With onResume's 2000, a check answered within two seconds never shows it.
     */
    private void scheduleQuitTimeout(int delay){
        handler.removeMessages(loading);
        handler.sendEmptyMessageDelayed(loading, delay);
    }

    /**
     * Reveals root_layout, which onCreate hid, only once a usable account exists.
     */
    private void showUserIcon(Account account) {
        if (account != null && account.isSuccessful()) {
            if (root_layout.getVisibility() != View.VISIBLE) {
                root_layout.setVisibility(View.VISIBLE);
            }
            Glide.with(this).load(account.getFaceUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView)findViewById(R.id.user_icon));
        }
    }

    @Override
    protected void dismissLoading() {
        // Errors are printed and swallowed so that lifecycle callers keep running.
        try {
            handler.removeMessages(loading);
            super.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case loginRequestCode:// 收到注销广播
            case 140000008:
                handler.removeMessages(loading);
                // Example: a broadcast 3000 ms after creation is dropped, while one at 6000 ms
                // exits. After a quit click startTime is 0, so the check measures from boot.
                if (SystemClock.uptimeMillis() - startTime > 5000) exitToLogin();
                break;
            case 140000004:// 返回账号信息
            case 140000006:
            case 140000007:
                // Every case here expects msg.obj to be a non-null Account.
                Account account = (Account) msg.obj;
                if (account.isSuccessful()) {
                    if (account.isTrusted()) {
                        dismissLoading();
                        setResult(2101);
                        finish();
                    } else {
                        loginWithAccount((Account) msg.obj);
                    }
                } else {
                    exitToLogin();
                }
                break;
            case loading:
                showLoadingDialog();
                break;
            case scan_continue:
                // The retry path and every scheduled check go through this call.
                loginPresenter.checkLogin(false);
                break;
            case update_user_icon:
                showUserIcon(DiskApplication.getInstance().getAccount());
                break;
        }
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the quit and retry views get the shadow; the text view must carry the tag
            // "button_text".
            if (v != null && quit_layout != null && ((v.getId() == quit_layout.getId()) || (v.getId() == retry_layout.getId()))) {
                TextView text = (TextView) v.findViewWithTag("button_text");
                text.setShadowLayer(hasFocus ? getResources().getInteger(R.integer.textview_shadow_radius_big) : 0,
                        0, 0, getResources().getColor(R.color.shadow_setting));
            }
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        // Also drops the pending check, so nothing reopens while the task sits in the background.
        dismissLoading();
        handler.removeMessages(scan_continue);
        moveTaskToBack(true);
    }

    // 退出或重试
    public void onClick(View view) {
        // Any view other than quit_layout is treated as retry.
        if (view.getId() == R.id.quit_layout) {
            startTime = 0;
            Account account = DiskApplication.getInstance().ensureAccount();
            if (account != null) {
                loginPresenter.logout(account.getUserId());
                // Shows loading if the logout result has not arrived within 2000 ms.
                handler.sendEmptyMessageDelayed(loading, 2000);
            }
        } else {
            showLoadingDialog();
            loginPresenter.checkLogin(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_untrusted_login);
        typeCheck = getIntent().getBooleanExtra("type_check", false);
        root_layout.setVisibility(View.INVISIBLE);
        fromLogin = getIntent().getBooleanExtra("extra_fromlogin", false);
        // Without the login extra, the account is re-checked here because the activity may have
        // been started from elsewhere.
        if (!fromLogin){
            BaseJson account = DiskApplication.getInstance().getAccount();
            if (account == null || !account.isSuccessful()){
                finish();
                return;
            }
        }
        if(typeCheck && MediaUtil.isNormalMode()){
            UpdateChecker.checkVersion(this, UpdateChecker.UpdateMode.APP_STARTUP, null, 0);
        }
        startTime = SystemClock.uptimeMillis();
        logoutReceiver = new BroadcastMessenger(this, handler).addAction("com.melverel.box.login.loginactive.logout", loginRequestCode);
        logoutReceiver.register();
        // Paused for this screen's lifetime; onDestroy resumes it.
        HistoryPushService.pauseNoticeFetch();
        MediaUtil.setViewsNotFocusable(quit_layout, retry_layout);
        quit_layout.setOnFocusChangeListener(focusListener);
        retry_layout.setOnFocusChangeListener(focusListener);
        loginPresenter = new LoginPresenter(new ResultCallback(handler));
        quit_layout.requestFocus();
    }

    @Override
    protected void onDestroy() {
        if (qrCodeLoginTask != null)
            qrCodeLoginTask.stopQuery();
        if (handler != null) handler.removeMessages(loading);
        if(logoutReceiver != null) {
            logoutReceiver.unregister();
        }
        HistoryPushService.resumeNoticeFetch();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        dismissLoading();
        resumeState = 100;
        if (qrCodeLoginTask != null)
            qrCodeLoginTask.stopQuery();
        handler.clear();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The first resume from login uses the cached account. Every other resume asks the server,
        // shows loading after 2 s and refreshes the icon after 5 s.
        if(fromLogin && firstResume){
            loginWithAccount(DiskApplication.getInstance().getAccount());
            resumeState = 0;
        } else {
            handler.sendEmptyMessageDelayed(update_user_icon, 5000);
            scheduleQuitTimeout(2000);
            scheduleCheck(0);
        }
        firstResume = false;
        super.onResume();
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }
    /**
     * Backing out only hides the task, so the screen cannot be left without a result.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Handler message ids shared by the scheduling helpers and handleMessage2.
     */
    private static final int loading = 1001;
    private static final int scan_continue = 1002;
    private static final int update_user_icon = 1003;

    private QRCodeLoginPoller.ScanCallback qrCodeCallback = new QRCodeLoginPoller.ScanCallback() {
        @Override
        public boolean onScanStatus(QRCodeInfo info) {
            String message = info.getMessage();
            switch (info.getStatus()) {
                // Status 1 only shows a tip and returns false.
                case 1:
                    if (TextUtils.isEmpty(message))
                        message = getString(R.string.qrcode_scan_tip);
                    ToastUtil.showToastOnce(UntrustedLoginActivity.this, message, 1111);
                    break;
                // Expired code: the immediate re-check returns a fresh account and a new poller.
                case -1:// 二维码超期
                    if (TextUtils.isEmpty(message))
                        message = getString(R.string.qrcode_timeout_tip);
                    ToastUtil.showToastOnce(UntrustedLoginActivity.this, message, 1111);
                    scheduleCheck(0);
                    return true;
                // Confirmed: the caller receives the same 2101 result as a trusted account.
                case 2:
                    setResult(2101);
                    finish();
                    return true;
                case -2:
                    if (TextUtils.isEmpty(message))
                        message = "已取消登录";
                    ToastUtil.showToastOnce(UntrustedLoginActivity.this, message, 1111);
                    exitToLogin();
                    return true;
            }
            return false;
        }

        @Override
        public boolean onConfirmed(QRCodeInfo qrCodeInfo) {
            return false;
        }

        @Override
        public boolean onBindRequired(QRCodeInfo qrCodeInfo) {
            ToastUtil.showMessage(UntrustedLoginActivity.this, "errno：40199002，uid无效");
            scheduleCheck(500);
            return true;
        }
    };
}
