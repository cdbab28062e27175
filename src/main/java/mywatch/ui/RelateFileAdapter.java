/*
 * Lists related files as rows with a thumbnail or type icon, a scrolling file name and a formatted
 * size, plus a duration and quality label for video entries. Bind fills each row from the file's
 * fields. With a URL it loads the thumbnail over a type-based placeholder; without one it sets a
 * local icon. Bind also installs click, focus and key listeners that capture the bound file. Focus
 * selects the file name so its marquee runs, and swaps in a focus background. D-pad up on the
 * first row is posted and then moves focus to the first visible page group or, when their
 * container is hidden, to a tab button in the hosting activity.
 */
package mywatch.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;

import app.files2.FileIcons;
import app.files2.MediaUtil;
import app.transform.RoundedCornersTransformation;
import app.util2.FileUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.bumptech.glide.Glide;

public class RelateFileAdapter extends RecyclerView.Adapter<RelateFileAdapter.FileViewHolder> {
    private Context context;
    private List<MyWatchModels.RelateFile> files = new ArrayList<>();
    /**
     * One formatter is shared by every row and is used only inside bind.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private OnFileClickListener fileClickListener;

    public interface OnFileClickListener {
        void onFileClick(MyWatchModels.RelateFile file);
    }

    public RelateFileAdapter(Context context) {
        this.context = context;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_mywatch_file_list, parent, false);
        return new FileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        holder.bind(files.get(position));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setFiles(List<MyWatchModels.RelateFile> files) {
        this.files = files != null ? files : new ArrayList<>();
        // Null becomes an empty list; all visible rows are rebound with the new data.
        notifyDataSetChanged();
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.fileClickListener = listener;
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView filename;
        TextView fileSize;
        TextView uploadTime;
        TextView duration;
        TextView quality;

        FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.file_icon);
            filename = itemView.findViewById(R.id.tv_filename);
            fileSize = itemView.findViewById(R.id.tv_filesize);
            uploadTime = itemView.findViewById(R.id.tv_upload_time);
            duration = itemView.findViewById(R.id.tv_duration);
            quality = itemView.findViewById(R.id.tv_video_quality);
        }

        void bind(MyWatchModels.RelateFile file) {
            // A null entry returns before any view is changed, so the row keeps its previous
            // content and listeners.
            if (file == null) return;

            // 设置文件名（自动滚动显示）
            if (file.getFile_name() != null) {
                filename.setText(file.getFile_name());
            } else {
                filename.setText("");
            }

            // 设置跑马灯滚动（item 获得焦点、filename 被 selected 时滚动）
            filename.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            filename.setMarqueeRepeatLimit(-1); // 无限重复滚动
            filename.setSingleLine(true);
            filename.setHorizontallyScrolling(true);
            filename.setFocusable(false);
            filename.setFocusableInTouchMode(false);

            // 设置文件大小和上传时间
            if (TextUtils.isEmpty(file.getFile_size())) {
                fileSize.setVisibility(View.GONE);
                uploadTime.setVisibility(View.GONE);
            } else {
                try {
                    // A non-numeric string throws here and hides only the size; for example,
                    // "1048576" is formatted from the long 1048576.
                    long sizeBytes = Long.parseLong(file.getFile_size());
                    fileSize.setText(FileUtils.formatFileSize(sizeBytes));
                    fileSize.setVisibility(View.VISIBLE);
                } catch (NumberFormatException e) {
                    fileSize.setVisibility(View.GONE);
                }

                // 格式化上传时间
                if (file.getUser_ptime() != null && file.getUser_ptime() > 0) {
                    // user_ptime is in seconds and is multiplied by 1000 because Date takes
                    // milliseconds.
                    Date date = new Date(file.getUser_ptime() * 1000);
                    uploadTime.setText(dateFormat.format(date));
                    uploadTime.setVisibility(View.GONE);
                } else {
                    uploadTime.setVisibility(View.GONE);
                }
            }

            // 加载文件缩略图
            loadThumbnail(icon, file);

            // 设置时长和清晰度
            if (file.getIv() != null && file.getIv() == 1) {
                // 设置时长
                if (file.getPlay_long() != null && file.getPlay_long() > 0) {
                    // play_long is in seconds; zero or null hides the duration.
                    String durationStr = formatDuration(file.getPlay_long());
                    duration.setText(durationStr);
                    duration.setVisibility(View.VISIBLE);
                } else {
                    duration.setVisibility(View.GONE);
                }

                // 设置清晰度
                if (file.getVdi() != null && file.getVdi() > 0) {
                    String qualityLabel = getQualityLabel(file.getVdi());
                    // Codes outside 1–5 and 100 give null, which hides the label.
                    if (qualityLabel != null) {
                        quality.setText(qualityLabel);
                        quality.setVisibility(View.VISIBLE);
                    } else {
                        quality.setVisibility(View.GONE);
                    }
                } else {
                    quality.setVisibility(View.GONE);
                }
            } else {
                duration.setVisibility(View.GONE);
                quality.setVisibility(View.GONE);
            }

            // 设置点击事件
            itemView.setOnClickListener(v -> onItemClick(file, v));
            itemView.setOnFocusChangeListener((v, hasFocus) -> onItemFocusChange(v, hasFocus));
            itemView.setFocusable(true);
            // Focusable only outside touch mode, so a touch clicks at once while D-pad navigation
            // still focuses rows.
            itemView.setFocusableInTouchMode(false);
            itemView.setOnKeyListener((v, keyCode, event) -> onItemKey(v, keyCode, event));
        }

        /**
         * For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, printed "01:02:05"; 125
         * seconds has no hours and prints "02:05".
         */
        private String formatDuration(int seconds) {
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            int secs = seconds % 60;

            if (hours > 0) {
                return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
            } else {
                return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
            }
        }

