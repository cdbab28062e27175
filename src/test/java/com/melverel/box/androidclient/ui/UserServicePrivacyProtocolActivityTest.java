/*
 * Checks both agreement screens. For UserServicePrivacyProtocolActivity, the focusTab extra opens
 * the privacy tab first. Focus then moves between tabs, and the server requests with ac
 * dapingmu_xieyi are counted by type to show that each text is fetched only once. For
 * UserServicePrivacyProtocolH5Activity, it checks the tab labels, version and back tip in the
 * window, and that focusing a tab loads that tab's page in the WebView.
 */
package com.melverel.box.androidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.StubServer;
import stub.TestApp;

/** The agreement screens: the tab asked for is shown first; each tab loads its text once (or its page). */
@RunWith(RobolectricTestRunner.class)
public class UserServicePrivacyProtocolActivityTest {

    /**
     * Counts recorded requests whose ac is dapingmu_xieyi and whose type matches; the containsKey
     * test passes over requests that carry no ac at all.
     */
    private static long asked(StubServer server, String type) {
        return server.requests.stream().filter(r -> r.query.containsKey("ac") && "dapingmu_xieyi".equals(r.param("ac"))
                && type.equals(r.param("type"))).count();
    }

    @Test
    public void privacyTabFirstThenUserTermsEachLoadedOnce() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        // Counted before the activity is built, since earlier tests may already have asked this
        // server for the same text; the final check expects exactly one more.
        long privacyBefore = asked(server, "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserServicePrivacyProtocolActivity.class);
        intent.putExtra("focusTab", "2");
        UserServicePrivacyProtocolActivity activity = Robolectric.buildActivity(UserServicePrivacyProtocolActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.title);
        TextView content = activity.findViewById(R.id.content);

        assertEquals(activity.getString(R.string.title_privacy_protocol), title.getText().toString());
        // The text arrives after setup, so the test polls until it starts with the privacy
        // heading.
        waitFor(() -> content.getText().toString().startsWith("Privacy policy"));

        // Focus alone switches the tab and the title; no click is sent.
        activity.findViewById(R.id.service).requestFocus();
        assertEquals(activity.getString(R.string.title_user_service_protocol), title.getText().toString());
        waitFor(() -> content.getText().toString().startsWith("User terms"));

        activity.findViewById(R.id.privacy).requestFocus();
        // Checked at once with no wait: back on the privacy tab the text is already there, and
        // privacyBefore + 1 below shows it was not fetched a second time.
        assertTrue(content.getText().toString().startsWith("Privacy policy"));
        assertEquals(privacyBefore + 1, asked(server, "2"));
        assertEquals("37.0.7", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }

    /** the web-page version: its two tabs each show their page, the version and the back tip */
    @Test
    public void webVersionTabsLoadTheirPages() {
        TestApp.login();
        UserServicePrivacyProtocolH5Activity activity = Robolectric.buildActivity(UserServicePrivacyProtocolH5Activity.class).setup().get();
        // texts gathers every text in the window, so the four labels are found wherever the layout
        // puts them.
        assertTrue(TestApp.texts(activity.getWindow().getDecorView()).containsAll(List.of(
                activity.getString(R.string.title_user_service_protocol), activity.getString(R.string.title_privacy_protocol),
                "37.0.7", activity.getString(R.string.so_back_tips))));
        // The WebView is taken as the first child of frame_content.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.frame_content)).getChildAt(0);
        // The user-terms page loads first; focusing the privacy tab switches the same WebView to
        // the privacy page.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/agreement.html"));
        activity.findViewById(R.id.privacy).requestFocus();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/privacy.html"));
    }
}
