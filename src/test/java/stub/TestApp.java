package stub;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.user.Account;

import app.settings.PublicSettings;
import app.util2.CryptoUtils;
import device.AppConfig;

/**
 * Test support: the stub server and a logged-in app.
 */
public final class TestApp {

    private static StubServer server;

    private TestApp() {
    }

    /** Starts the stub server once and points the app at it (AppConfig.useTestServer + box.server). */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("box.server", server.baseUrl());
        AppConfig.useTestServer = true;
        return server;
    }

    /**
     * Makes the app logged in with the stub's account, trusted, as a finished QR login leaves it:
     * the account is current and kept for the next start.
     */
    public static Account login() {
        StubServer s = server();
        String json = StartApi.accountJson(s.data, true);
        try {
            Account account = Account.parse(json);
            DiskApplication.getInstance().setAccount(account);
            PublicSettings.getInstance().setAccount(CryptoUtils.xorString(json, (char) 0x618));
            return account;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
