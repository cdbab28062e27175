/*
 * Posted by MyWatchHomeFragment2.focusItem to move focus into one section. If the section's item
 * row is visible, ItemFocusTask is posted on that row 50 ms later; otherwise the section header
 * gets focus.
 */
package app.mywatch;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

class SectionFocusTask implements Runnable {
        final MyWatchHomeFragment2 fragment;
        final int position;
        SectionFocusTask(MyWatchHomeFragment2 f, int pos) { fragment = f; position = pos; }
        @Override public void run() {
            // Does nothing when the section at this position has no view holder, for example when
            // it is not laid out.
            RecyclerView.ViewHolder viewHolder = fragment.sectionsRecyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null && viewHolder.itemView != null) {
                View sectionView = viewHolder.itemView;
                RecyclerView itemRecyclerView = sectionView.findViewById(R.id.rv_section_items);
                boolean isEmpty = (itemRecyclerView == null || itemRecyclerView.getVisibility() != View.VISIBLE);
                if (!isEmpty) {
                    itemRecyclerView.postDelayed(new ItemFocusTask(this, itemRecyclerView, sectionView), 50);
                } else {
                    fragment.focusSectionHeader(sectionView, position);
                }
            }
        }
    }
