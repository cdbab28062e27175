/*
 * Drives the file search screen through its on-screen keyboard. Typed letters go into the search
 * field and start a search request to the stub server. The reply fills the result list and the
 * result count. The MENU key then removes the last letter from the field.
 */
package com.melverel.box.androidclient.disk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.waitFor;
import static stub.TestApp.withText;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.adapter.DiskFileListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import stub.TestApp;

/** File search: keys typed on the on-screen keyboard search the folder; MENU deletes the last one. */
@RunWith(RobolectricTestRunner.class)
public class DiskFileSearchActivityTest {

    @Test
    public void keyboardSearchesAndMenuDeletes() {
        StubServer server = TestApp.server();
        TestApp.login();
        DiskFileSearchActivity activity = Robolectric.buildActivity(DiskFileSearchActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup, so a dialog created at start
        // already exists when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // nothing loads before a key is typed: no loading dialog holds the keyboard
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a showing LoadingDialog fails here; a null result or a dialog of any other type
        // passes.
        assertFalse(loading instanceof app.ui.LoadingDialog && loading.isShowing());
        View keyboard = activity.findViewById(R.id.search_gv);
        withText(keyboard, "T").performClick();
        withText(keyboard, "R").performClick();
        EditText edit = activity.findViewById(R.id.search_edt);
        assertEquals("TR", edit.getText().toString());
        DiskFileListView list = activity.findViewById(R.id.list);
        // The search reply arrives asynchronously, so the adapter is polled until it holds the two
        // files the stub data matches for "TR".
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("TR", server.last("/files/search").param("search_value"));
        waitFor(() -> ((TextView) activity.findViewById(R.id.search_result)).getText().toString().equals("2 files found"));

        // onKeyDown is called directly rather than through dispatch; the assertion after it
        // expects the field to go from "TR" to "T".
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("T", edit.getText().toString());
    }
}
