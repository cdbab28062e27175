/*
 * Builds the vertical list of sections for a D-pad driven screen: each row shows a title bar with
 * a count and a horizontal list of video covers backed by its own MyWatchVideoListAdapter, or an
 * empty-state hint when there are no items. setSections replaces the whole data list, and
 * onBindViewHolder hands each SectionData to SectionViewHolder.bind, which sets visibility,
 * focusability and listeners for that row. Clicks go outward through two listener interfaces, one
 * for the title bar and one for single videos. focusSectionItem brings back a remembered focus in
 * stages: it scrolls the outer list, waits for the row's holder, then restoreFocus either focuses
 * the title bar or posts a SectionScrollTask, which in turn posts a SectionFocusTask for the inner
 * list.
 */
package mywatch.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域内容适配器
 * 每个区域包含：标题栏（标题+查看全部按钮）+ 滑动列表
 */
public class MyWatchSectionAdapter extends RecyclerView.Adapter<MyWatchSectionAdapter.SectionViewHolder> {

    private Context context;
    /**
     * The caller's list reference is stored as is, so every position-based lookup in this adapter
     * reads the list last passed to setSections.
     */
    private List<MyWatchModels.SectionData> sections = new ArrayList<>();
    private SectionItemClickListener itemListener;
    private SectionClickListener sectionListener;
    /**
     * Assigned only in onAttachedToRecyclerView; until the adapter is attached it stays null and
     * focusSectionItem does nothing.
     */
    private RecyclerView recyclerView; // 关联的 RecyclerView，用于精确控制滚动和焦点恢复

    public MyWatchSectionAdapter(Context context) {
        this.context = context;
    }

    public void setSections(List<MyWatchModels.SectionData> sections) {
        // There is no per-row diff: any new list rebinds every row.
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so focusSectionItem can scroll the outer list and find holders by adapter position.
        this.recyclerView = recyclerView;
    }

    /**
     * 获取指定位置的 SectionData
     */
    public MyWatchModels.SectionData getSection(int position) {
        // Out-of-range positions, including -1 (RecyclerView.NO_POSITION), give null instead of
        // throwing.
        if (position >= 0 && position < sections.size()) {
            return sections.get(position);
        }
        return null;
    }

