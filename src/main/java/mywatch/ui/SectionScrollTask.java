/*
 * First stage of restoring focus inside a section row: aligns the wanted cover with the start of
 * the inner list, then posts a SectionFocusTask 50 ms later to focus it.
 */
package mywatch.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

class SectionScrollTask implements Runnable {
    final MyWatchSectionAdapter.SectionViewHolder holder;
    final int position;

    @Override
    public void run() {
        // 先滚动，确保目标 View 已经被创建并绑定
        LinearLayoutManager layoutManager = (LinearLayoutManager) holder.itemList.getLayoutManager();

        // 将目标 Item 滚动到列表起始位置
        if (layoutManager != null) {
            // Offset 0 puts the item flush with the list's leading edge.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }

        // 第二步：延迟尝试获取焦点，给 RecyclerView 滚动一点时间
        holder.itemList.postDelayed(new SectionFocusTask(this), 50);
    }

    SectionScrollTask(MyWatchSectionAdapter.SectionViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }
}
