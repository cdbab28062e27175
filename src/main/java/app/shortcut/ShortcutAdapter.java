/*
 * Shows shortcut items in a RecyclerView and reports clicks through a Listener. setItems()
 * replaces the adapter's own list and refreshes the whole view; each view holder inflates
 * item_shortcut, and bind() stores the item, shows its label with a fixed folder icon and sends
 * D-pad down focus to the fragment container. Focus changes enlarge, raise and select a focused
 * item and shrink and dim an unfocused one, and clicks are forwarded only once an item is bound
 * and a listener is set.
 */
package app.shortcut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.AppLog;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.ShortcutItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷入口适配器
 */
public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {

    private Context context;
    /**
     * The adapter owns this list; setItems() copies into it, so later changes to the caller's list
     * are not shown until setItems() is called again.
     */
    private List<ShortcutItem> items;
    private Listener listener;

    /**
     * 列表项点击监听器
     */
    public interface Listener {
        void onItemClick(ShortcutItem item);
    }

    public ShortcutAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_shortcut, parent, false);
        return new ShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShortcutViewHolder holder, int position) {
        ShortcutItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 更新数据
     */
    public void setItems(List<ShortcutItem> items) {
        // Clearing before the null check means setItems(null) empties the list.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置点击监听器
     */
    public void setListener(Listener listener) {
        // The listener is read at click time, so setting it after items are bound still takes
        // effect.
        this.listener = listener;
    }

    /**
     * 列表项ViewHolder
     */
    class ShortcutViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        private ShortcutItem shortcut;

        public ShortcutViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_shortcut_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_shortcut_icon);
            
            // Set up focus and click handling
            itemView.setFocusable(true);
            // Outside focus-in-touch mode a tap clicks the item directly instead of first moving
            // focus to it.
            itemView.setFocusableInTouchMode(false);
            itemView.setClickable(true);
            itemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            
            // Set up click listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before bind() or with no listener are ignored.
                    if (listener != null && shortcut != null) {
                        AppLog.log("ShortcutAdapter", 
                            "Shortcut clicked: " + shortcut.getLabel());
                        listener.onItemClick(shortcut);
                    }
                }
            });
            
            // Set up focus change listener for visual feedback
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (shortcut != null) {
                        AppLog.log("ShortcutAdapter", 
                            "Shortcut focus changed: " + shortcut.getLabel() + ", hasFocus=" + hasFocus);
                    }
                    
                    if (hasFocus) {
                        // 获得焦点：放大并提升
                        v.setScaleX(1.05f);
                        v.setScaleY(1.05f);
                        v.setElevation(8f); // 提升z轴高度
                        v.setAlpha(1.0f);
                        v.setSelected(true);
                    } else {
                        // 失去焦点：恢复原状
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                        v.setElevation(0f);
                        // Unfocused items are left slightly dimmed at 0.9 alpha, while a focused
                        // item is shown at full opacity.
                        v.setAlpha(0.9f);
                        v.setSelected(false);
                        
                        // 强制刷新自身及父视图
                        v.invalidate();
                        // The item was drawn at 1.05 scale beyond its own bounds, so the parent is
                        // redrawn as well to clear that area.
                        if (v.getParent() != null && v.getParent() instanceof View) {
                            ((View) v.getParent()).postInvalidate();
                        }
                    }
                }
            });
        }

        /**
         * 绑定数据到视图
         * 显示快捷入口名称和默认文件夹图标
         */
        public void bind(ShortcutItem item) {
            // Kept so the click and focus listeners, created once per holder, act on the item
            // currently bound.
            this.shortcut = item;
            // 使用Label文字作为显示名称
            nameView.setText(item.getLabel());
            // 使用文件夹样式图标
            iconView.setImageResource(R.mipmap.ic_parttern_icon_folder_big);
            
            // Move focus down to the fragment container
            itemView.setNextFocusDownId(R.id.fragment);
            
            AppLog.log("ShortcutAdapter", 
                "Bound shortcut: " + item.getLabel() + " at position " + getAdapterPosition());
        }
    }
}