    /**
     * focusSectionItem: 精准聚焦到指定区域的指定列表项
     * 1. 先滚动到目标板块
     * 2. 延迟后查找 ViewHolder 并恢复焦点
     * 3. 未找到时再重试一次，防止 View 还没 Layout 好导致查找失败
     */
    public void focusSectionItem(String sectionType, int itemPosition) {
        // 1. 遍历找到对应类型的 Section 在列表中的 index
        int targetIndex = -1;
        // The linear scan stops at the first section whose type matches, so if two sections share
        // a type the later one is never targeted; getType() must not return null, since equals is
        // called on it.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getType().equals(sectionType)) {
                targetIndex = i;
                break;
            }
        }

        // With no matching section or no attached RecyclerView, nothing is posted and focus stays
        // where it is.
        if (targetIndex >= 0 && recyclerView != null) {
            final int position = targetIndex;
            // Posting defers the scroll to a later message on the UI thread, after any layout
            // already requested, for example by setSections.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // 2. 滚动到目标板块，确保 ViewHolder 存在
                    recyclerView.scrollToPosition(position);

                    // 3. 延迟一小段时间，等待 ViewHolder 在屏幕上 Attach
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // findViewHolderForAdapterPosition returns null while the row is not
                            // laid out, which is why the lookup waits 100 ms after the scroll.
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                            if (viewHolder instanceof SectionViewHolder) {
                                // 找到 Holder，恢复焦点
                                ((SectionViewHolder) viewHolder).restoreFocus(itemPosition);
                            } else {
                                // 还是没找到？可能是滚动还在进行或者 Layout 慢了
                                // 最后的尝试：
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Second and last attempt, about 200 ms after the scroll
                                        // in total; if the row is still missing, focus is not
                                        // restored at all.
                                        RecyclerView.ViewHolder retryHolder = recyclerView.findViewHolderForAdapterPosition(position);
                                        if (retryHolder instanceof SectionViewHolder) {
                                            ((SectionViewHolder) retryHolder).restoreFocus(itemPosition);
                                        }
                                    }
                                }, 100);
                            }
                        }
                    }, 100);
                }
            });
        }
    }

    /**
     * 设置区域项点击监听器
     */
    public void setItemListener(SectionItemClickListener listener) {
        this.itemListener = listener;
    }

    /**
     * 设置区域点击监听器（查看全部）
     */
    public void setSectionListener(SectionClickListener listener) {
        this.sectionListener = listener;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inner list and its adapter are created once per holder in the SectionViewHolder
        // constructor and reused on every later bind of that holder.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mywatch_section, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        MyWatchModels.SectionData section = sections.get(position);
        holder.bind(section);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * 区域内容 ViewHolder
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        androidx.recyclerview.widget.RecyclerView itemList;
        /**
         * One adapter per holder, so when a recycled holder is rebound to another section, the
         * same adapter receives the new items instead of being replaced.
         */
        MyWatchVideoListAdapter videoAdapter;
        LinearLayout titleBar;
        TextView viewAllButton;
        TextView emptyHint; // 空数据提示

        /**
         * Views are looked up once per holder; each of these ids is used later without a null
         * check, so item_mywatch_section must contain all of them.
         */
        SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_section_title);
            itemList = itemView.findViewById(R.id.rv_section_items);
            titleBar = itemView.findViewById(R.id.title_bar);
            viewAllButton = itemView.findViewById(R.id.tv_view_all);
            emptyHint = itemView.findViewById(R.id.tv_empty_hint);

            // 配置横向 LinearLayoutManager
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    context,
                    RecyclerView.HORIZONTAL,
                    false);
            // Horizontal and not reversed, so adapter position 0 is the leftmost cover.
            itemList.setLayoutManager(layoutManager);

            // 列表项优先获得焦点，列表自身仅在没有可获焦子项时获焦
            itemList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            // 性能优化
            itemList.setHasFixedSize(true);
            // Without an item animator, new covers appear immediately when setItems rebinds the
            // list, with no change animation.
            itemList.setItemAnimator(null);
            // The list itself never takes focus, so D-pad focus lands on its children.
            itemList.setFocusable(false);

            // 配置 VideoAdapter
            videoAdapter = new MyWatchVideoListAdapter(context);
            itemList.setAdapter(videoAdapter);
        }

        /**
         * bind: 绑定数据
         * 包含：标题更新，View 可见性控制，空状态处理，监听器设置
         */
        void bind(final MyWatchModels.SectionData section) {
            // 1. 标题处理
            String titleText = section.getTitle() + "(" + section.getTotalCount() + ")";
            // The total count is used, not the number of loaded items; for example a section
            // titled Favorites with total count 12 shows Favorites(12) even if only 5 covers are
            // loaded.
            titleView.setText(titleText);

            // 2. 可见性计算
            boolean hasItems = section.getItems() != null && !section.getItems().isEmpty();
            // The two flags are independent: a section can have items but total count 0 (title bar
            // hidden), or a total count above 0 with no loaded items (title bar shown above the
            // empty hint).
            boolean hasMore = section.getTotalCount() > 0;

            // 3. 标题栏 (TitleBar) 处理
            if (hasMore) {
                titleBar.setVisibility(View.VISIBLE);
                viewAllButton.setVisibility(View.VISIBLE);

                titleBar.setFocusable(true); // titleBar 允许获得焦点
                titleBar.setFocusableInTouchMode(false);
                titleBar.setClickable(true);

                // 子 View 禁用焦点，防止它们抢走焦点
                titleView.setFocusable(false);
                viewAllButton.setFocusable(false);

                // 设置点击事件
                titleBar.setOnClickListener(v -> {
                    onViewAllClick(section, v);
                });

                // 处理视觉效果
                titleBar.setOnFocusChangeListener((v, hasFocus) -> {
                    onTitleBarFocusChange(v, hasFocus);
                });

                // 处理遥控器按键
                final boolean finalHasItems = hasItems;
                // hasItems is captured at this bind, and each bind installs fresh listeners on the
                // recycled views, so DOWN follows the data currently shown.
                titleBar.setOnKeyListener((v, keyCode, event) -> {
                    return onTitleBarKey(finalHasItems, v, keyCode, event);
                });
            } else {
                // 隐藏标题栏和按钮
                titleBar.setVisibility(View.GONE);
                // GONE removes the title bar from D-pad focus; restoreFocus and the video items'
                // UP handling both test its visibility before focusing it.
                viewAllButton.setVisibility(View.GONE);
            }

            // 4. 列表内容与空状态
            if (hasItems) {
                itemList.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.GONE);

                List<MyWatchModels.MyWatchItem> items = section.getItems();
                // The section's own list is handed to the inner adapter without copying.
                videoAdapter.setItems(items);

                // A new listener is set on every bind so a click reports the section currently
                // bound, not one the holder showed earlier.
                videoAdapter.setListener(item -> {
                    onVideoItemClick(section, item);
                });
            } else {
                itemList.setVisibility(View.GONE);
                emptyHint.setVisibility(View.VISIBLE);
                // The hint becomes the row's focus target, so D-pad navigation can still stop on
                // an empty section.
                emptyHint.setText(getEmptyHint(section.getType()));
                emptyHint.setFocusable(true);
                emptyHint.setFocusableInTouchMode(false);
            }
        }

        /**
         * restoreFocus: 恢复焦点到指定位置
         */
        void restoreFocus(int itemPosition) {
            // itemPosition == -1 代表之前的焦点是在"查看全部"按钮上
            if (itemPosition == -1 && titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                // If the title bar is hidden, -1 does not return here and falls through to the
                // checks below.
                titleBar.requestFocus();
                Log.d("MyWatchSectionAdapter", "Focus restored to titleBar (viewall button)");
                return;
            }

            // 否则，定位到具体的视频列表项：先滚动，再请求焦点（见 SectionScrollTask）

            // 获取当前的 SectionData
            final MyWatchModels.SectionData section = sections.get(getAdapterPosition());

            // 如果 VideoList 有数据，请求其焦点
            if (itemList != null
                    && itemList.getVisibility() == View.VISIBLE
                    && videoAdapter != null
                    && videoAdapter.getItemCount() > 0) {

                // Focus is not requested directly: the task first scrolls the inner list so the
                // target cover exists, then posts a second task 50 ms later that focuses it.
                itemList.post(new SectionScrollTask(this, itemPosition));

            } else if (emptyHint != null && emptyHint.getVisibility() == View.VISIBLE) {
                // Empty section: the hint made focusable in bind takes focus instead.
                emptyHint.requestFocus();
            } else if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                // 最终兜底
                titleBar.requestFocus();
            }
        }

        /**
         * onViewAllClick: "查看全部"按钮点击回调
         */
        private void onViewAllClick(MyWatchModels.SectionData section, View v) {
            // Reports the bound section's type and title; with no listener set the click is
            // ignored.
            if (sectionListener != null) {
                sectionListener.onSectionClick(section.getType(), section.getTitle());
            }
        }

        /**
         * onTitleBarFocusChange: 标题栏焦点变化
         * 处理按钮的放大动画和文字颜色变化
         */
        private void onTitleBarFocusChange(View view, boolean hasFocus) {
            // Only the view-all label scales and changes color; the title only moves between alpha
            // 1.0 and 0.9.
            if (hasFocus) {
                viewAllButton.setScaleX(1.1f);
                viewAllButton.setScaleY(1.1f);
                viewAllButton.setTextColor(Color.WHITE);
                titleView.setAlpha(1.0f); // Title remains white, DO NOT change color
            } else {
                viewAllButton.setScaleX(1.0f);
                viewAllButton.setScaleY(1.0f);
                viewAllButton.setTextColor(0x80FFFFFF); // 50% Transparent White
                titleView.setAlpha(0.9f); // Slightly reduced opacity instead of gray color change
            }
        }

        /**
         * onTitleBarKey: 标题栏按键监听
         * 处理向下移动焦点和确认键点击
         */
        private boolean onTitleBarKey(boolean hasItems, View v, int keyCode, android.view.KeyEvent event) {
            // Only key-down is handled; key-up events return false and keep their default
            // handling.
            if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN && hasItems) {
                    // Focuses the first child currently attached to the inner list, which is the
                    // leftmost visible cover and not necessarily adapter position 0; with no
                    // attached children the method falls through and returns false.
                    if (itemList.getChildCount() > 0) {
                        View firstChild = itemList.getChildAt(0);
                        if (firstChild != null) {
                            firstChild.requestFocus();
                            return true;
                        }
                    }
                } else if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                    // performClick sends CENTER and ENTER through the same OnClickListener as a
                    // touch, ending in onViewAllClick.
                    titleBar.performClick();
                    return true;
                }
            }
            // Returning false lets other keys, and DOWN when the section has no items, use normal
            // focus search.
            return false;
        }

        /**
         * onVideoItemClick: 列表项点击回调
         */
        private void onVideoItemClick(MyWatchModels.SectionData section, MyWatchModels.MyWatchItem item) {
            if (itemListener != null) {
                itemListener.onItemClick(item, section.getType());
            }
        }

        /**
         * getEmptyHint: 获取与当前区域类型匹配的空状态提示文案
         */
        private String getEmptyHint(String sectionType) {
            // A switch on a String throws NullPointerException for a null sectionType; unknown
            // types get the generic hint.
            switch (sectionType) {
                case "recent_watch":
                    return "暂无观看记录";
                case "recent_add":
                    return "暂无最近添加";
                case "not_watched":
                    return "暂无未观看视频";
                case "collection":
                    return "暂无自建合集";
                default:
                    return "暂无数据";
            }
        }
    }

    /**
     * 区域点击监听器（用于"查看全部"按钮）
     */
    public interface SectionClickListener {
        /**
         * Called from the title bar's click, by touch or by CENTER or ENTER, with the bound
         * section's type and title.
         */
        void onSectionClick(String sectionType, String title);
    }

    /**
     * 区域项点击监听器
     */
    public interface SectionItemClickListener {
        /**
         * Receives the clicked video together with the type of the section it was shown in.
         */
        void onItemClick(MyWatchModels.MyWatchItem item, String sectionType);
    }
}
