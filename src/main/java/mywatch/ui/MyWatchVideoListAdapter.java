/*
 * Shows one section's videos as covers, each with a title line, an optional second info line and a
 * cover image loaded with Glide. setItems replaces the data, onBindViewHolder passes each item to
 * VideoViewHolder.bind, and bind rewires the click, focus and key listeners on the reused item
 * view every time. When sectionType is recent_watch, the file name and title swap lines. OK-key
 * clicks look the item up again by adapter position, while touch clicks use the item captured at
 * bind time; both end at VideoClickListener.
 */
package mywatch.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import app.transform.RoundedCornersTransformation;

/**
 * 区域内的视频列表适配器
 * 用于显示区域内的视频封面列表
 */
public class MyWatchVideoListAdapter extends RecyclerView.Adapter<MyWatchVideoListAdapter.VideoViewHolder> {

    private Context context;
    /**
     * Never null, because setItems replaces null with an empty list.
     */
    private List<MyWatchModels.MyWatchItem> items = new ArrayList<>();
    private VideoClickListener listener;
    /**
     * Null until setSectionType is called; any value other than recent_watch gives the default
     * line order.
     */
    private String sectionType; // 板块类型（用于调整信息展示顺序）

    /**
     * 设置板块类型（用于调整信息展示顺序）
     */
    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public MyWatchVideoListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MyWatchModels.MyWatchItem> items) {
        // Replacing null with an empty list keeps getItemCount and onBindViewHolder from ever
        // seeing a null list.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setListener(VideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mywatch_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        MyWatchModels.MyWatchItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 视频项 ViewHolder
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView coverImage;
        TextView titleText;
        TextView infoText;

        VideoViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_video_cover);
            titleText = itemView.findViewById(R.id.tv_video_title);
            infoText = itemView.findViewById(R.id.tv_video_info);
        }

        /**
         * bind: 绑定视频数据和封面图
         */
        void bind(MyWatchModels.MyWatchItem item) {
            // 设置标题
            String title = item.getTitle();
            // The title falls back to the file name, then to a fixed placeholder; for example an
            // empty title with file name a.mp4 gives a.mp4.
            if (title == null || title.isEmpty()) {
                title = item.getFile_name();
                if (title == null || title.isEmpty()) {
                    title = "未命名视频";
                }
            }

            // 判断是否为"最近观看"板块
            boolean isRecentWatch = TextUtils.equals("recent_watch", sectionType);

            // 设置标题和信息（根据板块类型调整展示顺序）
            if (isRecentWatch && !TextUtils.isEmpty(item.getFile_name())) {
                // "最近观看"板块：前半句显示项目名称(file_name)
                titleText.setText(item.getFile_name());
            } else {
                // 其他板块：标题显示视频名称
                titleText.setText(title);
            }
            // 强制重置Ellipsize属性，消除Marquee残留
            titleText.setSingleLine(false);
            // These are the same values onFocusChange restores on focus loss, so a recycled view
            // looks the same whether or not it was focused last.
            titleText.setMaxLines(2);
            titleText.setEllipsize(TextUtils.TruncateAt.END);

            // 强制禁用子View焦点，防止抢夺系统焦点
            titleText.setFocusable(false);
            titleText.setFocusableInTouchMode(false);

            // 设置文件信息
            if (item.getFile_name() != null && !item.getFile_name().isEmpty()) {
                // The second line exists only when there is a file name. In recent_watch with
                // title X and file name Y the lines are Y then X; elsewhere they are X then Y;
                // whenever the title is empty, both lines show the file name.
                if (isRecentWatch && !TextUtils.isEmpty(item.getTitle())) {
                    // "最近观看"板块：后半句显示视频名称(title)
                    infoText.setText(item.getTitle());
                } else {
                    // 其他板块：后半句显示文件名称(file_name)
                    infoText.setText(item.getFile_name());
                }
                infoText.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);
            }

            // 加载封面图片
            String coverUrl = item.getCover_url();
            if (coverUrl != null && !coverUrl.isEmpty()) {
                // Each load into the same coverImage replaces the earlier Glide request on this
                // recycled view, so a slow old cover does not land on a new item; the placeholder
                // drawable also serves as the error image.
                Glide.with(context)
                        .load(coverUrl)
                        .placeholder(R.drawable.videoshelf_default_thumbnail_vertical)
                        .error(R.drawable.videoshelf_default_thumbnail_vertical)
                        .centerCrop()
                        .bitmapTransform(new RoundedCornersTransformation(context, 15, 0))
                        .into(coverImage);
            } else {
                // 如果没有封面，使用默认图片
                Glide.with(context)
                        .load(R.drawable.videoshelf_default_thumbnail_vertical)
                        .placeholder(R.drawable.videoshelf_default_thumbnail_vertical)
                        .centerCrop()
                        .bitmapTransform(new RoundedCornersTransformation(context, 15, 0))
                        .into(coverImage);
            }

            // 设置点击事件
            itemView.setOnClickListener(view -> {
                // A touch click uses the item captured at this bind, not a position lookup.
                onItemClick(item, view);
            });

            // 设置焦点事件
            itemView.setOnFocusChangeListener((view, hasFocus) -> {
                onFocusChange(view, hasFocus);
            });

            // 强制 itemView 自身吸收焦点，防止 DPAD 系统将焦点下沉到 titleText/infoText
            itemView.setFocusable(true);
            // Focusable only outside touch mode, so the D-pad can land on the item view but a
            // touch clicks it without giving it focus first.
            itemView.setFocusableInTouchMode(false);

            // 显式拦截按键事件，防止事件回传给子View
            itemView.setOnKeyListener((view, keyCode, event) -> {
                return onKeyEvent(view, keyCode, event);
            });
        }

        /**
         * 处理按键事件（点击、向上导航）
         */
        private boolean onKeyEvent(View view, int keyCode, android.view.KeyEvent event) {
            // Only key-down is handled; key-up events return false.
            if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                // 使用 ViewHolder 的当前位置来获取数据
                int position = getAdapterPosition();

                // 处理 OK 键点击
                if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                    // The item is re-read by adapter position; -1 (no position, for example during
                    // a data change) or an out-of-range index only logs a warning, and the key is
                    // still consumed.
                    if (listener != null && position >= 0 && position < items.size()) {
                        MyWatchModels.MyWatchItem item = items.get(position);
                        Log.d("MyWatchVideoListAdapter", "触发点击事件: ID=" + item.getId() + ", 标题=" + item.getTitle());
                        listener.onItemClick(item);
                    } else {
                        Log.w("MyWatchVideoListAdapter", "点击事件未触发: listener=" + listener + ", position=" + position);
                    }
                    return true;
                }
                if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) {
                    // 简单的向上导航逻辑：向上三层找到包含标题栏的容器
                    ViewGroup innerList = (ViewGroup) view.getParent();
                    // Walks from the item view to the inner list, then two levels above that, and
                    // searches there for title_bar, so this depends on how the section row nests
                    // the inner list.
                    if (innerList != null && innerList.getParent() != null && innerList.getParent().getParent() != null) {
                        ViewGroup container = (ViewGroup) innerList.getParent().getParent();
                        View titleBar = container.findViewById(R.id.title_bar);
                        // Jumps only when the title bar is visible and focusable; otherwise UP
                        // falls through to normal focus search.
                        if (titleBar != null && titleBar.getVisibility() == View.VISIBLE && titleBar.isFocusable()) {
                            titleBar.requestFocus();
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * 焦点变化处理
         * 增加跑马灯动画，区分焦点状态
         */
        private void onFocusChange(View view, boolean hasFocus) {
            // Focused: elevation 16 and an endless marquee (repeat limit -1); setSelected(true) is
            // what lets a TextView scroll its marquee while it does not itself hold focus.
            if (hasFocus) {
                // 获取焦点：添加阴影、开启跑马灯
                itemView.setElevation(16f); // 确保足够高
                titleText.setSingleLine(true);
                titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleText.setMarqueeRepeatLimit(-1);
                titleText.setSelected(true);
            } else {
                // 失去焦点：移除阴影、停止跑马灯
                itemView.setElevation(0f); // 重置阴影
                // Unfocused: restores the two-line end-ellipsis state that bind also sets.
                titleText.setSelected(false);
                titleText.setSingleLine(false);
                titleText.setMaxLines(2);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        /**
         * 点击事件处理
         */
        private void onItemClick(MyWatchModels.MyWatchItem item, View view) {
            // Ignored when no listener is set; unlike the OK-key path, nothing is logged.
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    /**
     * 视频点击监听器
     */
    public interface VideoClickListener {
        /**
         * Gets only the item; the section adapter adds the section type in the listener it sets on
         * each bind.
         */
        void onItemClick(MyWatchModels.MyWatchItem item);
    }
}
