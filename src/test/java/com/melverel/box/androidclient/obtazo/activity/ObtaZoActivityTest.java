package com.melverel.box.androidclient.obtazo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.view.FileTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stub.StubServer;
import stub.TestApp;

/** Family share: the tabs list all, others' and own shares; an own share opens in the folder browser, another's in the share browser. */
@RunWith(RobolectricTestRunner.class)
public class ObtaZoActivityTest {

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Before
    public void setUp() {
        TestApp.server();
        TestApp.login();
    }

    @Test
    public void sharesByTabAndOpening() {
        StubServer server = TestApp.server();
        ObtaZoActivity activity = Robolectric.buildActivity(ObtaZoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> count(list) == 2);

        FileTabView tabs = activity.findViewById(R.id.tab_view);
        tabs.setSelectedTab(2);
        waitFor(() -> "mine".equals(server.last("/usershare/list").param("type")) && count(list) == 1);
        // the own share opens in the folder browser at the shared folder
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiskFileActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("Photos", own.getStringExtra("name"));

        tabs.setSelectedTab(1);
        waitFor(() -> "others".equals(server.last("/usershare/list").param("type")) && count(list) == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareFilesActivity.class.getName(), other.getComponent().getClassName());
        ShareFilesActivity share = Robolectric.buildActivity(ShareFilesActivity.class, other).setup().get();
        RecyclerView files = share.findViewById(R.id.recycler_view);
        waitFor(() -> count(files) == 1);
        assertEquals("s2", server.last("/usershare/filelist").param("share_id"));
    }
}
