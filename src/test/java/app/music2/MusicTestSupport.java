package app.music2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.melverel.box.androidclient.music.service.MusicPlayerService;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import music.MusicAlbum;
import music.Song;
import stub.TestApp;

/**
 * Test support for the music screens: the host side of binding MusicPlayerService (Robolectric
 * connects a bind only to a service it is handed) and waiting for the stub server's answers.
 */
public final class MusicTestSupport {

    private MusicTestSupport() {
    }

    /** Creates the service and lets a bind from the app reach it, as the system would. */
    public static MusicPlayerService bindableService() {
        ServiceController<MusicPlayerService> controller = Robolectric.buildService(MusicPlayerService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayerService.class), controller.get().onBind(null));
        return controller.get();
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds (the
     * worker threads talk to the stub meanwhile).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        TestApp.waitFor(what, 20, condition);
    }

    /** The stub's "Music" folder as an album, its songs loaded, as the music pages get it. */
    public static MusicAlbum musicFolder() {
        List<MusicAlbum> albums = new ArrayList<>();
        List<Song> songs = new ArrayList<>();
        AlbumLoader loader = new AlbumLoader(null);
        loader.setAlbumsLoadListener(list -> {
            if (list != null) albums.addAll(list);
        });
        loader.setAlbumSongsLoadListener((album, list) -> songs.addAll(list));
        loader.loadAlbums();
        waitFor("the albums", () -> !albums.isEmpty());
        MusicAlbum music = null;
        for (MusicAlbum a : albums) if (a.getName().equals("Music")) music = a;
        loader.loadAlbumSongs(music);
        waitFor("the songs", () -> songs.size() >= 2);
        return music;
    }

    /** For a music test class: logs in before each test and drops the player facade after it. */
    public static TestRule session() {
        return new ExternalResource() {
            @Override
            protected void before() {
                TestApp.login();
            }

            @Override
            protected void after() {
                release();
            }
        };
    }

    /** Drops the player facade between tests: it is process-wide and holds the last test's service. */
    public static void release() {
        MusicPlayerController.release();
    }
}
