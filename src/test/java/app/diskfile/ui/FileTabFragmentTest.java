/*
 * Robolectric test of FileTabFragment against the stub server. After login the page is shown and
 * polled until its list's adapter holds five root entries. searchFiles is then pointed at the
 * stub's "Music" folder, and the test waits until the adapter count equals that folder's child
 * count, which is computed from the stub data rather than hard-coded.
 */
package app.diskfile.ui;

import static org.junit.Assert.assertEquals;
import static stub.TestApp.waitFor;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubData;
import stub.StubServer;
import stub.TestApp;

/** File module page of the leanback homes: the root listing, and the folder that a push names. */
@RunWith(RobolectricTestRunner.class)
public class FileTabFragmentTest {

    static RecyclerView list(FileTabFragment page) {
        return page.getView().findViewById(R.id.list);
    }

    @Test
    public void rootThenPushedFolder() {
        StubServer server = TestApp.server();
        TestApp.login();
        FileTabFragment page = TestApp.show(new FileTabFragment());
        waitFor(() -> list(page) != null && list(page).getAdapter() != null && list(page).getAdapter().getItemCount() == 5);
        RecyclerView list = list(page);

        StubData.Node music = null;
        // When several directories are named "Music", the last one the loop visits wins.
        for (StubData.Node n : server.data.nodes.values()) if (n.dir && n.name.equals("Music")) music = n;
        int songs = 0;
        // Only children not flagged deleted are counted, so the expected size follows the stub
        // data as it stands.
        for (StubData.Node n : server.data.nodes.values()) if (music.id.equals(n.parentId) && !n.deleted) songs++;
        // songs changes inside the loop, so a final copy is needed for the lambda.
        final int count = songs;
        page.searchFiles(music.id);
        // Reuses the same RecyclerView; only its adapter's contents are expected to change to the
        // folder's entries.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        assertEquals(false, page.isListEmpty());
    }
}
