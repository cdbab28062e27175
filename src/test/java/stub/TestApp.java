package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.user.Account;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.ui.MessageHost;

import app.settings.PublicSettings;
import app.util2.CryptoUtils;
import device.AppConfig;

/**
 * Test support: the stub server, a logged-in app, waiting for the app's answers, pressing keys,
 * following the screens it starts and reading what it shows.
 */
public final class TestApp {

    private static StubServer server;
    private static DiskApplication application;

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
        if (application != DiskApplication.getInstance()) {
            // a new test: the preference stores kept from an earlier one read and write that test's files, and one
            // that the garbage collector drops mid-test hides what was set through it
            application = DiskApplication.getInstance();
            ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                    app.settings.PreferenceStore.class, "instances")).clear();
        }
        System.setProperty("box.server", server.baseUrl());
        AppConfig.useTestServer = true;
        return server;
    }

    /**
     * Gives the host the H.264 decoder a device has, for the stream host's video: Robolectric's
     * codec, passing each frame through as decoded. Call it before a player is built.
     */
    public static void decoders() {
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stub.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        ShadowMediaCodec.addDecoder("stub.avc.decoder", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    }

    /**
     * Makes the app logged in with the stub's account (starting the stub server first), trusted,
     * as a finished QR login leaves it: the account is current and kept for the next start, and the
     * stub has the box bound to it.
     */
    public static Account login() {
        StubServer s = server();
        StartApi.of(s).boxBound = true;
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

    /** Runs the main looper until done holds; see {@link #waitFor(String, long, BooleanSupplier)}. */
    public static void waitFor(BooleanSupplier done) {
        waitFor("the condition", 0, done);
    }

    /** Runs the main looper, its clock moving on by stepMillis each turn, until done holds. */
    public static void waitFor(long stepMillis, BooleanSupplier done) {
        waitFor("the condition", stepMillis, done);
    }

    /**
     * Runs the main looper until done holds (15 s at most), pausing between turns so that the
     * worker threads and the stub server get on; with stepMillis above 0 the looper's clock moves
     * on by that much each turn (delayed posts and timers come due). Ends with the looper idle.
     */
    public static void waitFor(String what, long stepMillis, BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            if (stepMillis > 0) {
                looper.idleFor(Duration.ofMillis(stepMillis));
            } else {
                looper.idle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        looper.idle();
    }

    /** The next screen that from started, which must be screen. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the next screen that from started, which must be screen, as the system would. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** Items in a list's adapter, 0 while it has none. */
    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Presses and releases a remote key on the activity's focused view, as on a device. */
    public static void key(Activity a, int code) {
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stub's file or folder of that name; fails when there is none. */
    public static StubData.Node node(String name) {
        for (StubData.Node n : server().data.nodes.values()) if (n.name.equals(name)) return n;
        throw new AssertionError("no file " + name);
    }

    /** Shows the page in a plain FragmentActivity, as a home's tab host does, and returns it. */
    public static <F extends Fragment> F show(F page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** Stands for a live screen to a request run without one: each message goes to onMessage. */
    public static MessageHost host(Consumer<Message> onMessage) {
        return new MessageHost() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void handleMessage2(Message msg) {
                onMessage.accept(msg);
            }
        };
    }

    /** The names of a list of RemoteFiles, in their order. */
    public static List<String> fileNames(List<?> files) {
        List<String> out = new ArrayList<>();
        for (Object f : files) out.add(((RemoteFile) f).getFileName());
        return out;
    }

    /** The texts of the visible TextViews under v (v included), depth first. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The first TextView under v (v included) that shows text, depth first; fails when there is none. */
    public static TextView withText(View v, String text) {
        TextView found = findText(v, text);
        if (found == null) throw new AssertionError("no view shows " + text);
        return found;
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
