/*
 * Second stage of moving focus into a section, posted by SectionFocusTask: it tries the first
 * child currently attached to the item row and, if there is none or it refuses focus, falls back
 * to the section's empty hint or title bar.
 */
package app.mywatch;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemFocusTask implements Runnable {
        final SectionFocusTask sectionTask;
        final RecyclerView list;
        final View itemView;
        ItemFocusTask(SectionFocusTask t, RecyclerView list, View itemView) { this.sectionTask = t; this.list = list; this.itemView = itemView; }
        @Override public void run() {
            boolean focused = false;
            if (list.getChildCount() > 0) {
                View item = list.getChildAt(0);
                if (item != null && item.requestFocus()) {
                    focused = true;
                    Log.d("MyWatchHomeFragment", "Focused on first video in section " + sectionTask.position);
                }
            }
            if (!focused) {
                sectionTask.fragment.focusSectionHeader(itemView, sectionTask.position);
            }
        }
    }
