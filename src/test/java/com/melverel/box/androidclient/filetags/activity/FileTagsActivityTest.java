/*
 * Logs in and opens the file tags screen, then waits for its grid to show the stub account's two
 * tags. It clicks the first tag and checks that the folder browser starts with that tag's id and
 * name as extras.
 */
package com.melverel.box.androidclient.filetags.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.TestApp.started;
import static stub.TestApp.waitFor;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.TestApp;

/** File tags: the grid shows the account's tags; a tag opens the folder browser on its files. */
@RunWith(RobolectricTestRunner.class)
public class FileTagsActivityTest {

    @Test
    public void tagOpensItsFiles() {
        TestApp.login();
        FileTagsActivity activity = Robolectric.buildActivity(FileTagsActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The tags load asynchronously, so the grid's item count is polled.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = started(activity, DiskFileActivity.class);
        // The first tag is passed by id, "1", and its name, "Holiday", comes from the stub data.
        assertEquals("1", intent.getStringExtra("file_label"));
        assertEquals("Holiday", intent.getStringExtra("name"));
    }
}
