/*
 * Runs the QR-code login screen. onCreate first requests the user agreement through VipBusiness,
 * and every async result arrives on the one shared handler, told apart by msg.what. Once the
 * stored privacy version is current or the user accepts, loginAllowed is set and restartLogin asks
 * LoginPresenter for a fresh QR code. When QR content exists, it is encoded to a bitmap off the UI
 * thread, and a new QRCodeLoginPoller reports scan progress through qrPollListener. A successful
 * account message either opens the home screen and finishes, or hands off to the untrusted-login
 * screen.
 */
package com.melverel.box.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.bugreport.BugReportActivity;
import com.melverel.box.androidclient.vip.model.VipAgreement;
import com.melverel.box.debug.InternalDebugActivity;
import com.melverel.box.locker.UntrustedLoginActivity;
import com.melverel.box.longconnection.CheckBindModel;
import com.melverel.box.user.Account;
import com.melverel.box.view.dialog.ReadAgreementDialog;

import com.melverel.box.longconnection.TokenInfo;
import callback.ResultCallback;
import app.files2.ActivityStack;
import app.files2.MediaUtil;
import app.files2.ThreadPools;
import dialog.CommonDialog;
import app.event.ToggleEvent;
import app.netstate.NetworkStateReceiver;
import app.input.KeyHelper;
import presenter.LoginPresenter;
import app.util3.QrCodeUtil;
import session.SessionManager;
import app.settings.PublicSettings;
import stats.BehaviorReporter;
import stats.StatConst;
import app.ui.BaseActivity;
import app.update.UpdateChecker;
import app.util2.CryptoUtils;
import app.db.DebugLog;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import vip.VipBusiness;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

public class LoginActivity extends BaseActivity {

    private ImageView qrcodeImage;
    private TextView bindCodeText;
    private LoginPresenter qrLoginApi;
    private Account account;
    /**
     * Replaced by a new instance each time a QR bitmap is shown, and on each resume after the
     * first once login is allowed; the old poller is stopped first.
     */
    private QRCodeLoginPoller qrCodePoller;
    private View loadingLayout;
    private View bootImage;
    private TextView expireText;
    private View bindCodeLayout;
    /**
     * Set only by a successful message 140000001 and shown under the QR code when the bitmap is
     * ready; it stays null until then.
     */
    private String bindCodeValue;
    /**
     * Limits reportAppStartup to a single update check. It is also set when handing off to the
     * untrusted-login screen, and its negation goes to startHomeActivityWithCheck.
     */
    private boolean startupReported;
    private VipBusiness bindCodeChecker;
    /**
     * True while an agreement request is outstanding. It is cleared when message 90000005 arrives,
     * and it stops ToggleEvent from sending a second request.
     */
    private boolean checkingBind;
    /**
     * Becomes true only after the agreement step passes. Until then restartLogin, both click
     * handlers and reportDownloadBehavior do nothing, and ToggleEvent may retry the agreement
     * request.
     */
    private boolean loginAllowed;
    private ReadAgreementDialog agreementDialog;
    
    private View qrcodeFrame;
    /**
     * Kept so that showEnlargedQrCode can return early while it is still showing; repeated clicks
     * then do not stack dialogs.
     */
    private Dialog enlargedDialog;
    private final NetworkStateReceiver networkReceiver = new NetworkStateReceiver();

    @Override
    protected boolean skipLoginCheck() {
        return true;
    }

    private final String TAG = "LoginActivity";

    /**
     * Posted 10000 ms after onCreate to hide the boot image and run the clock check. hideBootImage
     * cancels it if the login flow gets there first.
     */
    private final int MSG_BOOT_CHECK = 0x1103;

    private final int MSG_SHOW_DIALOG = 0x1105;

    /**
     * Armed when the presenter has no QR content yet. If no bitmap arrives within
     * QR_FETCH_TIMEOUT_MS, the network error is shown; onQrBitmapReady removes it.
     */
    private final int MSG_QR_FETCH_TIMEOUT = 0x1106;
    private final int QR_FETCH_TIMEOUT_MS = 35000;
    
