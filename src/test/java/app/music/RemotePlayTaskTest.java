/*
 * Starts RemotePlayTask on a stub music file and checks the shared MusicPlayerController
 * afterwards. Setup lets the service bind and creates the controller before the task runs. The
 * test waits until the host activity starts something, then expects the music player screen, a
 * playlist built from the file's folder and the opened file as the current song.
 */
package app.music;

import static app.music2.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.node;
import static stub.TestApp.started;

import android.app.Activity;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.music.activity.MusicPlayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.music2.MusicPlayerController;
import app.music2.MusicTestSupport;
import stub.StubData;

/** Opening a music file of the disk plays it with the rest of its folder and opens the player. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayTaskTest {

    /**
     * Logs in before each test and releases the process-wide player after it.
     */
    @Rule
    public final TestRule session = MusicTestSupport.session();

    @Before
    public void setUp() {
        // Without this, the controller's bind would reach no service under Robolectric.
        MusicTestSupport.bindableService();
        MusicPlayerController.getInstance();
    }

    @Test
    public void aMusicFilePlaysInItsFolder() {
        StubData.Node morning = node("Morning.mp3");
        // The task gets a RemoteFile built from the stub node's id, name and pick code.
        RemoteFile file = new RemoteFile();
        file.setFileId(morning.id);
        file.setFileName(morning.name);
        file.setPickCode(morning.pickCode);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // as FileTaskStarter.launch does for a music file the user opens
        new RemotePlayTask(host, file, null).execute();

        waitFor("the player to open", () -> shadowOf(host).peekNextStartedActivity() != null);
        started(host, MusicPlayActivity.class);
        // The playlist takes the folder's id, that is, the file's parent.
        assertEquals(morning.parentId, MusicPlayerController.getInstance().getPlaylist().getId());
        // The whole folder is queued: two songs from the stub's music folder.
        assertEquals(2, MusicPlayerController.getInstance().getSongList().size());
        assertEquals("Morning.mp3", MusicPlayerController.getInstance().getCurrentSong().getFileName());
    }
}
