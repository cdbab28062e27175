/*
 * Saves the TV playback options through UserPresenter and checks that the next load returns them.
 * Presenter results arrive on a main-looper handler that stores each obj under its what code.
 * await polls until a code is present and removes it, so a later wait needs a fresh reply. The
 * save is asynchronous, so the test first polls the stub's stored settings before it loads.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.waitFor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melverel.box.androidclient.disk.model.TvSettingsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stub.HomeApi;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class UserPresenterTest {

    /**
     * Keyed by what code, so a second reply with the same code overwrites the first unless await
     * has removed it.
     */
    private final Map<Integer, Object> results = new HashMap<>();
    private StubServer server;
    private UserPresenter presenter;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
        presenter = new UserPresenter(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.put(msg.what, msg.obj);
            }
        });
    }

    private Object await(int what) throws InterruptedException {
        waitFor(() -> results.containsKey(what));
        return results.remove(what);
    }

    @Test
    public void savedVideoOptionComesBackWithTheNextLoad() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("video_play_mode", "2");
        params.put("display_play_time", "0");
        presenter.saveTvSettingsAsync(params);
        // Polls up to 500 times at 10 ms, about five seconds. If the mode never arrives it falls
        // through without failing and leaves the assertions below to catch it.
        for (int i = 0; i < 500 && HomeApi.of(server).settings.getIntValue("video_play_mode") != 2; i++) Thread.sleep(10);

        presenter.loadTvSettings();
        // 60001002 is the what code the loaded settings are posted under.
        TvSettingsModel settings = (TvSettingsModel) await(60001002);
        assertTrue(settings.isState());
        assertEquals(2, settings.video_play_mode);
        // The display_play_time value "0" comes back as videoShowPlayTime false.
        assertFalse(settings.videoShowPlayTime);
        assertTrue(settings.prav_tv_channels_1.music);
    }
}