    /**
     * False until the first onResume, which follows onCreate directly, so that first resume does
     * not rebuild the poller.
     */
    private boolean resumedOnce = false;
    /**
     * Read in onPause so that leaving by the back key exits the whole app rather than just
     * pausing.
     */
    private boolean backPressed = false;

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down or up, goes through the key helper and the debug sequence check
        // before the MENU test, and it still reaches super so normal navigation keeps working.
        KeyHelper.handleKeyEvent(event);
        InternalDebugActivity.checkSecretSequence(this, event);

        // Only ACTION_DOWN is matched, so one MENU press opens the bug report once and not again
        // on key-up.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            BugReportActivity.startWithLogin(LoginActivity.this, true);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void handleMessage(Message msg) {
        // Presenter results, VipBusiness results and self-posted delays all share this handler, so
        // each case must tolerate arriving after the screen state has moved on.
        switch (msg.what) {
            case MSG_QR_FETCH_TIMEOUT:
                DebugLog.log("LOGINDBG", "A07");
                showNetworkError();
                break;
            case 140000001:
                TokenInfo tokenInfo = (TokenInfo) msg.obj;
                // A null or failed token shows the network toast under key 4369, the same key
                // onQrBitmapReady uses, and puts the QR area into its error state.
                if (tokenInfo != null && tokenInfo.isSuccessful()) {
                    bindCodeValue = tokenInfo.getBindCode();

                } else {
                    ToastUtil.showToastOnce(LoginActivity.this, ResourceUtil.getString(R.string.login_network_issue_need_check), 4369);
                    showNetworkError();
                }
                break;

            case 140000002:
                DebugLog.log("LOGINDBG", "A02");
                CheckBindModel checkBindModel = (CheckBindModel) msg.obj;
                // Only a successful check that reports no binding moves on, running the one-time
                // startup report and rebuilding the QR display; a successful bound result changes
                // nothing here.
                if (checkBindModel.isSuccessful()) {
                    if (!checkBindModel.isBinded()) {
                        reportAppStartup();
                        restartLoginFlow();
                    }
                } else {
                    showNetworkError();
                }
                break;

            case 140000008:
                DebugLog.log("LOGINDBG", "A04");
                // The account is cleared in both the application and this field before the
                // refresh, so later messages do not see the old account.
                DiskApplication.getInstance().setAccount(null);
                account = null;
                // The stored session cookie is cleared directly, since saveSessionCookie skips empty input.
                PublicSettings.getInstance().setAccount("");
                restartLogin(true);
                break;
            case 140000004:
            case 140000006:
            case 140000007:
                account = (Account) msg.obj;
                if (account != null && account.isSuccessful()) {
                    DiskApplication.getInstance().setAccount(account);
                    qrLoginApi.onLoggedIn();
                    // Trusted accounts, or any success through message 140000006, go straight home
                    // and finish; other accounts go to the untrusted-login screen with polling
                    // stopped and the presenter released.
                    if (account.isTrusted() || msg.what == 140000006) {
                        if (140000006 == msg.what) {
                            // Only the 140000006 path persists the session cookie, taken from the
                            // account's user object as a String.
                            saveSessionCookie((String) account.getUserObject());
                        }
                        hideLoading();
                        reportLoginBehavior();
                        // Passes true only when reportAppStartup has not yet run for this screen.
                        ActivityStack.startHomeActivityWithCheck(!startupReported);
                        finish();
                    } else {
                        qrLoginApi.onLoggedIn();
                        if (qrCodePoller != null) {
                            qrCodePoller.stopQuery();
                        }
                        UntrustedLoginActivity.startIfLoggedIn(this, true, true);
                        // Marked here so that later failure paths do not start the startup update
                        // check after the hand-off.
                        startupReported = true;
                        qrLoginApi.release();
                    }
                } else {
                    // On failure the application account is cleared, the one-time startup report
                    // runs, any server error message is toasted under key 1112, and the QR display
                    // is rebuilt.
                    DiskApplication.getInstance().setAccount(null);
                    reportAppStartup();
                    if (account != null && !TextUtils.isEmpty(account.getErrorMessage())) {
                        ToastUtil.showToastOnce(LoginActivity.this, account.getErrorMessage(), 1112);
                    }
                    restartLoginFlow();
                }
                break;
            case 90000005:
                // Cleared before the checks below, so a failed result still lets a network
                // ToggleEvent retry.
                checkingBind = false;
                final VipAgreement data = (VipAgreement) msg.obj;

                if (data == null) {
                    // Both error exits return with loginAllowed still false, leaving the screen in
                    // its error state until a retry succeeds.
                    showErrorAndReset(null);
                    return;
                }

                if (!data.isState()) {
                    showErrorAndReset(data.getMessage());
                    return;
                }

                // For example, a server version of 3 against a stored 2 shows the dialog, while a
                // stored 3 goes straight to login.
                boolean needShowDialog = data.getVersion() > PublicSettings.getInstance().getPrivacyProtocolVersion();

                if (!needShowDialog) {
                    loginAllowed = true;
                    DiskApplication.getInstance().initCrashReport();
                    restartLogin(true);
                    break;
                }
                // Cancelling the boot check keeps the boot image behind the dialog until onConfirm
                // hides it, and skips the delayed clock check.
                handler.removeMessages(MSG_BOOT_CHECK);
                agreementDialog = new ReadAgreementDialog(this,
                        getString(R.string.user_protocol_tips), getString(R.string.user_protocol_tips),
                        getString(R.string.disagree_exit), getString(R.string.agree), 3, true,
                        new ReadAgreementDialog.ReadAgreementCallback() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                finish();
                            }

                            @Override
                            public void onConfirm(Dialog dialog) {
                                // Storing the accepted version means later launches skip the
                                // dialog until the server sends a higher version.
                                PublicSettings.getInstance().setPrivacyProtocolVersion(data.getVersion());
                                bootImage.setVisibility(View.GONE);
                                loginAllowed = true;
                                DiskApplication.getInstance().initCrashReport();
                                restartLogin(true);
                                dialog.dismiss();
                            }

                        });

                // The result can arrive while the activity is closing, so show is skipped then,
                // and any exception it throws is logged instead of crashing.
                if (!isFinishing() && !isDestroyed()) {
                    try {
                        agreementDialog.show();
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to show read agreement dialog", e);
                    }
                }
                break;

            case MSG_BOOT_CHECK:
                DebugLog.log("LOGINDBG", "A05");
                hideBootImage();
                checkDateTime();
                break;
            case MSG_SHOW_DIALOG:
                DebugLog.log("LOGINDBG", "A06");
                // The array is built in onCreate as title, message and button label, in that
                // order. The dialog cannot be cancelled, and its button only closes it.
                String[] args = (String[]) msg.obj;
                new CommonDialog.Builder(LoginActivity.this)
                        .setCancelable(false)
                        .setTitle(args[0])
                        .setMessage(args[1])
                        .setPositiveButton(args[2], null)
                        .create().show();
                break;
        }
    }

    private void saveSessionCookie(String cookie) {
        try {
            PublicSettings settings = PublicSettings.getInstance();
            if (!TextUtils.isEmpty(cookie)) {
                settings.setAccount(CryptoUtils.xorString(cookie, (char) 0x618));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the server's message when there is one, otherwise the generic network toast, then drops
     * the boot image and shows the error text in the QR area.
     */
    private void showErrorAndReset(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(this, message);
        } else {
            ToastUtil.showNetworkError(LoginActivity.this);
        }
        hideBootImage();
        showNetworkError();
    }

    private void initViews() {
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_login_image);
        loadingLayout = findViewById(R.id.loadingLayout);
        // Visible from the start, so isLoading is true and refresh clicks are ignored until the
        // first bitmap or error hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        bindCodeText = (TextView) findViewById(R.id.bind_code);
        bootImage = findViewById(R.id.boot_image);
        expireText = (TextView) findViewById(R.id.qrcode_login_expire_text);
        bindCodeLayout = findViewById(R.id.bind_code_layout);
        
        qrcodeFrame = findViewById(R.id.qrcode_frame);
        // The frame takes focus at once, so key navigation starts on the QR code, and both its
        // click and its focus handling live on the frame.
        qrcodeFrame.setOnClickListener(this::onQrFrameClick);
        qrcodeFrame.setOnFocusChangeListener(this::onQrFocusChanged);
        qrcodeFrame.requestFocus();
        
        View btnRefresh = findViewById(R.id.btn_refresh_main_qrcode);
        // The refresh button may be absent from the layout, hence the null check.
        if (btnRefresh != null) {
            btnRefresh.setOnClickListener(this::onRefreshClick);
        }

        bootImage.setVisibility(View.VISIBLE);
        String version = "37.0.7";
        TextView appVersion = (TextView) findViewById(R.id.app_version);
        appVersion.setText(version);

        TextView newQrCodeLoginTip = (TextView) findViewById(R.id.tv_new_qr_code_login_tip);
        TextView newBindCodeLoginTip = (TextView) findViewById(R.id.tv_new_bind_code_login_tip);
        
        // TV mode picks alternative wording for both login tips.
        if (MediaUtil.isTvMode()) {
            newQrCodeLoginTip.setText(R.string.new_qr_code_login_tip_huan);
            newBindCodeLoginTip.setText(R.string.new_bind_code_login_tip_huan);
        } else {
            newQrCodeLoginTip.setText(R.string.new_qr_code_login_tip);
            newBindCodeLoginTip.setText(R.string.new_bind_code_login_tip);
        }
    }

    private void initData() {
        // no-op
    }

    /**
     * A visible expire or error text turns a click into a refresh, unless a load is already
     * running; otherwise the click opens the full-screen QR code.
     */
    private void onQrFrameClick(View v) {
        if (!loginAllowed) {
            return;
        }
        if (expireText.getVisibility() == View.VISIBLE) {
            if (!isLoading()) {
                restartLogin(true);
            }
        } else {
            showEnlargedQrCode();
        }
    }

    /**
     * Grows the QR image by 1.5% over 200 ms on focus and returns it to normal size on loss.
     */
    private void onQrFocusChanged(View v, boolean hasFocus) {
        if (qrcodeImage != null) {
            if (hasFocus) {
                qrcodeImage.animate()
                    .scaleX(1.015f)
                    .scaleY(1.015f)
                    .setDuration(200)
                    .start();
            } else {
                qrcodeImage.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(200)
                    .start();
            }
        }
    }

    private void onRefreshClick(View v) {
        if (!loginAllowed) {
            return;
        }
        if (!isLoading()) {
            restartLogin(true);
        }
    }

    /**
     * Builds a full-screen dialog and encodes the current QR content at 1080 by 1080 with margin 1
     * on the thread pool. With no content yet, the image is left empty.
     */
    private void showEnlargedQrCode() {
        if (enlargedDialog != null && enlargedDialog.isShowing()) {
            return;
        }
        
        enlargedDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_enlarged_qrcode, null);
        ImageView enlargedQrImage = contentView.findViewById(R.id.iv_enlarged_qrcode);
        TextView tvScanTip = contentView.findViewById(R.id.tv_scan_tip);
        
        String qrToken = qrLoginApi.getQrContent();
        if (!TextUtils.isEmpty(qrToken)) {
            ThreadPools.submit("LoginActivity.showEnlargedQRCode", () -> {
                Bitmap bitmap = QrCodeUtil.encodeQrBitmap(qrToken, 1080, 1080, Color.BLACK, Color.WHITE, 1);
                // setQrBitmap ignores a null bitmap, so a failed encode leaves the dialog's image
                // blank.
                runOnUiThread(() -> setQrBitmap(bitmap, enlargedQrImage));
            });
        }
        
        tvScanTip.setText(getString(R.string.qrcode_scan_instruction));
        
        enlargedDialog.setContentView(contentView);
        enlargedDialog.setCancelable(true);
        enlargedDialog.setCanceledOnTouchOutside(true);
        
        Window window = enlargedDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        // A tap anywhere on the content closes the dialog, and the dismiss listener hands focus
        // back to the frame.
        contentView.setOnClickListener(this::onEnlargedClick);

        enlargedDialog.setOnDismissListener(this::onEnlargedDismiss);
        
        if (!isFinishing() && !isDestroyed()) {
            try {
                enlargedDialog.show();
            } catch (Exception e) {
                Log.w(TAG, "Failed to show enlarged QR code dialog", e);
            }
        }
    }

    private void onEnlargedClick(View v) {
        if (enlargedDialog != null && enlargedDialog.isShowing()) {
            enlargedDialog.dismiss();
        }
    }

    private void onEnlargedDismiss(DialogInterface dialog) {
        if (qrcodeFrame != null) {
            qrcodeFrame.requestFocus();
        }
    }

    private void reportLoginBehavior() {
        HashMap<String, String> values = new HashMap<>();
        // Reads the account from the application, so it must run after setAccount. Each report
        // gets a new random session id, and the launch time is in whole seconds cast to int.
        values.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
        values.put("session_id", UUID.randomUUID().toString());
        values.put("launch_time", String.valueOf((int)(System.currentTimeMillis() / 1000)));
        BehaviorReporter.report(StatConst.Model.MODEL_ACTIVE, StatConst.Behavior.BEHAVIOR_LOGIN, values);
    }

    private void hideLoading() {
        DebugLog.log("LOGINDBG", "B05");
        // The loading layout's visibility doubles as the isLoading state, so these two methods
        // also gate the refresh clicks.
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        DebugLog.log("LOGINDBG", "B01");
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void handlerQRCodeInfo() {
        final String qrToken = qrLoginApi.getQrContent();
        // With no QR content yet, the timeout is armed only if not already pending, so repeated
        // calls do not push the 35 s deadline back.
        if (TextUtils.isEmpty(qrToken)) {
            DebugLog.log("LOGINDBG", "B02");
            if (!handler.hasMessages(MSG_QR_FETCH_TIMEOUT)) {
                handler.sendEmptyMessageDelayed(MSG_QR_FETCH_TIMEOUT, QR_FETCH_TIMEOUT_MS);
            }
            return;
        }
        // The current poller is stopped because onQrBitmapReady creates its replacement.
        qrCodePoller.stopQuery();
        ThreadPools.submit("LoginActivity.refreshQrImage", () -> {
            // Encodes at the on-screen image size with no margin, off the UI thread, then hands
            // the result back to the UI thread.
            final Bitmap qrBitmap = QrCodeUtil.encodeQrBitmap(
                    qrToken, qrcodeImage.getWidth(), qrcodeImage.getHeight(),
                    Color.BLACK, Color.WHITE, 0);
            runOnUiThread(() -> onQrBitmapReady(qrBitmap));
        });
    }

    private static void setQrBitmap(final Bitmap bitmap, ImageView image) {
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * Called within runOnUiThread to update the main QR display: hides the expire/error
     * text, sets the bitmap and the bind-code text and starts a new QRCodeLoginPoller;
     * without a bitmap it shows the network error instead.
     *
     * @param bitmap The pre-generated QR code bitmap, or null if generation failed.
     */
    private void onQrBitmapReady(final Bitmap bitmap) {
        expireText.setVisibility(View.GONE);
        if (bitmap != null) {
            qrcodeImage.setImageBitmap(bitmap);
            bindCodeText.setVisibility(View.VISIBLE);
            bindCodeText.setText(bindCodeValue);
            // Each shown code gets a fresh poller fed with the presenter's QR token, which is read
            // separately from the QR content that was encoded.
            qrCodePoller = new QRCodeLoginPoller(LoginActivity.this, qrPollListener);
            qrCodePoller.updateToken(qrLoginApi.getQrToken());
        } else {
            showQrError(getString(MediaUtil.isTouchFocusEnabled()
                    ? R.string.huawei_new_qr_code_network_err_tip : R.string.new_qr_code_network_err_tip));
            ToastUtil.showToastOnce(LoginActivity.this, ResourceUtil.getString(R.string.login_network_issue_need_check), 4369);
        }
        DebugLog.log("LOGINDBG", "B04");
        // The fetch timeout is cleared on both success and failure, since either outcome ends the
        // wait.
        handler.removeMessages(MSG_QR_FETCH_TIMEOUT);
        hideLoading();
    }

    private void showQrExpired() {
        showQrError(getString(MediaUtil.isTouchFocusEnabled()
                ? R.string.huawei_new_qr_code_expire_tip : R.string.new_qr_code_expire_tip));
    }

    private boolean isLoading() {
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true for the statuses it acts on, by refreshing, logging in or verifying, and false
     * for the rest.
     */
    private QRCodeLoginPoller.ScanCallback qrPollListener = new QRCodeLoginPoller.ScanCallback() {
        @Override
        public boolean onBindRequired(QRCodeInfo qrCodeInfo) {
            // A bind request stops polling and shows the expired text, so the user must click to
            // get a new code.
            if (qrCodePoller != null) {
                qrCodePoller.stopQuery();
            }
            showQrExpired();
            return true;
        }

        @Override
        public boolean onScanStatus(QRCodeInfo qrCodeInfo) {
            String msg = qrCodeInfo.getMessage();
            // Status 1 only toasts; -1 toasts and refreshes; 3 starts QR login; 2 verifies the
            // scan; -2 refreshes. Any other status returns false. Toasts share key 1111, falling
            // back to local strings when the server message is empty.
            switch (qrCodeInfo.getStatus()) {
                case 1:
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.qrcode_scan_tip);
                    }
                    ToastUtil.showToastOnce(LoginActivity.this, msg, 1111);
                    return false;
                case -1:
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.qrcode_timeout_tip);
                    }
                    ToastUtil.showToastOnce(LoginActivity.this, msg, 1111);
                    restartLogin(true);
                    return true;
                case 3:
                    qrLoginApi.loginByQrCode(true);
                    return true;
                case 2:
                    qrLoginApi.verifyScan();
                    return true;
                case -2:
                    restartLogin(true);
                    return true;
            }
            return false;
        }

        @Override
        public boolean onConfirmed(QRCodeInfo qrCodeInfo) {
            return false;
        }
    };

    /**
     * Hiding the loading layout here makes isLoading false, so a following frame click is taken as
     * a refresh.
     */
    private void showQrError(String text) {
        expireText.setText(text);
        expireText.setVisibility(View.VISIBLE);
        expireText.requestFocus();
        hideLoading();
    }

    private void restartLogin(boolean restart) {
        // Does nothing before the agreement step has passed.
        if (!loginAllowed) {
            return;
        }
        if (restart) {
            showLoading();
            // qrCodePoller always exists here, since onCreate creates it before any message can
            // set loginAllowed.
            qrCodePoller.stopQuery();
            qrLoginApi.refreshQrCode();
        }
    }

    private void restartLoginFlow() {
        hideBootImage();
        handlerQRCodeInfo();
    }

    /**
     * Called on every resume but reports nothing until login is allowed.
     */
    private void reportDownloadBehavior() {
        if (!loginAllowed) {
            return;
        }
        HashMap<String, String> values = new HashMap<>();
        BehaviorReporter.report(StatConst.Model.MODEL_CHANNEL, StatConst.Behavior.BEHAVIOR_CHANNEL_DOWNLOAD, values);
    }

    private void hideBootImage() {
        bootImage.setVisibility(View.GONE);
        // Also cancels the pending boot check, so the delayed clock check does not run after the
        // login flow has started.
        handler.removeMessages(MSG_BOOT_CHECK);
    }

    private void reportAppStartup() {
        // The update check is limited to normal mode and to one run per activity instance.
        if (!startupReported) {
            startupReported = true;
            if (MediaUtil.isNormalMode()) {
                UpdateChecker.checkVersion(LoginActivity.this, UpdateChecker.UpdateMode.APP_STARTUP, null, 0);
            }
        }
    }

    public static void start(Context context, String title, String message) {
        Intent intent = new Intent(context, LoginActivity.class);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. Extras are
        // added only when both title and message are non-empty, matching the test in onCreate.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            intent.putExtra("message_title", title);
            intent.putExtra("message_content", message);
        }
        context.startActivity(intent);
    }

    private void showNetworkError() {
        // INVISIBLE rather than GONE keeps the bind-code row's space, so the layout does not
        // shift.
        bindCodeText.setVisibility(View.INVISIBLE);
        showQrError(getString(MediaUtil.isTouchFocusEnabled()
                ? R.string.huawei_new_qr_code_network_err_tip : R.string.new_qr_code_network_err_tip));
    }

    /**
     * 时间检测
     * 
     * @return 是否有效，true为有效，false为无效
     */
    @SuppressLint("WrongConstant")
    private boolean checkDateTime() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // A clock set to an implausibly early year shows a dialog whose button finishes the
        // screen, and the method returns false.
        if (year < 2016) {
            if (!isFinishing() && !isDestroyed()) {
                try {
                    CommonDialog dlg = new CommonDialog.Builder(LoginActivity.this)
                            .setTitle(ResourceUtil.getString(R.string.video_tips))
                            .setMessage(ResourceUtil.getString(R.string.login_time_issue_retry))
                            .setNegativeButton(ResourceUtil.getString(R.string.login_known), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LoginActivity.this.finish();
                                }
                            }).create();
                    dlg.show();
                } catch (Exception e) {
                    Log.w(TAG, "Failed to show datetime check dialog", e);
                }
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2101 clears the pending-unlock flag, goes home and finishes. Result 2000 rebinds
        // the presenter to the handler, exits the app session and requests a new QR code. Any
        // other result only reaches super.
        if (resultCode == 2101 || resultCode == 2000) {
            if (resultCode == 2101) {
                LoginPresenter.unlockPending = false;
                hideLoading();
                ActivityStack.startHomeActivity();
                reportLoginBehavior();
                finish();
            } else if (resultCode == 2000) {
                qrLoginApi.setCallback(new ResultCallback(handler));
                DiskApplication.getInstance().exitApp(false);
                restartLogin(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After removing itself, if any activity remains on the stack, the screen finishes before
        // any setup, leaving its receiver and presenter unset.
        ActivityStack.removeActivity(this);
        if (ActivityStack.getActivityCount() > 0) {
            finish();
            return;
        }
        // The session is reset before any login request starts.
        SessionManager.getInstance().reset();
        Intent intent = getIntent();
        setContentView(R.layout.layout_of_login_activity);
        initViews();

        initData();
        // Starts the 10 s timer that hides the boot image and checks the clock.
        handler.sendEmptyMessageDelayed(MSG_BOOT_CHECK, 10000);

        String title = intent.getStringExtra("message_title");
        String message = intent.getStringExtra("message_content");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            handler.sendMessage(Message.obtain(handler, MSG_SHOW_DIALOG,
                    new String[] { title, message, ResourceUtil.getString(R.string.login_confirm) }));
        }

        // The presenter and VipBusiness each get their own ResultCallback, but both wrap this
        // activity's handler, so all results meet in handleMessage.
        qrLoginApi = new LoginPresenter(new ResultCallback(handler));

        // Created before any token exists, so stopQuery calls in restartLogin and onPause always
        // have an instance.
        qrCodePoller = new QRCodeLoginPoller(this, qrPollListener);

        Log.i("bin", "LoginActivity version=" + android.os.Build.VERSION.SDK_INT);
        EventBus.getDefault().register(this);
        // Network changes come back as ToggleEvent, which retries the agreement request.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        bindCodeChecker = new VipBusiness(new ResultCallback(handler));
        // Without network only a toast is shown; checkingBind stays false, so a later ToggleEvent
        // sends the request.
        if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            bindCodeChecker.getAgreement("2");
            checkingBind = true;
        } else {
            ToastUtil.showNetworkError(LoginActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released and nulled before the handler is cleared.
        if (qrLoginApi != null) {
            qrLoginApi.release();
            qrLoginApi = null;
        }
        if (handler != null) {
            handler.clear();
        }
        EventBus.getDefault().unregister(this);
        // Registered only by an onCreate that went past the re-launch guard.
        if (bindCodeChecker != null) {
            unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }

    public void onEventMainThread(ToggleEvent event) {
        // Retries only when the event flag is set, login is not yet allowed, no request is pending
        // and the agreement dialog is not showing, which avoids duplicate requests or a second
        // dialog.
        if (event.isFlag() && !loginAllowed && !checkingBind && (agreementDialog == null || !agreementDialog.isShowing())) {
            checkingBind = true;
            bindCodeChecker.getAgreement("2");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is not in front, and onResume restarts it.
        if (qrCodePoller != null) {
            qrCodePoller.stopQuery();
        }
        if (backPressed) {
            DiskApplication.getInstance().exitApp(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reportDownloadBehavior();
        // Resumes after the first, once login is allowed, replace the poller stopped in onPause
        // with a new one for the current token; earlier resumes only record that the first resume
        // happened.
        if (loginAllowed && resumedOnce) {
            if (qrCodePoller != null) {
                qrCodePoller.stopQuery();
                qrCodePoller = new QRCodeLoginPoller(this, qrPollListener);
                qrCodePoller.updateToken(qrLoginApi.getQrToken());
            }
        } else {
            resumedOnce = true;
        }
    }
}
