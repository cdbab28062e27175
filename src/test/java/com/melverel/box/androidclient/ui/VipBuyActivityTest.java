/*
 * Runs the VIP purchase screens against the server and its VipApi shop, with a logged-in non-VIP
 * user and the first-entry value reset before each test. Most tests start a screen through its own
 * start method, then build it from the intent that call launched. They read the shop requests back
 * by their ac parameter through lastShop. Once the shop marks an order paid, the server reports
 * the user as VIP and the buy pager moves from page 0 to page 1. click and cardOf are shared with
 * VipBuyLeChannelFragmentTest.
 */
package com.melverel.box.androidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.texts;
import static stub.TestApp.waitFor;
import static stub.TestApp.withText;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.files2.MediaUtil;
import app.settings.UserSettings;
import device.AppConfig;
import stub.StubServer;
import stub.TestApp;
import stub.VipApi;

/** Buying VIP: QR orders, TV-store orders, gifts, the agreement screen, the upgrade prompt. */
@RunWith(RobolectricTestRunner.class)
public class VipBuyActivityTest {
    private StubServer s;
    private VipApi shop;

    @Before
    public void setUp() {
        s = TestApp.server();
        TestApp.login();
        shop = VipApi.of(s);
        s.data.vip = false;
        // Stored settings outlive a test, so the first-entry value is set back to 0 each time.
        UserSettings.getInstance().setFirstEnterVip(0);
    }

    @After
    public void tearDown() {
        // The vip flag and expiry live on the shared server, so they are put back after each test.
        s.data.vip = false;
        s.data.vipExpire = 0;
    }

    /**
     * Scans from the newest request backwards and returns the latest one with that ac, or null if
     * there is none. It looks at every request the server has recorded, earlier tests' included.
     */
    private StubServer.Request lastShop(String ac) {
        for (int i = s.requests.size() - 1; i >= 0; i--) {
            StubServer.Request r = s.requests.get(i);
            if (ac.equals(r.param("ac"))) return r;
        }
        return null;
    }

