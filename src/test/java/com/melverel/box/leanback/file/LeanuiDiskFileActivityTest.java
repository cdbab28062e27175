package com.melverel.box.leanback.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.node;
import static stub.TestApp.waitFor;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubData;
import stub.StubServer;
import stub.TestApp;
import ui.popup.FileMenuDialog;

/** The leanback folder browser lists the root; the favourites screen lists the starred files. */
@RunWith(RobolectricTestRunner.class)
public class LeanuiDiskFileActivityTest {

    @Test
    public void rootAndFavourites() {
        StubServer server = TestApp.server();
        TestApp.login();
        LeanuiDiskFileActivity a = Robolectric.buildActivity(LeanuiDiskFileActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        StubData.Node beach = node("Beach.jpg");
        beach.starred = true;
        SharedPreferences options = RuntimeEnvironment.getApplication().getSharedPreferences("unified_file_options", Context.MODE_PRIVATE);
        try {
            // folders on top, the files in ascending order
            options.edit().putBoolean("folder_top_enabled", true).commit();
            FavDirActivity f = Robolectric.buildActivity(FavDirActivity.class).setup().get();
            RecyclerView favs = f.findViewById(R.id.list);
            waitFor(() -> favs.getAdapter() != null && favs.getAdapter().getItemCount() == 3);
            assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/files") && "1".equals(r.param("star"))));

            // MENU, then Sort: the sort dialog starts from the listing's folder-top setting
            f.onMenuClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment menu = (DialogFragment) f.getFragmentManager().findFragmentByTag("FileMenuDialog");
            menu.getDialog().findViewById(FileMenuDialog.FileMenuType.SORT.ordinal()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment sort = (DialogFragment) f.getFragmentManager().findFragmentByTag("FileSortDialog");
            assertTrue(sort.getArguments().getBoolean("is_folder_top"));
        } finally {
            options.edit().clear().commit();
            beach.starred = false;
        }
    }
}
