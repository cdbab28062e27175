/*
 * Registers NetworkStateReceiver, switches the shadow's active network and broadcasts the
 * connectivity action, then moves the main looper's clock. The test expects the connectivity state
 * at registration not to be reported. A burst of changes should give a single ToggleEvent carrying
 * the last state, after a delay. Events arrive through the default EventBus, which this test
 * subscribes to and unsubscribes from after each test.
 */
package app.netstate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.event.ToggleEvent;
import de.greenrobot.event.EventBus;

/** Connectivity changes reach the screens as one ToggleEvent per burst, telling whether a network is up. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {
    private final List<Boolean> toggles = new ArrayList<>();

    /**
     * EventBus 2 finds this subscriber method by its name and calls it on the main thread.
     */
    public void onEventMainThread(ToggleEvent event) {
        toggles.add(event.isFlag());
    }

    @After
    public void tearDown() {
        // Unregisters so the process-wide bus does not keep this instance between tests.
        EventBus.getDefault().unregister(this);
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what counts as offline.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each change advances the clock 200 ms, so the burst below spaces its broadcasts 200 ms
        // apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void aBurstOfChangesGivesOneEventWithTheLatestState() {
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();
        // Registered at runtime, so only broadcasts sent after this point reach it.
        app.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        network(true);   // the state at registration: not reported
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, toggles.size());

        network(false);
        network(true);
        network(false);
        // 700 ms after the last broadcast nothing has arrived; by 1300 ms exactly one event has,
        // carrying the final state (false).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, toggles.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(List.of(false), toggles);

        network(true);
        // A single change on its own also produces one event within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(false, true), toggles);
    }
}
