/*
 * Polls the server for the status of a QR-code login and reacts to each reply until a callback
 * takes over or polling is stopped. updateToken starts a round, and startQuery runs the status
 * request on a pool thread. queryQRCodeInfo then posts the parsed result through messenger, and
 * handleMessage2 passes it to handleQRCodeInfo. That method either hands the result to a
 * ScanCallback or starts the next round. running marks a round in flight and querying prevents
 * overlapping requests; once stopQuery sets stopped, updateToken and handleQRCodeInfo do nothing.
 */
package com.melverel.box.login;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;
import app.ui.WeakHandler;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import com.melverel.box.androidclient.R;

import device.ApiUrls;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import com.melverel.box.longconnection.TokenInfo;

import callback.ResultCallback;

public class QRCodeLoginPoller implements MessageHost {
    private final Context context;
    /**
     * Token for the next round. Every updateToken and startPolling call replaces it, and it is
     * read again when a round ends.
     */
    private TokenInfo token;

    /**
     * True from the start of a round until its reply is handled. It keeps updateToken from
     * starting a second round, and isActive reports it.
     */
    private boolean running;

    /**
     * Set only by stopQuery. After that, updateToken and handleQRCodeInfo return at once, while
     * startPolling and startQuery are not gated by it.
     */
    private boolean stopped = false;

    /**
     * Set under the lock just before the pool task is submitted and cleared in the query's finally
     * block, so a second startQuery returns while a request is in flight.
     */
    private AtomicBoolean querying = new AtomicBoolean(false);
    private Future queryFuture = null;

    private final ScanCallback callback;
    private final WeakHandler handler;

    private ResultCallback messenger;

    public QRCodeLoginPoller(Context context, ScanCallback callback) {
        this.context = context;
        this.callback = callback;
        this.stopped = false;
        handler = new WeakHandler<>(this);
        // Results come back as messages through this handler, so handleQRCodeInfo is reached via
        // handleMessage2 and not directly from the pool task.
        messenger = new ResultCallback(handler);
    }