        /**
         * Codes 1–5 and 100 map to themselves and everything else maps to 0, so 7 reaches
         * MediaUtil.getQualityCode as 0.
         */
        private int normalizeQuality(int code) {
            switch (code) {
                case 5: return 5;
                case 4: return 4;
                case 3: return 3;
                case 2: return 2;
                case 1: return 1;
                case 100: return 100;
                default: return 0;
            }
        }

        /**
         * Returns null for any code without a label, so callers must check before showing it.
         */
        private String getQualityLabel(int code) {
            switch (code) {
                case 100: return "原画";
                case 5: return "4K";
                case 4: return "1080P";
                case 3: return "超清";
                case 2: return "高清";
                case 1: return "标清";
                default: return null;
            }
        }

        /**
         * The result serves as both placeholder and error image for a URL load. Videos get a
         * quality icon from MediaUtil when vdi is positive, and the default video icon otherwise.
         * Other files are matched by lowercase extension: audio, image and document types each
         * have an icon, and anything else gets the generic file icon.
         */
        private int getIconRes(MyWatchModels.RelateFile file) {
            if (file.getIv() != null && file.getIv() == 1) {
                // 视频文件：如果有清晰度信息，返回对应的视频图标
                Integer vdi = file.getVdi();
                if (vdi != null && vdi > 0) {
                    int q = normalizeQuality(vdi);
                    return MediaUtil.getQualityCode("mp4", q);
                } else {
                    return R.mipmap.ic_video_def_default;
                }
            }

            String name = file.getFile_name();
            if (name != null) {
                // Locale.ROOT keeps the extension match independent of the device language.
                String lowerName = name.toLowerCase(Locale.ROOT);
                if (lowerName.endsWith(".mp3") || lowerName.endsWith(".wav") || lowerName.endsWith(".flac") ||
                        lowerName.endsWith(".aac") || lowerName.endsWith(".m4a") || lowerName.endsWith(".wma")) {
                    return R.mipmap.ic_parttern_icon_music_big;
                } else if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") || lowerName.endsWith(".png") ||
                           lowerName.endsWith(".gif") || lowerName.endsWith(".bmp") || lowerName.endsWith(".webp")) {
                    return R.mipmap.file_img_default;
                } else if (lowerName.endsWith(".doc") || lowerName.endsWith(".docx") ||
                           lowerName.endsWith(".pdf") || lowerName.endsWith(".txt") ||
                           lowerName.endsWith(".xls") || lowerName.endsWith(".xlsx")) {
                    return R.mipmap.ic_disk_pop_choose_type_doc;
                }
            }
            return R.mipmap.five_grid_file_bg;
        }

        private void loadThumbnail(ImageView imageView, MyWatchModels.RelateFile file) {
            // The value from getU is loaded as the thumbnail URL; null or empty falls through to a
            // local icon.
            String thumbnailUrl = file.getU();
            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                int iconRes = getIconRes(file);
                // DiskCacheStrategy.ALL caches both the source and the transformed image, and
                // dontAnimate stops a fade when the placeholder is swapped for the loaded bitmap.
                Glide.with(context)
                        .load(thumbnailUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(iconRes)
                        .error(iconRes)
                        .bitmapTransform(new RoundedCornersTransformation(context, 15, 0))
                        .into(imageView);
            } else {
                // 无缩略图时按文件类型显示本地icon
                Glide.clear(imageView);
                // Clearing first cancels any Glide request still pending for this recycled view,
                // so a late load cannot replace the local icon.
                setLocalIcon(imageView, file);
            }
        }

        /**
         * Differs from getIconRes for videos without quality: these use the ico field through
         * FileIcons when present, or other_video otherwise.
         */
        private void setLocalIcon(ImageView imageView, MyWatchModels.RelateFile file) {
            // 如果 iv 表示视频（iv == 1）优先按视频显示 icon
            Integer iv = file.getIv();
            if (iv != null && iv == 1) {
                Integer vdi = file.getVdi();
                if (vdi != null && vdi > 0) {
                    int q = normalizeQuality(vdi);
                    int code = MediaUtil.getQualityCode("mp4", q);
                    imageView.setImageResource(code);
                } else {
                    // 如果服务器提供了 ico 字段，尝试使用 FileIcons 获取更友好的图标
                    if (!TextUtils.isEmpty(file.getIco())) {
                        imageView.setImageResource(FileIcons.getFileIcon(file.getIco()));
                    } else {
                        imageView.setImageResource(R.drawable.other_video);
                    }
                }
                // Videos always return here, so the extension checks below never override a video
                // icon.
                return;
            }

            // 否则按文件名后缀判断
            String name = file.getFile_name();
            if (name != null) {
                String lowerName = name.toLowerCase(Locale.ROOT);
                if (lowerName.endsWith(".mp3") || lowerName.endsWith(".wav") || lowerName.endsWith(".flac") ||
                        lowerName.endsWith(".aac") || lowerName.endsWith(".m4a") || lowerName.endsWith(".wma")) {
                    imageView.setImageResource(R.mipmap.ic_parttern_icon_music_big);
                } else if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") || lowerName.endsWith(".png") ||
                           lowerName.endsWith(".gif") || lowerName.endsWith(".bmp") || lowerName.endsWith(".webp")) {
                    imageView.setImageResource(R.mipmap.file_img_default);
                } else if (lowerName.endsWith(".doc") || lowerName.endsWith(".docx") ||
                           lowerName.endsWith(".pdf") || lowerName.endsWith(".txt") ||
                           lowerName.endsWith(".xls") || lowerName.endsWith(".xlsx")) {
                    imageView.setImageResource(R.mipmap.ic_disk_pop_choose_type_doc);
                } else {
                    imageView.setImageResource(R.mipmap.five_grid_file_bg);
                }
            } else {
                imageView.setImageResource(R.mipmap.five_grid_file_bg);
            }
        }

        private void onItemClick(MyWatchModels.RelateFile file, View view) {
            if (fileClickListener != null) {
                fileClickListener.onFileClick(file);
            }
        }

        /**
         * Selecting the file name starts its marquee; deselecting stops it. The transparent
         * background removes the focus drawable.
         */
        private void onItemFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // 设置焦点效果
                filename.setSelected(true);
                itemView.setElevation(12);
                itemView.setBackgroundResource(R.drawable.list_item_focus_background);
            } else {
                filename.setSelected(false);
                itemView.setElevation(0);
                itemView.setBackgroundResource(android.R.color.transparent);
            }
        }

        private boolean onItemKey(View v, int keyCode, KeyEvent event) {
            // 处理键盘事件
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only the first row handles up; every other row and key returns false for the
                // default focus search.
                int position = getAdapterPosition();
                // 第一个item按上键，焦点跳转到page_group布局或tab_files按钮
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position == 0) {
                    // Posting moves focus after the current key dispatch ends. Returning true
                    // stops RecyclerView from moving focus itself in the meantime.
                    itemView.post(this::focusPageGroup);
                    return true;
                }
            }
            return false;
        }

        private void focusPageGroup() {
            // The cast requires the adapter to be built with an Activity context.
            Activity activity = (Activity) context;
            View pageGroupContainer = activity.findViewById(R.id.page_group_container);
            if (pageGroupContainer != null && pageGroupContainer.getVisibility() == View.VISIBLE) {
                // 尝试按优先级顺序获取可见的page_group布局
                View pageGroup = activity.findViewById(R.id.page_group_1);
                if (pageGroup == null || pageGroup.getVisibility() != View.VISIBLE) {
                    pageGroup = activity.findViewById(R.id.page_group_2);
                }
                if (pageGroup == null || pageGroup.getVisibility() != View.VISIBLE) {
                    pageGroup = activity.findViewById(R.id.page_group_3);
                }

                // 能获取到就直接把焦点拿过来
                if (pageGroup != null && pageGroup.getVisibility() == View.VISIBLE) {
                    // After the page group takes focus, focus is cleared on the row's grandparent,
                    // and only when that view is a RecyclerView.
                    pageGroup.requestFocus();
                    // 清除当前item的焦点
                    if (itemView.getParent() != null && itemView.getParent().getParent() instanceof RecyclerView) {
                        ((RecyclerView) itemView.getParent().getParent()).clearFocus();
                    }
                }
            } else {
                // page_group_container不可见时，把焦点交给tab_files
                View tabFolderButton = activity.findViewById(R.id.tab_files);
                // When the page group container is hidden, the tab button is the fallback; if it
                // is missing or hidden too, focus stays on the row.
                if (tabFolderButton != null && tabFolderButton.getVisibility() == View.VISIBLE) {
                    tabFolderButton.requestFocus();
                    // 清除当前item的焦点
                    if (itemView.getParent() != null && itemView.getParent().getParent() instanceof RecyclerView) {
                        ((RecyclerView) itemView.getParent().getParent()).clearFocus();
                    }
                }
            }
        }
    }
}
