/*
 * Binds a list of watch items into grid cells that show a cover, a title and an info line, and
 * passes clicks to a listener with the item at the clicked position. The source string changes
 * which of file name and title appears as the title and which as the info line. setSource does not
 * notify, so cells already bound keep their text until the next setItems or rebind. A focused cell
 * scales up, is raised and scrolls its title as a marquee. Each bind resets the title to two
 * ellipsized lines, so a recycled cell starts from the unfocused layout. Covers load through Glide
 * with a rounded-corner transform and a vertical default thumbnail.
 */
package mywatch.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;

import java.util.ArrayList;
import java.util.List;

import app.transform.RoundedCornersTransformation;

import com.bumptech.glide.Glide;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {
    private Context context;
    /**
     * Compared only against "recent_watch" in bind; any other value, including null, gives the
     * default title and info choice.
     */
    private String source;
    /**
     * setItems keeps the caller's list itself; the list starts empty so getItemCount is 0 before
     * any setItems call.
     */
    private List<MyWatchModels.MyWatchItem> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public GridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_mywatch_grid, parent, false);
        return new GridViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<MyWatchModels.MyWatchItem> items) {
        // Null becomes an empty list, so getItemCount and onBindViewHolder never touch null;
        // notifyDataSetChanged then rebinds every visible cell.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView info;

        GridViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            info = itemView.findViewById(R.id.tv_info);

            // 设置焦点变化监听器实现放大效果
            itemView.setOnFocusChangeListener((v, hasFocus) -> onItemFocusChange(v, hasFocus));

            // 设置点击监听器
            itemView.setOnClickListener(v -> onItemClick(v));

            // 确保itemView可以获得焦点
            itemView.setFocusable(true);
            // Focusable in touch mode means a touch on an unfocused cell first takes focus and the
            // zoom, and the click listener fires on the next touch.
            itemView.setFocusableInTouchMode(true);
        }

        /**
         * A marquee runs only while the TextView is single-line and selected, so the title
         * settings change together here. The unfocused branch restores the same two-line
         * ellipsized state that bind sets.
         */
        private void onItemFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // 焦点状态，放大视图
                v.animate()
                        .scaleX(1.1f)
                        .scaleY(1.1f)
                        .setDuration(200)
                        .start();
                // 添加阴影或其他焦点效果
                v.setElevation(8);
                // 焦点获得时标题滚动
                title.setSingleLine(true);
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // -1 repeats the marquee without limit for as long as the cell keeps focus.
                title.setMarqueeRepeatLimit(-1);
                title.setSelected(true);
            } else {
                // 非焦点状态，恢复正常大小
                v.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(200)
                        .start();
                v.setElevation(0);
                // 焦点失去时标题滚动停止
                title.setSelected(false);
                title.setSingleLine(false);
                title.setMaxLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        private void onItemClick(View v) {
            // NO_POSITION appears while the item is being removed or an adapter update is pending,
            // so the click is dropped rather than indexing items with -1.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                itemClickListener.onItemClick(items.get(position));
            }
        }

        void bind(MyWatchModels.MyWatchItem item) {
            // For recent_watch with a non-empty file name, the file name becomes the title and the
            // item title moves to the info line. Otherwise the title is used even when it is
            // empty.
            if (TextUtils.equals("recent_watch", source) && !TextUtils.isEmpty(item.getFile_name())) {
                title.setText(item.getFile_name());
            } else {
                title.setText(item.getTitle());
            }
            // 初始状态设置为不滚动，焦点获取时滚动
            title.setSingleLine(false);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setSelected(false);
            // The title never takes focus, so focus stays on itemView and its listener alone
            // drives the marquee.
            title.setFocusable(false); // 不支持焦点

            // 显示文件数量或视频文件数量标签信息
            if (item.getFiles_count() != null && item.getFiles_count() > 0) {
                info.setText(item.getFiles_count() + "个视频");
                info.setVisibility(View.VISIBLE);
            } else if (item.getFile_name() != null && !item.getFile_name().isEmpty()) {
                // 存在文件名时显示标题或文件名
                if (TextUtils.equals("recent_watch", source) && !TextUtils.isEmpty(item.getTitle())) {
                    info.setText(item.getTitle());
                } else {
                    info.setText(item.getFile_name());
                }
                info.setVisibility(View.VISIBLE);
            } else {
                // GONE also removes the line's space, so a cell with neither a count nor a file
                // name is laid out shorter.
                info.setVisibility(View.GONE);
            }

            // 加载封面图片
            if (item.getCover_url() != null && !item.getCover_url().isEmpty()) {
                // 使用封面图片URL，添加错误处理和瘦高缩略图作为占位符
                Glide.with(context)
                        .load(item.getCover_url())
                        .placeholder(R.drawable.videoshelf_default_thumbnail_vertical)
                        .error(R.drawable.videoshelf_default_thumbnail_vertical) // 错误时使用竖屏缩略图
                        .centerCrop()
                        .bitmapTransform(new RoundedCornersTransformation(context, 15, 0))
                        .into(cover);
            } else {
                // 无封面时加载默认竖版缩略图
                Glide.with(context)
                        .load(R.drawable.videoshelf_default_thumbnail_vertical)
                        .placeholder(R.drawable.videoshelf_default_thumbnail_vertical) // 占位图
                        .centerCrop()
                        .bitmapTransform(new RoundedCornersTransformation(context, 15, 0))
                        .into(cover);
            }
        }

    }

    /**
     * Receives the item at the adapter position of the clicked cell; it is not called while no
     * listener is set.
     */
    public interface OnItemClickListener {
        void onItemClick(MyWatchModels.MyWatchItem item);
    }
}
