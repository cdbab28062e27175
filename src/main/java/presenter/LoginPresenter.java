package presenter;

import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.longconnection.CheckBindModel;
import com.melverel.box.longconnection.CheckSsoModel;
import com.melverel.box.longconnection.TokenInfo;
import com.melverel.box.user.Account;

import java.io.IOException;

import callback.ResultCallback;
import app.files2.ThreadPools;
import app.http.HttpClient;
import device.ApiUrls;

/**
 * Login against the passport servers, each request on a worker thread with its result posted to
 * the callback: 140000001 the QR token (TokenInfo), 140000002 the box bind state
 * (CheckBindModel), 140000004 / 140000006 / 140000007 an Account (QR login, scan-confirmed login
 * whose user object is the account text to keep, login check), 140000008 the logout result
 * (Boolean), 20000019 the single-sign-on check (CheckSsoModel).
 */
public class LoginPresenter {

    /** Set while a login is under way: HttpClient then ignores account errors. */
    public static volatile boolean active;
    /** An untrusted account waits on the lock screen to be unlocked from a trusted phone. */
    public static volatile boolean unlockPending;
    /** Set once the user logged out on purpose: the homes then leave without a message. */
    public static volatile boolean loginFlag;

    private volatile ResultCallback callback;
    private volatile TokenInfo token;
    private volatile boolean released;

    public LoginPresenter(ResultCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
        this.released = false;
    }

    /** Stops delivering results; requests under way finish unheard. */
    public void release() {
        released = true;
        active = false;
    }

    private void post(int what, Object result) {
        ResultCallback cb = callback;
        if (!released && cb != null) {
            cb.onResult(what, result);
        }
    }

    /** The text the QR code shows, or null before a token arrived. */
    public String getQrContent() {
        TokenInfo t = token;
        return t != null && t.isValid() ? t.getQrcode() : null;
    }

    public TokenInfo getQrToken() {
        return token;
    }

    /**
     * Fetches a new QR token (140000001), then whether the box is already bound to an account
     * (140000002); a bound box logs in with the token at once.
     */
    public void refreshQrCode() {
        active = true;
        loginFlag = false;
        ThreadPools.submit("LoginPresenter.refreshQrCode", () -> {
            TokenInfo t = null;
            try {
                t = TokenInfo.fromJson(get(ApiUrls.LoginUrls.getTokenUrl()));
                t.setValid(t.isSuccessful() && !TextUtils.isEmpty(t.getUid()));
            } catch (Exception e) {
                t = null;
            }
            token = t != null && t.isValid() ? t : null;
            post(140000001, t);
            if (token == null) {
                return;
            }
            CheckBindModel bind = new CheckBindModel();
            try {
                HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.LoginUrls.getBoxInfoUrl(), null)
                        .addParam("uid", token.getUid()).setAsync();
                bind = JsonHelper.parseBaseJsonWithData(
                        HttpClient.executeForString(builder), CheckBindModel.class, "");
            } catch (Exception e) {
                bind.setExcepton(e);
            }
            post(140000002, bind);
            if (bind.isSuccessful() && bind.isBinded()) {
                login(140000004, true);
            }
        });
    }

    /** The phone confirmed the scan: logs in with the token (140000004), checking trust if asked. */
    public void loginByQrCode(boolean checkTrust) {
        ThreadPools.submit("LoginPresenter.loginByQrCode", () -> login(140000004, checkTrust));
    }

    /** The scan was confirmed on a trusted phone: logs in and keeps the account (140000006). */
    public void verifyScan() {
        ThreadPools.submit("LoginPresenter.verifyScan", () -> login(140000006, false));
    }

    private void login(int what, boolean checkTrust) {
        TokenInfo t = token;
        Account account = new Account();
        try {
            if (t == null) {
                throw new IllegalStateException("no QR token");
            }
            HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.LoginUrls.getQrLoginUrl(), null)
                    .addParam("account", t.getUid()).addParam("sign", t.getSign()).addParam("time", t.getTime())
                    .setUseAccountCookie(false);
            String json = HttpClient.executeSync(builder);
            account = Account.parse(json);
            if (account.isSuccessful()) {
                account.setUserData(json);
                if (checkTrust && !account.isTrusted()) {
                    account = trustStatus(account);
                    unlockPending = !account.isTrusted();
                }
            }
        } catch (Exception e) {
            account.setExcepton(e);
        }
        post(what, account);
    }

    /** Merges the trust state and the trust QR token of the server into account. */
    private static Account trustStatus(Account account) throws Exception {
        DiskApplication.getInstance().setAccount(account);
        Account merged = Account.parseAccount(get(ApiUrls.LoginUrls.getTrustStatusUrl()), account);
        if (merged.isSuccessful()) {
            account.setTrusted(merged.isTrusted());
        }
        return account;
    }

    /** The phone confirmed the login: the result no longer needs the login guard. */
    public void onLoggedIn() {
        active = false;
    }

    /** Asks whether the logged-in account is trusted now (140000007). */
    public void checkLogin(boolean silent) {
        ThreadPools.submit("LoginPresenter.checkLogin", () -> {
            Account account = DiskApplication.getInstance().getAccount();
            Account result = new Account();
            try {
                if (account == null || !account.isSuccessful()) {
                    throw new IllegalStateException("not logged in");
                }
                result = trustStatus(account);
            } catch (Exception e) {
                result.setExcepton(e);
                if (silent) {
                    return;
                }
            }
            post(140000007, result);
        });
    }

    /** Ends the account's session on this box (140000008 with Boolean success). */
    public void logout(String userId) {
        loginFlag = true;
        ThreadPools.submit("LoginPresenter.logout", () -> {
            boolean ok = false;
            try {
                HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.LoginUrls.getBindUrl(), null)
                        .addParam("user_id", userId).addParam("action", "unbind");
                BaseJson result = JsonHelper.parseBaseJson(
                        HttpClient.executeSync(builder), BaseJson.class);
                ok = result != null && result.isSuccessful();
            } catch (Exception e) {
                ok = false;
            }
            post(140000008, ok);
        });
    }

    /** Whether the session was ended elsewhere (20000019; state true = ended). */
    public void checkSso() {
        ThreadPools.submit("LoginPresenter.checkSso", () -> {
            CheckSsoModel model = new CheckSsoModel();
            try {
                model = JsonHelper.parseBaseJson(
                        get(ApiUrls.LoginUrls.getCheckUrl()), CheckSsoModel.class);
            } catch (Exception e) {
                model.setExcepton(e);
                model.setState(false);
            }
            post(20000019, model);
        });
    }

    private static String get(String url) throws Exception {
        String json = HttpClient.executeForString(HttpClient.newRequest(url, null).setAsync());
        if (json == null) {
            throw new IOException("no answer from " + url);
        }
        return json;
    }
}
