package com.melverel.box.androidclient.disk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.adapter.DiskFileListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stub.StubServer;
import stub.TestApp;

/** File search: keys typed on the on-screen keyboard search the folder; MENU deletes the last one. */
@RunWith(RobolectricTestRunner.class)
public class DiskFileSearchActivityTest {

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View key(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getId() == R.id.key) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View k = key(((ViewGroup) v).getChildAt(i), text);
                if (k != null) return k;
            }
        }
        return null;
    }

    @Test
    public void keyboardSearchesAndMenuDeletes() {
        StubServer server = TestApp.server();
        TestApp.login();
        DiskFileSearchActivity activity = Robolectric.buildActivity(DiskFileSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View keyboard = activity.findViewById(R.id.search_gv);
        key(keyboard, "T").performClick();
        key(keyboard, "R").performClick();
        EditText edit = activity.findViewById(R.id.search_edt);
        assertEquals("TR", edit.getText().toString());
        DiskFileListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("TR", server.last("/files/search").param("search_value"));
        waitFor(() -> ((TextView) activity.findViewById(R.id.search_result)).getText().toString().equals("1 files found"));

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("T", edit.getText().toString());
    }
}
