/*
 * Drives LoginPresenter against the server data and the StartApi switches, and the handler stores
 * each result the presenter posts into results, keyed by message code. The tests cover QR login, a
 * bound box, an untrusted device that is trusted later, logout, and a released presenter that
 * posts nothing. setUp sets every switch so that each test starts from the same state.
 */
package presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.waitFor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.longconnection.CheckBindModel;
import com.melverel.box.longconnection.CheckSsoModel;
import com.melverel.box.longconnection.TokenInfo;
import com.melverel.box.user.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import callback.ResultCallback;
import stub.StartApi;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    /**
     * A repeated code overwrites the earlier object until await removes it.
     */
    private final Map<Integer, Object> results = new HashMap<>();
    private StubServer server;
    private StartApi api;
    private LoginPresenter presenter;

    @Before
    public void setUp() {
        server = TestApp.server();
        api = StartApi.of(server);
        server.data.qrScanned = false;
        server.data.qrConfirmed = false;
        api.trusted = true;
        api.ssoEnded = false;
        api.boxBound = false;
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.put(msg.what, msg.obj);
            }
        };
        presenter = new LoginPresenter(new ResultCallback(handler));
    }

    private Object await(int what) throws InterruptedException {
        waitFor("result " + what, 0, () -> results.containsKey(what));
        // The entry is removed so that a later await on the same code waits for a new post.
        return results.remove(what);
    }

    @Test
    public void qrLoginGivesTokenThenKeepsTheConfirmedAccount() throws Exception {
        presenter.refreshQrCode();
        assertTrue(LoginPresenter.active);
        TokenInfo token = (TokenInfo) await(140000001);
        assertTrue(token.isValid());
        assertEquals(token.getQrcode(), presenter.getQrContent());
        assertFalse(((CheckBindModel) await(140000002)).isBinded());
        // the request went to the stub, naming the host it was meant for
        assertTrue(server.last("/token").host.startsWith("qrcodeapi."));

        // Confirmation is turned on only after the first token, so the earlier bind check saw an
        // unconfirmed code.
        server.data.qrConfirmed = true;
        presenter.verifyScan();
        Account account = (Account) await(140000006);
        assertTrue(account.isSuccessful());
        assertEquals(server.data.userId, account.getUserId());
        // The stored user object parses to a trusted account, matching api.trusted set in setUp.
        assertTrue(Account.parse((String) account.getUserObject()).isTrusted());

        // The account is set on the application before checkSso; with ssoEnded false, state2 comes
        // back false.
        DiskApplication.getInstance().setAccount(account);
        presenter.checkSso();
        assertFalse(((CheckSsoModel) await(20000019)).isState2());
    }

    @Test
    public void loginWithoutConfirmationFails() throws Exception {
        presenter.refreshQrCode();
        await(140000001);
        presenter.verifyScan();
        assertFalse(((Account) await(140000006)).isSuccessful());
    }

    @Test
    public void boundBoxLogsInWithoutScan() throws Exception {
        // With the box bound, the bind check reports bound and a successful login result follows
        // without verifyScan.
        api.boxBound = true;
        presenter.refreshQrCode();
        assertTrue(((CheckBindModel) await(140000002)).isBinded());
        assertTrue(((Account) await(140000004)).isSuccessful());
    }

    @Test
    public void untrustedDeviceWaitsForTrust() throws Exception {
        api.trusted = false;
        server.data.qrConfirmed = true;
        presenter.refreshQrCode();
        await(140000001);
        // qrConfirmed was set before the code was fetched, so this login succeeds; with trusted
        // false, the account comes back untrusted and an unlock is pending.
        presenter.loginByQrCode(true);
        Account account = (Account) await(140000004);
        assertTrue(account.isSuccessful());
        assertFalse(account.isTrusted());
        assertTrue(LoginPresenter.unlockPending);
        assertNotNull(account.getTokenInfo());

        api.trust();
        // After api.trust(), checkLogin posts a trusted account under a different code than the
        // first login.
        presenter.checkLogin(false);
        assertTrue(((Account) await(140000007)).isTrusted());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        TestApp.login();
        presenter.logout(server.data.userId);
        assertTrue((Boolean) await(140000008));
        assertTrue(LoginPresenter.loginFlag);
        presenter.checkSso();
        assertTrue(((CheckSsoModel) await(20000019)).isState2());
        // a second logout finds no session
        DiskApplication.getInstance().setAccount(null);
        presenter.logout(server.data.userId);
        assertFalse((Boolean) await(140000008));
    }

    @Test
    public void releasedPresenterStaysSilent() throws Exception {
        presenter.release();
        presenter.checkSso();
        // 300 ms of real time lets a background request finish before the looper runs, so any
        // posted answer would already be in results.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertFalse(LoginPresenter.active);
    }
}
