package com.melverel.box.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.waitFor;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.image.CookieGlideUrl;
import stub.StubServer;
import stub.TestApp;

/** Thumbnails load through the app's Glide module: its OkHttp client, with the account's cookie. */
@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1,
            8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 12, 'I', 'D', 'A', 'T', 8, (byte) 0xd7, 99, (byte) 0xf8,
            (byte) 0xcf, (byte) 0xc0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xdd, (byte) 0x8d, (byte) 0xb0, 0, 0, 0, 0, 'I', 'E', 'N', 'D',
            (byte) 0xae, 'B', '`', (byte) 0x82};

    @Test
    public void thumbnailRequestCarriesTheAccountCookie() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        server.route("thumb.example", "/thumb/", r -> new StubServer.Response(200, "image/png", PNG));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        Glide.with(activity).load(new CookieGlideUrl("http://thumb.example/thumb/a1.png"))
                .diskCacheStrategy(DiskCacheStrategy.NONE).override(40, 40).into(view);
        waitFor("Glide to ask the test server", 0, () -> server.last("/thumb/a1.png") != null);
        StubServer.Request request = server.last("/thumb/a1.png");
        assertEquals("thumb.example", request.host);
        assertTrue(request.cookie, request.cookie != null && !request.cookie.isEmpty());
    }
}
