/*
 * Binds a list of menu items to a RecyclerView, with one title and an optional subtitle per row,
 * and marks the row at focusPosition with a highlight colour. Callers supply the list through
 * setItems and move the highlight with setFocusPosition. Each holder forwards clicks to
 * onItemClick, which does nothing here, so a subclass overrides it and can also change the
 * highlight colour or the layout per view type.
 */
package player.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import app.files2.MediaUtil;

import java.util.List;

public class MenuAdapter<VITEM extends MenuItem, VH extends MenuAdapter.ItemHolder> extends RecyclerView.Adapter<VH> {

    protected final Context context;
    final int layoutResId;
    /**
     * A focusPosition of -1 means no row is highlighted.
     */
    protected int focusPosition = -1, anchorPosition = -1;
    protected List<VITEM> items;
    /**
     * When above zero, onCreateViewHolder forces this width on each new row's item_layout view.
     */
    protected int itemWidth = 0;

    public MenuAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /**
     * Returns null for any position out of range, which includes every position while no list is
     * set, since the count is then 0.
     */
    public VITEM getItem(int position) {
        if (position < 0 || position >= getItemCount()) return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        int colorId;
        // The holder keeps its bound position so click handling can read which row it shows.
        holder.position = position;
        // Reads through getItems() while getItemCount uses the field directly, so an override of
        // getItems must return a list of the same size.
        MenuItem screenChannel = getItems().get(position);
        holder.titleView.setText(screenChannel.getTitle());

        // support subtitle
        if (holder.extraView != null) {
            // An empty or null subtitle hides the extra view with GONE, so it takes no space in
            // the row.
            boolean showExtraView = !TextUtils.isEmpty(screenChannel.getSubtitle());
            holder.extraView.setVisibility(showExtraView ? View.VISIBLE : View.GONE);
            if (showExtraView)
                holder.extraView.setText(screenChannel.getSubtitle());
        }

        if (position == focusPosition)
            colorId = getHighlightColor(position);
        else
            colorId = 0xB2FFFFFF;
        // States are tried in order: the first two sets get -1, which as an ARGB int is opaque
        // white, and the last set covers every other state with colorId. colorId is
        // getHighlightColor for the focused row and 0xB2FFFFFF, white at about 70% alpha, for
        // every other row.
        int[][] iArr = new int[][]{new int[]{16842908}, new int[]{16842913}, new int[]{0}};
        ColorStateList colorStateList = new ColorStateList(iArr, new int[]{-1, -1, colorId});
        holder.titleView.setTextColor(colorStateList);
        if (holder.extraView != null) {
            holder.extraView.setTextColor(colorStateList);
        }
        View divider = holder.itemView.findViewById(R.id.item_divider);
        if (divider != null) {
            divider.setVisibility(screenChannel.isDividerVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected int getHighlightColor(int position) {
        return 0xFF00A8FF;
    }

    protected int getLayoutResId(int viewType) {
        return layoutResId;
    }

    public void onItemClick(final ItemHolder holder) {

    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The layout comes from getLayoutResId, so it can vary by view type. The width override
        // touches only the child item_layout view, and rows without that view keep their inflated
        // width.
        View view = LayoutInflater.from(this.context).inflate(getLayoutResId(viewType), null);
        MediaUtil.setViewsNotFocusable(view);
        if (itemWidth > 0) {
            View layout = view.findViewById(R.id.item_layout);
            if (layout != null) {
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.width = itemWidth;
                layout.setLayoutParams(params);
            }
        }
        return (VH) new ItemHolder(view, this);
    }

    public void setFocusPosition(int position) {
        this.focusPosition = position;
        notifyItemChanged(position);
    }

    /**
     * Keeps the caller's list reference and rebinds every row.
     */
    public void setItems(List<VITEM> screenChannelList) {
        this.items = screenChannelList;
        notifyDataSetChanged();
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    protected List<VITEM> getItems() {
        return items;
    }

    /**
     * extraView is null when the layout has no view_extra_msg view, which onBindViewHolder checks
     * before each use.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        public TextView titleView, extraView;
        public MenuAdapter adapter;
        public int position;

        public ItemHolder(View view, MenuAdapter adapter) {
            super(view);
            view.setOnClickListener(this);
            this.itemView = view;
            this.adapter = adapter;
            this.titleView = (TextView) view.findViewById(R.id.screen_channel_item);
            this.extraView = (TextView) view.findViewById(R.id.view_extra_msg);
        }

        @Override
        public void onClick(View view) {
            this.adapter.onItemClick(this);
        }
    }
}
