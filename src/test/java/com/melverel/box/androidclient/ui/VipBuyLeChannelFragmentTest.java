/*
 * Tests VipBuyLeChannelFragment inside a VipBuyActivity whose pager host() rebuilds, with this
 * fragment on page 0 and VipBuyResultFragment on page 1. The LeLogin and LeLoginAndPay shadows
 * replace the SDK's login, or its login and pay. With no login shadow, the page closes with the
 * account-unavailable toast. first marks where this test's requests begin, so lastShop and count
 * see only requests made since setUp. The tests cover a paid order with result polling, a missing
 * account, and a declined payment.
 */
package com.melverel.box.androidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.started;
import static stub.TestApp.texts;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.listener.LePayListener;
import com.melverel.box.androidclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import app.util2.ClickThrottle;
import stub.StubServer;
import stub.TestApp;
import stub.VipApi;

/** Buying VIP through the LeTV store: SDK login, order, LeTV pay, result polling. */
@RunWith(RobolectricTestRunner.class)
public class VipBuyLeChannelFragmentTest {
    private StubServer s;
    private VipApi shop;
    /** the first request of this test */
    private int first;

    /** a LeTV account is signed in on the TV */
    @Implements(LeIntermodalSdk.class)
    public static class LeLogin {
        @Implementation
        protected static void login(LeLoginCallback callback) {
            // Posting to the main looper makes the success arrive later, as an SDK answer would,
            // rather than inside the login call.
            new Handler(Looper.getMainLooper()).post(() -> callback.onLeLoginSuccess(new UserInfo()));
        }
    }

    /** ... and the user completes the LeTV pay screen, whose notice reaches the shop later */
    @Implements(LeIntermodalSdk.class)
    public static class LeLoginAndPay {
        /**
         * Hold the order number and extra the fragment passed to pay, so the test can find the
         * order in the shop and compare the extra with the request's sign.
         */
        static String orderNo, extra;

        @Implementation
        protected static void login(LeLoginCallback callback) {
            // Reuses LeLogin's login, so both shadows sign in the same way.
            LeLogin.login(callback);
        }

        @Implementation
        protected static void pay(String sku, String productName, String price, String orderNo, String extra,
                                  LePayListener listener) {
            LeLoginAndPay.orderNo = orderNo;
            LeLoginAndPay.extra = extra;
            // The SDK reports success, but the shop itself is not paid here; the test pays the
            // order later through VipApi.
            new Handler(Looper.getMainLooper()).post(listener::onLePaySuccess);
        }
    }

    @Before
    public void setUp() {
        s = TestApp.server();
        TestApp.login();
        shop = VipApi.of(s);
        s.data.vip = false;
        // lastClickTime is static, so without this reset a click made soon after an earlier test's
        // click could be throttled.
        ClickThrottle.lastClickTime = 0;
        // Later requests are found from this index on; anything before belongs to earlier tests.
        first = s.requests.size();
    }

    @After
    public void tearDown() {
        s.data.vip = false;
        s.data.vipExpire = 0;
    }

