/*
 * Second stage of restoring focus inside a section row: after SectionScrollTask has scrolled the
 * inner list, it focuses the cover at the wanted adapter position, or the first attached child if
 * that cover has no holder yet.
 */
package mywatch.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class SectionFocusTask implements Runnable {
    final SectionScrollTask scrollTask;

    @Override
    public void run() {
        // Null here means the item was still not laid out after the 50 ms wait.
        RecyclerView.ViewHolder viewHolder = scrollTask.holder.itemList.findViewHolderForAdapterPosition(scrollTask.position);

        // 1. 尝试精准聚焦
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.requestFocus();
        } else {
            // 2. Fallback: 聚焦到第一个子项
            if (scrollTask.holder.itemList.getChildCount() > 0) {
                View firstChild = scrollTask.holder.itemList.getChildAt(0);
                if (firstChild != null) {
                    firstChild.requestFocus();
                }
            }
        }
    }

    SectionFocusTask(SectionScrollTask task) {
        this.scrollTask = task;
    }
}
