/*
 * Keeps an editable, ordered list of home navigation entries for a RecyclerView, each entry
 * carrying a shown flag (showHidden) and a focus marker (reverse). restoreItems rebuilds the list
 * from the JSON held in UserSettings, reset rebuilds the built-in entries, and getItemsJson
 * serializes the list back with fastjson. Clicking an entry flips its shown flag, marks it as the
 * one to focus and moves shown entries ahead of hidden ones. Binding then requests focus on the
 * marked row and records its index in selectedPosition.
 */
package com.melverel.box.leanback.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.melverel.box.androidclient.R;

import app.files2.MediaUtil;
import app.index.ModuleType;
import app.index.ViewOptions;
import app.settings.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OperationalNavigationAdapter extends RecyclerView.Adapter<OperationalNavigationAdapter.ItemHolder> {

    /**
     * Order in this list is display order. Entries may be null; such rows are bound as GONE and
     * skipped by the loops below.
     */
    private List<ViewOptions> items = new ArrayList<>();
    private Context context;
    /**
     * -1 means no row is selected. It is set by binding, selectCheckedItem, clearSelection or the
     * setter.
     */
    private int selectedPosition = -1;

    public OperationalNavigationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends the seven built-in entries without clearing, so callers clear first. Only the SEARCH
     * entry gets true for both flags, and MARK and CACHE get false for both.
     */
    private void loadDefaultItems() {
        items.add(new ViewOptions(ModuleType.SEARCH.titleRes, true, true));
        items.add(new ViewOptions(ModuleType.RECENT.titleRes, true, false));
        items.add(new ViewOptions(ModuleType.FILE.titleRes, true, false));
        items.add(new ViewOptions(ModuleType.MUSIC.titleRes, true, false));
        items.add(new ViewOptions(ModuleType.PHOTO.titleRes, true, false));
        items.add(new ViewOptions(ModuleType.MARK.titleRes, false, false));
        items.add(new ViewOptions(ModuleType.CACHE.titleRes, false, false));
    }

    private void onItemClick(final ViewOptions item, View view) {
        item.showHidden = !item.showHidden;
        //隐藏项移到最后
        List<ViewOptions> showList = new ArrayList<>();
        List<ViewOptions> hideList = new ArrayList<>();

        // Partitioning into two lists keeps the relative order within each group: with A, B and C
        // all shown, hiding B gives A, C, B. Null entries fall into neither list and are dropped.
        for (ViewOptions operation : items) {
            if (operation == null) {
                continue;
            }
            //只有当前点击的item设置为reverse
            operation.reverse = item.mode == operation.mode;
            if (operation.showHidden) {
                showList.add(operation);
            } else {
                hideList.add(operation);
            }
        }

        items.clear();
        items.addAll(showList);
        items.addAll(hideList);
        // A full rebind lets onBindViewHolder find the reversed entry at its new index and move
        // focus there.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (ViewOptions operation : items) {
            if (operation == null) {
                continue;
            }
            operation.reverse = false;
        }
        selectedPosition = -1;
    }

    /**
     * Records the index of the first entry whose reverse flag is set and reports whether one
     * exists; when none is set, selectedPosition goes back to -1.
     */
    public boolean selectCheckedItem() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                continue;
            }
            if (items.get(i).reverse) {
                this.selectedPosition = i;
                return true;
            }
        }
        selectedPosition = -1;
        return false;
    }

    /**
     * 将"来源于"的item移动"移动到"位置
     *
     * @param from 来源于
     * @param to   移动到
     */
    void moveItem(int from, int to) {
        // Adjacent swaps shift every entry between the two indices by one place. Moving 1 to 3
        // turns A, B, C, D into A, C, D, B, which is the change notifyItemMoved reports.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final ViewOptions item = items.get(position);
        if (item == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.mode);
        holder.titleView.setSelected(item.showHidden);
        // A reversed entry claims the selection every time it is bound, so the rebind after a
        // click moves focus to the clicked row.
        if (item.reverse) {
            selectedPosition = position;
            holder.itemView.requestFocus();
        }

        holder.itemView.setOnClickListener(view -> onItemClick(item, view));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_item_operational_navigation, parent, false);
        MediaUtil.setViewsNotFocusable(itemView);
        return new ItemHolder(itemView);
    }

    /**
     * Discards the current list, including any order the user set, and puts back the built-in
     * entries.
     */
    public void reset() {
        items.clear();
        loadDefaultItems();
        notifyDataSetChanged();
    }

    public void restoreItems() {
        try {
            items.clear();
            // An empty setting and an empty parse result both fall back to the built-in entries.
            if (TextUtils.isEmpty(UserSettings.getInstance().getIndexNavigationJson())) {
                loadDefaultItems();
                notifyDataSetChanged();
                return;
            }
            // This local list shadows the field. The field is filled from it only after the
            // reverse flags are normalized.
            List<ViewOptions> items = JSON.parseArray(UserSettings.getInstance().getIndexNavigationJson(), ViewOptions.class);
            if (items == null || items.size() == 0) {
                loadDefaultItems();
                notifyDataSetChanged();
                return;
            }
            // Clears any stored focus marker so that only the first restored entry ends up marked.
            for (ViewOptions model : items) {
                model.reverse = false;
            }
            //默认第一项选中
            items.get(0).reverse = true;
            this.items.addAll(items);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, so changes made through it bypass the adapter's notifications.
     */
    public List<ViewOptions> getItems() {
        return items;
    }

    /**
     * Serializes the entries in their current order with their flags, in the fastjson form that
     * restoreItems parses.
     */
    public String getItemsJson() {
        return JSON.toJSONString(items);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_module_text);
        }
    }
}
