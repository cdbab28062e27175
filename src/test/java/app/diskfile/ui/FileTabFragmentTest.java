package app.diskfile.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stub.StubData;
import stub.StubServer;
import stub.TestApp;

/** File module page of the leanback homes: the root listing, and the folder that a push names. */
@RunWith(RobolectricTestRunner.class)
public class FileTabFragmentTest {

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(FileTabFragment page) {
        return page.getView().findViewById(R.id.list);
    }

    @Test
    public void rootThenPushedFolder() {
        StubServer server = TestApp.server();
        TestApp.login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FileTabFragment page = new FileTabFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        waitFor(() -> list(page) != null && list(page).getAdapter() != null && list(page).getAdapter().getItemCount() == 5);
        RecyclerView list = list(page);

        StubData.Node music = null;
        for (StubData.Node n : server.data.nodes.values()) if (n.dir && n.name.equals("Music")) music = n;
        int songs = 0;
        for (StubData.Node n : server.data.nodes.values()) if (music.id.equals(n.parentId) && !n.deleted) songs++;
        final int count = songs;
        page.searchFiles(music.id);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        assertEquals(false, page.isListEmpty());
    }
}