    /**
     * Returns without a request when scanId is empty. A failed request is only printed.
     */
    private void sendTokenRequest(final TokenInfo token, final String scanId, int timeout) {
        if (!TextUtils.isEmpty(scanId)) {
            // scanId is the version of the parsed QRCodeInfo, combined with the token's uid, sign
            // and time into the delete URL. The reply text is not used.
            String url = ApiUrls.LoginUrls.getQrDeleteUrl(
                token.getUid(), token.getSign(), token.getTime(), scanId);
            HttpClient.RequestBuilder builder = HttpClient.newRequest(url, null)
                .setAsync().setReadTimeout(timeout);
            try {
                HttpClient.executeForString(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs inside the pool task. Any exception is wrapped in a QRCodeInfo so the handler still
     * gets a result. A reply that parses to null posts no message, so nothing is handled for that
     * round.
     */
    private void queryQRCodeInfo(String url, TokenInfo token) {
        QRCodeInfo qrCodeInfo = null;
        try {
            HttpClient.RequestBuilder builder = HttpClient.newRequest(url, null).setAsync();
            String result = HttpClient.executeForString(builder);
            qrCodeInfo = QRCodeInfo.parse(result);
            if (qrCodeInfo != null) {
                sendTokenRequest(token, qrCodeInfo.getVersion(), 10000);
            }
        } catch (Exception e) {
            qrCodeInfo = new QRCodeInfo();
            qrCodeInfo.setExcepton(e);
        } finally {
            // Cleared before the message is posted, so a new round started while handling it can
            // pass startQuery's querying check.
            querying.set(false);
            if (qrCodeInfo != null) {
                // message id of a query result
                messenger.sendMessage(140000005, qrCodeInfo);
            }
        }
    }

    /**
     * Checks each reply in this order: null polls again, verify-required goes to onBindRequired,
     * no-data to onConfirmed, and ok to onScanStatus. A callback returning true ends polling with
     * running left false.
     */
    private void handleQRCodeInfo(final QRCodeInfo info) {
        if (!running || stopped) {
            return;
        }
        // Cleared first so that updateToken can start the next round. Paths that return without
        // calling it leave polling idle.
        running = false;

        if (info == null) {
            updateToken(this.token);
            return;
        }

        String message = info.getMessage();

        if (info.isVerifyRequired()) {
            if (callback.onBindRequired(info)) {
                return;
            }
            // When onBindRequired declines, polling ends for good because stopQuery sets stopped.
            stopQuery();
            return;
        }

        if (info.isNoData()) {
            if (callback.onConfirmed(info)) {
                return;
            }
            updateToken(this.token);
            return;
        }

        if (info.isOk()) {
            if (callback.onScanStatus(info)) {
                return;
            }
            int status = info.getStatus();
            // Status -1 shows the timeout tip and stops polling. Status 1 shows the scan tip and
            // polls again, and 2 or 3 end the round silently. Any other status, or a reply that is
            // not ok, falls through to poll again.
            if (status == -1) {
                if (TextUtils.isEmpty(message)) {
                    message = ResourceUtil.getString(R.string.qrcode_timeout_tip);
                }
                ToastUtil.showToastOnce(context, message, 1111);
                return;
            } else if (status == 1) {
                if (TextUtils.isEmpty(message)) {
                    message = ResourceUtil.getString(R.string.qrcode_scan_tip);
                }
                ToastUtil.showToastOnce(context, message, 1111);
            } else if (status == 2 || status == 3) {
                return;
            }
        }

        updateToken(this.token);
    }

    /**
     * A null token stops polling, and an invalid one is stored but not polled. While a round runs,
     * only the stored token changes, and handleQRCodeInfo uses it when that round ends.
     */
    public void updateToken(TokenInfo token) {
        if (stopped) {
            return;
        }
        stopped = false;
        this.token = token;
        if (token == null) {
            stopQuery();
            return;
        }
        if (running || !token.isValid()) {
            return;
        }
        running = true;
        startPolling(token);
    }

    /**
     * Reads the field once so the pool task keeps the token the URL was built from. It returns
     * without querying while a request is in flight or when the token is missing or invalid.
     */
    public synchronized void startQuery() {
        final TokenInfo token = this.token;

        if (querying.get()) {
            return;
        }
        if (token != null && token.isValid()) {
            final String url = ApiUrls.LoginUrls.getQrStatusUrl(
                token.getUid(), token.getSign(), token.getTime());
            querying.set(true);
            queryFuture = ThreadPools.submit(".startQRQuery", () -> queryQRCodeInfo(url, token));
        }
    }

    /**
     * Skips updateToken's stopped and running checks. Storing a null token here only replaces the
     * field and stops nothing.
     */
    public synchronized void startPolling(TokenInfo token) {
        this.token = token;

        if (token != null) {
            startQuery();
        }
    }

    /**
     * Interrupts the pool task if it is still pending or running. A reply that was already posted
     * is dropped by handleQRCodeInfo because stopped is now set.
     */
    public void stopQuery() {
        running = false;
        stopped = true;
        if (queryFuture != null && !queryFuture.isCancelled() && !queryFuture.isDone()) {
            queryFuture.cancel(true);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // 140000005 is the id that queryQRCodeInfo sends, and other messages are ignored.
        if (msg.what == 140000005) {
            handleQRCodeInfo((QRCodeInfo) msg.obj);
        }
    }

    @Override
    public boolean isActive() {
        return this.running;
    }

    /**
     * Returning true means the callback takes over and polling stops. Returning false lets polling
     * continue, except for onBindRequired, where false stops it.
     */
    public interface ScanCallback {
        boolean onConfirmed(QRCodeInfo info);
        boolean onBindRequired(QRCodeInfo info);
        boolean onScanStatus(QRCodeInfo info);
    }
}
