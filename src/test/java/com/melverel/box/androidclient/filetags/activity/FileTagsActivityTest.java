package com.melverel.box.androidclient.filetags.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stub.TestApp;

/** File tags: the grid shows the account's tags; a tag opens the folder browser on its files. */
@RunWith(RobolectricTestRunner.class)
public class FileTagsActivityTest {

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tagOpensItsFiles() {
        TestApp.server();
        TestApp.login();
        FileTagsActivity activity = Robolectric.buildActivity(FileTagsActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiskFileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("file_label"));
        assertEquals("Holiday", intent.getStringExtra("name"));
    }
}
