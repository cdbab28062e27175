/*
 * Tests LoginActivity's QR login against the shared StubServer and its StartApi. setUp resets the
 * code's scanned and confirmed flags, device trust and box binding. Tests then set flags on
 * server.data to act as the phone, and use waitFor to poll until the activity reacts. The privacy
 * version stored in PublicSettings decides what comes first: with 1 the QR code loads at once,
 * with -1 the agreement dialog comes first.
 */
package com.melverel.box.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.locker.UntrustedLoginActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.files2.ActivityStack;
import app.settings.PublicSettings;
import stub.StartApi;
import stub.SupportApi;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Both objects wrap the one stub server that TestApp hands out, so setting their flags changes
     * the server's answers.
     */
    private StubServer server;
    private StartApi api;

    @Before
    public void setUp() {
        server = TestApp.server();
        api = StartApi.of(server);
        // Each test starts with a code that is not yet scanned, on a trusted device with no bound
        // box.
        server.data.qrScanned = false;
        server.data.qrConfirmed = false;
        api.trusted = true;
        api.boxBound = false;
        // no newer release: the startup update check stays quiet
        SupportApi.releases.clear();
    }

    private LoginActivity start() throws InterruptedException {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * A QR code counts as shown only when the image has a drawable and the loading layer is gone.
     */
    private static boolean qrShown(LoginActivity login) {
        return ((ImageView) login.findViewById(R.id.qrcode_login_image)).getDrawable() != null
                && login.findViewById(R.id.loadingLayout).getVisibility() == View.GONE;
    }

    @Test
    public void scanningTheQrCodeLogsInAndOpensHome() throws Exception {
        PublicSettings.getInstance().setPrivacyProtocolVersion(1);
        LoginActivity login = start();
        waitFor(() -> qrShown(login));
        TextView bindCode = login.findViewById(R.id.bind_code);
        assertEquals(View.VISIBLE, bindCode.getVisibility());
        // The bind code shown beside the QR code is six characters long.
        assertEquals(6, bindCode.getText().length());

        // Setting both flags acts as the phone scanning and confirming. The activity sees this on
        // its next poll and finishes.
        server.data.qrScanned = true;
        server.data.qrConfirmed = true;
        waitFor(login::isFinishing);

        // Home is started on the application, so it is read there and matched against
        // ActivityStack's home class name.
        Intent home = shadowOf(DiskApplication.getInstance()).getNextStartedActivity();
        assertEquals(ActivityStack.getHomeActivityName(), home.getComponent().getClassName());
        assertTrue(DiskApplication.isRequestSuccessful());
        // the account is kept for the next start
        assertNotNull(PublicSettings.getInstance().getAccount());
    }

    @Test
    public void okOnTheExpiredNoteBringsANewCode() throws Exception {
        PublicSettings.getInstance().setPrivacyProtocolVersion(1);
        // a TV remote: out of touch mode the QR frame holds the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // A codeLife of 1 lets the first code reach its expired note. It is set back to 0 before
        // OK, and the finally block restores 0 if an assertion fails.
        api.codeLife = 1;
        try {
            LoginActivity login = start();
            waitFor(() -> qrShown(login));
            TextView bindCode = login.findViewById(R.id.bind_code);
            String firstCode = bindCode.getText().toString();
            waitFor(() -> login.findViewById(R.id.qrcode_login_expire_text).getVisibility() == View.VISIBLE);
            api.codeLife = 0;

            // With focus on the QR frame, OK asks for a new code. The wait ends only when a code
            // different from the first is shown.
            TestApp.key(login, KeyEvent.KEYCODE_DPAD_CENTER);
            waitFor(() -> qrShown(login) && !firstCode.equals(bindCode.getText().toString()));
            assertEquals(View.GONE, login.findViewById(R.id.qrcode_login_expire_text).getVisibility());
        } finally {
            api.codeLife = 0;
        }
    }

    @Test
    public void newAgreementMustBeAcceptedBeforeTheQrCode() throws Exception {
        PublicSettings.getInstance().setPrivacyProtocolVersion(-1);
        LoginActivity login = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog agreement = ShadowDialog.getLatestDialog();
        // While the dialog is open, the loading layer stays up because no QR code has been
        // requested yet.
        assertTrue(login.findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE);

        // confirm stays locked for its countdown
        Button confirm = agreement.findViewById(R.id.btn_confirm);
        // Moving the looper clock 5 s on passes the confirm countdown, so the click is accepted
        // and version 1 is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        confirm.performClick();
        assertEquals(1, PublicSettings.getInstance().getPrivacyProtocolVersion());
        waitFor(() -> qrShown(login));
    }

    @Test
    public void refusingTheAgreementCloses() throws Exception {
        PublicSettings.getInstance().setPrivacyProtocolVersion(-1);
        LoginActivity login = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Cancel closes the login and leaves the stored version at −1, so the agreement is asked
        // again next time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(login.isFinishing());
        assertEquals(-1, PublicSettings.getInstance().getPrivacyProtocolVersion());
    }

    @Test
    public void untrustedDeviceGoesHomeOnceThePhoneTrustsIt() throws Exception {
        PublicSettings.getInstance().setPrivacyProtocolVersion(1);
        // For an untrusted device, the confirmed login starts UntrustedLoginActivity for a result
        // instead of home, and the login stays open.
        api.trusted = false;
        LoginActivity login = start();
        waitFor(() -> qrShown(login));
        server.data.qrConfirmed = true;
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent lock = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(UntrustedLoginActivity.class.getName(), lock.getComponent().getClassName());
        assertFalse(login.isFinishing());

        // The lock screen is built from the exact intent the login sent, so its extras reach it.
        UntrustedLoginActivity locker = Robolectric.buildActivity(UntrustedLoginActivity.class, lock).setup().get();
        api.trust();
        waitFor(locker::isFinishing);
        // 2101 is the result the locker ends with once the phone has trusted the device; the same
        // value is handed back to the login below.
        assertEquals(2101, shadowOf(locker).getResultCode());

        // receiveResult delivers the locker's result to the login, which then finishes and starts
        // home.
        shadowOf(login).receiveResult(lock, 2101, null);
        assertTrue(login.isFinishing());
        Intent home = shadowOf(DiskApplication.getInstance()).getNextStartedActivity();
        assertEquals(ActivityStack.getHomeActivityName(), home.getComponent().getClassName());
    }

    @Test
    public void quittingTheLockScreenLogsOutAndShowsANewQrCode() throws Exception {
        PublicSettings.getInstance().setPrivacyProtocolVersion(1);
        api.trusted = false;
        LoginActivity login = start();
        waitFor(() -> qrShown(login));
        String firstCode = ((TextView) login.findViewById(R.id.bind_code)).getText().toString();
        server.data.qrConfirmed = true;
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent lock = shadowOf(login).getNextStartedActivityForResult().intent;
        // The flag is cleared so the fresh code shown after logout is not confirmed at once.
        server.data.qrConfirmed = false;

        UntrustedLoginActivity locker = Robolectric.buildActivity(UntrustedLoginActivity.class, lock).setup().get();
        // Six seconds of looper time pass before the quit click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        locker.findViewById(R.id.quit_layout).performClick();
        waitFor(locker::isFinishing);
        assertEquals(2000, shadowOf(locker).getResultCode());
        // The stub records ssoEnded when the session is ended.
        assertTrue(StartApi.of(server).ssoEnded);

        shadowOf(login).receiveResult(lock, 2000, null);
        // After result 2000 the login counts as not logged in and shows a QR code different from
        // the first.
        assertFalse(DiskApplication.isRequestSuccessful());
        waitFor(() -> qrShown(login) && !firstCode.equals(((TextView) login.findViewById(R.id.bind_code)).getText().toString()));
        assertFalse(login.isFinishing());
    }
}