    /**
     * Runs the start call, then takes the next activity intent recorded on the application, so the
     * activity is built from exactly what start launched.
     */
    private static Intent started(Runnable start) {
        start.run();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void qrOrderStaysOpenUntilPaidThenShowsTheResult() {
        Intent i = started(() -> VipBuyActivity.start(RuntimeEnvironment.getApplication()));
        VipBuyActivity a = Robolectric.buildActivity(VipBuyActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(200, () -> texts(root).contains("Yearly VIP") && lastShop("status") != null);

        StubServer.Request order = lastShop("dpm_qrcode_pay");
        assertEquals(s.data.userId, order.param("user_id"));
        assertNotNull(lastShop("qrcode"));
        // Page 0 is the QR order page, and it stays in front while the order is unpaid.
        assertEquals(0, a.viewPager.getCurrentItem());
        assertFalse(s.data.vip);

        // Pays every order the shop holds, then waits for the pager to reach page 1, the result
        // page.
        for (VipApi.Order o : shop.orders.values()) shop.pay(o);
        waitFor(200, () -> a.viewPager.getCurrentItem() == 1);
        assertTrue(s.data.vip);
    }

    @Test
    public void tvStoreOrderGoesToTheHuanPayPageWhichAnswersUnpaid() {
        // tvMode is a static flag, so finally resets it whatever the outcome.
        AppConfig.tvMode = true;
        try {
            Intent i = started(() -> VipBuyActivity.start(RuntimeEnvironment.getApplication()));
            VipBuyActivity a = Robolectric.buildActivity(VipBuyActivity.class, i).setup().get();
            View root = a.getWindow().getDecorView();
            waitFor(200, () -> texts(root).contains("Monthly VIP"));
            click(cardOf(root, "Monthly VIP"));
            // A one-element array lets the lambda keep the intent it found, because a lambda
            // cannot assign a local variable.
            Intent[] pay = new Intent[1];
            waitFor(200, () -> (pay[0] = huanPay(a)) != null);
            assertEquals("huantv", lastShop("payspace").param("payment"));

            // HuanPayActivity is built from the intent the buy screen started for a result. It
            // finishes at once, and its result code and intent are handed back to the buy screen
            // with receiveResult, because Robolectric does not deliver activity results by itself.
            HuanPayActivity huan = Robolectric.buildActivity(HuanPayActivity.class, pay[0]).setup().get();
            assertTrue(huan.isFinishing());
            shadowOf(a).receiveResult(pay[0], shadowOf(huan).getResultCode(), shadowOf(huan).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("\u652f\u4ed8\u5931\u8d25", ShadowToast.getTextOfLatestToast());
            // After the unpaid answer the buy screen shows its failure toast, and the user stays
            // non-VIP.
            assertFalse(s.data.vip);
        } finally {
            AppConfig.tvMode = false;
        }
    }

    /** the Mi TV-store build, whose MediaUtil.isPlaybackLocked() is true (this build's is false) */
    @Implements(MediaUtil.class)
    public static class MiStoreBuild {
        /**
         * Robolectric calls this instead of MediaUtil.isPlaybackLocked in tests that list
         * MiStoreBuild in their shadows.
         */
        @Implementation
        protected static boolean isPlaybackLocked() {
            return true;
        }
    }

    @Test
    @Config(shadows = MiStoreBuild.class)
    public void miStoreOrderReachesThePaySdkWhichRefusesAndStaysUnpaid() {
        Intent i = started(() -> VipBuyActivity.start(RuntimeEnvironment.getApplication()));
        Robolectric.buildActivity(VipBuyActivity.class, i).setup();
        // the store's submit answer carries the order info that the pay SDK is handed; the SDK makes no pay code
        waitFor(200, () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Mi TV pay service not available"));
        // The payspace request names the store payment and a paysubmit request was sent, yet the
        // newest order stays unpaid.
        assertEquals("xiaomi", lastShop("payspace").param("payment"));
        assertNotNull(lastShop("paysubmit"));
        assertFalse(shop.lastOrder().paid);
        assertFalse(s.data.vip);
    }

    private static Intent huanPay(VipBuyActivity a) {
        // Drains the buy screen's started-for-result intents until one targets HuanPayActivity.
        // Intents passed over on the way are consumed, and null means none yet, so waitFor calls
        // it again.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(HuanPayActivity.class.getName())) {
                return r.intent;
            }
        }
        return null;
    }

    /** the package card whose name is shown */
    static View cardOf(View v, String name) {
        // Depth-first search: a TextView with exactly this text is the match, and its parents are
        // climbed until a clickable one, the card, is found. The text must therefore sit inside
        // some clickable view.
        if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
            View p = v;
            while (!p.isClickable()) p = (View) p.getParent();
            return p;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cardOf(((ViewGroup) v).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void giftGoesToAnExistingOtherUserOnly() {
        Intent i = started(() -> VipInputActivity.start(RuntimeEnvironment.getApplication(), 0));
        VipInputActivity a = Robolectric.buildActivity(VipInputActivity.class, i).setup().get();
        // The digit pad is taken as the grandparent of the OK button, so press can find its
        // buttons by label.
        ViewGroup pad = (ViewGroup) a.findViewById(R.id.btn_ok).getParent().getParent();
        // Typing 100009 asks the shop about an account it rejects, so a toast shows and the screen
        // stays open.
        for (char c : "100009".toCharArray()) press(pad, String.valueOf(c));
        click(a.findViewById(R.id.btn_ok));
        waitFor(200, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("100009", lastShop("account").param("n"));
        assertFalse(a.isFinishing());

        // One delete and a 2 turn 100009 into 100002, an account the shop accepts, and the screen
        // closes.
        click(a.findViewById(R.id.btn_delete));
        press(pad, "2");
        click(a.findViewById(R.id.btn_ok));
        waitFor(200, a::isFinishing);
        assertEquals("100002", lastShop("account").param("n"));
    }

    /** one press per frame: bound buttons ignore a second click in the same frame (the VIP pages' tests share it) */
    static void click(View v) {
        v.performClick();
        // idle() runs what the click posted before the test goes on or clicks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(ViewGroup pad, String label) {
        click(withText(pad, label));
    }

    @Test
    public void agreementScreenShowsTheTermsOfTheChosenTab() {
        VipAgreementActivity a = Robolectric.buildActivity(VipAgreementActivity.class).setup().get();
        TextView content = a.findViewById(R.id.content);
        waitFor(200, () -> content.getText().toString().startsWith("VIP service terms"));
        // The agreement screen asks for type 1, the VIP terms, first; focusing the privacy tab
        // then loads the privacy text.
        assertEquals("1", lastShop("dapingmu_xieyi").param("type"));
        a.findViewById(R.id.privacy).requestFocus();
        waitFor(200, () -> content.getText().toString().startsWith("Privacy policy"));
    }

    @Test
    public void upgradePromptOpensTheShop() {
        UpgradeVipActivity a = Robolectric.buildActivity(UpgradeVipActivity.class).setup().get();
        // The image click opens the shop and the prompt closes itself.
        a.findViewById(R.id.vip_img).performClick();
        Intent next = TestApp.started(a, VipBuyActivity.class);
        assertTrue(a.isFinishing());
    }
}