    /** VipBuyActivity's pager with the LeTV pay page in front of the result page */
    private static VipBuyActivity host() {
        // Only create() runs here. The pager's adapter is replaced before start, so the fragment
        // under test sits on page 0 and the result fragment on page 1.
        ActivityController<VipBuyActivity> c = Robolectric.buildActivity(VipBuyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipBuyActivity.class)).create();
        VipBuyActivity a = c.get();
        a.pagerAdapter = a.new VipBuyPagerAdapter(a.getSupportFragmentManager());
        a.pagerAdapter.addFragment(new VipBuyLeChannelFragment());
        a.pagerAdapter.addFragment(new VipBuyResultFragment());
        a.viewPager.setAdapter(a.pagerAdapter);
        // postCreate with no saved state, then resume and visible, finish the lifecycle that
        // setup() would otherwise run.
        c.start().postCreate(null).resume().visible();
        return a;
    }

    /** the newest request of this test to the shop with this ac */
    private StubServer.Request lastShop(String ac) {
        // Stops at first, so a request from before this test is never returned.
        for (int i = s.requests.size() - 1; i >= first; i--) {
            StubServer.Request r = s.requests.get(i);
            if (ac.equals(r.param("ac"))) return r;
        }
        return null;
    }

    @Test
    @Config(shadows = LeLoginAndPay.class)
    public void ordersPaysInTheLeTvStoreAndShowsTheResultOnceTheShopHasThePayment() {
        VipBuyActivity a = host();
        View root = a.getWindow().getDecorView();
        waitFor(200, () -> texts(root).contains("Monthly VIP"));
        assertTrue(texts(root).contains(s.data.userName));
        assertTrue(texts(root).contains("4K video"));
        // lesdk_config is requested while the page loads.
        assertNotNull(lastShop("lesdk_config"));
        waitFor(200, () -> lastShop("renewal") != null);

        // The agreement button opens VipAgreementActivity from the same host.
        VipBuyActivityTest.click(a.findViewById(R.id.btn_agreement));
        started(a, VipAgreementActivity.class);

        VipBuyActivityTest.click(VipBuyActivityTest.cardOf(root, "Monthly VIP"));
        waitFor(200, () -> lastShop("payresult") != null);
        // The monthly card is package 5, both in the payspace request and in the order the shop
        // records.
        assertEquals("5", lastShop("payspace").param("c"));
        assertEquals("letv", lastShop("paysubmit").param("payment"));
        VipApi.Order order = shop.orders.get(LeLoginAndPay.orderNo);
        assertEquals("5", order.packageId);
        // The extra handed to the SDK's pay call equals the sign parameter of the paysubmit
        // request.
        assertEquals(lastShop("paysubmit").param("sign"), LeLoginAndPay.extra);

        // the SDK said paid, the shop doesn't know yet: the page keeps asking
        int asked = count("payresult");
        // At least one more payresult request than counted shows that the page keeps polling while
        // the shop still says unpaid, and the pager stays on page 0.
        waitFor(200, () -> count("payresult") > asked);
        assertEquals(0, a.viewPager.getCurrentItem());
        assertFalse(s.data.vip);

        // Paying the order on the shop side lets the next poll succeed, and the pager moves to the
        // result page.
        shop.pay(order);
        waitFor(200, () -> a.viewPager.getCurrentItem() == 1);
        assertTrue(s.data.vip);
    }

    @Test
    public void withoutALeTvAccountThePageCloses() {
        VipBuyActivity a = host();
        // Without a login shadow the activity finishes with the account-unavailable toast and
        // never sends buyspace.
        waitFor(200, a::isFinishing);
        assertEquals("LeTV account service not available", ShadowToast.getTextOfLatestToast());
        assertNull(lastShop("buyspace"));
    }

    @Test
    @Config(shadows = LeLogin.class)
    public void aPaymentTheLeTvStoreDeclinesLeavesTheOrderUnpaid() {
        VipBuyActivity a = host();
        View root = a.getWindow().getDecorView();
        waitFor(200, () -> texts(root).contains("Yearly VIP"));
        VipBuyActivityTest.click(VipBuyActivityTest.cardOf(root, "Yearly VIP"));
        waitFor(200, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("LeTV pay service not available", ShadowToast.getTextOfLatestToast());
        // The yearly card is package 1; its order exists but stays unpaid, no polling starts, and
        // the page stays open on page 0.
        assertEquals("1", shop.lastOrder().packageId);
        assertFalse(shop.lastOrder().paid);
        assertNull(lastShop("payresult"));
        assertEquals(0, a.viewPager.getCurrentItem());
        assertFalse(a.isFinishing());
    }

    private int count(String ac) {
        // Counts this test's requests with the given ac, from first up to the newest.
        int n = 0;
        for (int i = first; i < s.requests.size(); i++) if (ac.equals(s.requests.get(i).param("ac"))) n++;
        return n;
    }
}
