/*
 * Shows RelateFile entries in a RecyclerView grid driven by D-pad focus. Each bound cell shows the
 * file name as a marquee, a Glide-loaded thumbnail, a duration for entries with iv equal to 1 and
 * a formatted size. When there is no thumbnail URL, an icon chosen by type is shown instead.
 * Clicks go to the registered OnItemClickListener, and focus raises the cell and starts its
 * marquee. Pressing D-pad up from the first five positions moves focus to views looked up in the
 * host activity. The context given to the constructor must therefore be an Activity, and it is
 * also used for inflation and image loading.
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

import app.files2.MediaUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.transform.RoundedCornersTransformation;

public class MyWatchGridAdapter extends RecyclerView.Adapter<MyWatchGridAdapter.GridViewHolder> {

    /**
     * Starts empty, so getItemCount works before setItems is called.
     */
    private List<MyWatchModels.RelateFile> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(MyWatchModels.RelateFile file);
    }

    public MyWatchGridAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy, replaces null with an empty list, and
     * refreshes the whole grid.
     */
    public void setItems(List<MyWatchModels.RelateFile> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_mywatch_file_grid, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        MyWatchModels.RelateFile file = items.get(position);
        holder.bind(file);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the four views of one cell, looked up once per inflated layout.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView filenameView;
        TextView durationView;
        TextView sizeView;

        GridViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.file_icon);
            filenameView = itemView.findViewById(R.id.tv_filename);
            durationView = itemView.findViewById(R.id.tv_duration);
            sizeView = itemView.findViewById(R.id.tv_filesize);
        }

        void bind(MyWatchModels.RelateFile file) {
            // A null entry returns early and leaves the recycled cell showing whatever it held
            // before.
            if (file == null) return;

            String fileName = file.getFile_name();
            if (fileName != null) {
                filenameView.setText(fileName);
            } else {
                filenameView.setText("");
            }

            // A marquee needs single-line text with horizontal scrolling and runs only while the
            // view is selected, which onFocusChanged toggles. The text view stays unfocusable so
            // that focus remains on the whole cell.
            filenameView.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
            filenameView.setMarqueeRepeatLimit(-1);
            filenameView.setSingleLine(true);
            filenameView.setHorizontallyScrolling(true);
            filenameView.setFocusable(false);
            filenameView.setFocusableInTouchMode(false);

            loadThumbnail(icon, file);

            // Play length is in seconds. For example, 3725 splits into 1 hour, 2 minutes and 5
            // seconds and prints "01:02:05", while 125 has no hours and prints "02:05".
            if (file.getIv() != null && file.getIv() == 1 &&
                file.getPlay_long() != null && file.getPlay_long() > 0) {
                int hours = file.getPlay_long() / 3600;
                int minutes = (file.getPlay_long() % 3600) / 60;
                int seconds = file.getPlay_long() % 60;
                String durationText = hours > 0 ?
                    String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds) :
                    String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                durationView.setText(durationText);
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
            }

            // A missing or non-numeric size hides the size view.
            if (!TextUtils.isEmpty(file.getFile_size())) {
                try {
                    long size = Long.parseLong(file.getFile_size());
                    String sizeStr = formatFileSize(size);
                    sizeView.setText(sizeStr);
                    sizeView.setVisibility(View.VISIBLE);
                } catch (NumberFormatException e) {
                    sizeView.setVisibility(View.GONE);
                }
            } else {
                sizeView.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind because holders are reused, so each lambda
            // captures the current entry rather than an earlier one.
            itemView.setOnClickListener(view -> onItemClicked(file, view));
            itemView.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(view, hasFocus));
            itemView.setOnKeyListener((view, keyCode, event) -> onKey(view, keyCode, event));
        }

        private void onItemClicked(MyWatchModels.RelateFile file, View view) {
            if (listener != null) {
                listener.onItemClick(file);
            }
        }

        private void onFocusChanged(View view, boolean hasFocus) {
            // Focus lifts the cell to elevation 16, starts the name marquee and swaps in the focus
            // background; losing focus reverses all three.
            if (hasFocus) {
                view.setElevation(16f);
                filenameView.setSelected(true);
                view.setBackgroundResource(R.drawable.grid_item_focus_background);
            } else {
                view.setElevation(0f);
                filenameView.setSelected(false);
                view.setBackgroundResource(android.R.color.transparent);
            }
        }

        private boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key-down D-pad up is handled. Positions below 5 count as the first row. From
            // there, focus goes to the first visible page group (1, then 2, then 3) when their
            // container is visible, and otherwise to the files tab. Returning true consumes the
            // key; returning false leaves the move to default focus search, which also happens
            // when none of those views is visible.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int adapterPosition = getAdapterPosition();
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // 首行按上键时，焦点移到页面分组或文件标签
                    if (adapterPosition < 5) {
                        Activity activity = (Activity) context;
                        View pageGroupContainer = activity.findViewById(R.id.page_group_container);

                        if (pageGroupContainer != null && pageGroupContainer.getVisibility() == View.VISIBLE) {
                            View pageGroup1 = activity.findViewById(R.id.page_group_1);
                            View pageGroup2 = activity.findViewById(R.id.page_group_2);
                            View pageGroup3 = activity.findViewById(R.id.page_group_3);

                            if (pageGroup1 != null && pageGroup1.getVisibility() == View.VISIBLE) {
                                pageGroup1.requestFocus();
                                return true;
                            } else if (pageGroup2 != null && pageGroup2.getVisibility() == View.VISIBLE) {
                                pageGroup2.requestFocus();
                                return true;
                            } else if (pageGroup3 != null && pageGroup3.getVisibility() == View.VISIBLE) {
                                pageGroup3.requestFocus();
                                return true;
                            }
                        }

                        View tabFiles = activity.findViewById(R.id.tab_files);
                        if (tabFiles != null && tabFiles.getVisibility() == View.VISIBLE) {
                            tabFiles.requestFocus();
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Picks the same icon as getFileIconRes. An entry with iv 1 gets a MediaUtil quality icon
         * when vdi is positive, or the default video icon otherwise. Any other entry is matched on
         * its lower-cased name, so "Song.MP3" gets the music icon.
         */
        private void setDefaultIcon(ImageView imageView, MyWatchModels.RelateFile file) {
            if (file.getIv() != null && file.getIv() == 1) {
                Integer def = file.getVdi();
                if (def != null && def > 0) {
                    int resId = MediaUtil.getQualityCode("mp4", mapVideoDefinition(def));
                    imageView.setImageResource(resId);
                } else {
                    imageView.setImageResource(R.mipmap.ic_video_def_default);
                }
            } else {
                String fileName = file.getFile_name();
                if (fileName != null) {
                    String ext = fileName.toLowerCase(Locale.ROOT);
                    if (ext.endsWith(".mp3") || ext.endsWith(".wav") || ext.endsWith(".flac") || ext.endsWith(".aac")) {
                        imageView.setImageResource(R.mipmap.ic_parttern_icon_music_big);
                    } else if (ext.endsWith(".jpg") || ext.endsWith(".jpeg") || ext.endsWith(".png") || ext.endsWith(".gif")) {
                        imageView.setImageResource(R.mipmap.file_img_default);
                    } else if (ext.endsWith(".doc") || ext.endsWith(".pdf") || ext.endsWith(".txt")) {
                        imageView.setImageResource(R.mipmap.ic_disk_pop_choose_type_doc);
                    } else {
                        imageView.setImageResource(R.mipmap.five_grid_file_bg);
                    }
                } else {
                    imageView.setImageResource(R.mipmap.five_grid_file_bg);
                }
            }
        }

        private void loadThumbnail(final ImageView imageView, MyWatchModels.RelateFile file) {
            // With a URL, Glide loads it with rounded corners and shows the type icon while
            // loading and on failure. Without one, clearing first cancels any earlier request on
            // this reused view, so that request cannot replace the default icon set next.
            String thumbnailUrl = file.getU();

            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                int placeholderRes = getFileIconRes(file);
                Glide.with(context)
                        .load(thumbnailUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(placeholderRes)
                        .error(placeholderRes)
                        .fitCenter()
                        .bitmapTransform(new RoundedCornersTransformation(context, 15, 0))
                        .into(imageView);
            } else {
                Glide.clear(imageView);
                setDefaultIcon(imageView, file);
            }
        }

        /**
         * Picks the unit from the base-1024 logarithm and prints up to two decimals. For example,
         * 1536 gives a ratio of about 1.06, so group 1 and "1.5KB". Zero or negative sizes print
         * "0B".
         */
        private String formatFileSize(long size) {
            if (size <= 0) return "0B";

            final String[] units = {"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

            return new DecimalFormat("#.##").format(size / Math.pow(1024, digitGroups)) +
                   units[digitGroups];
        }

        private int getFileIconRes(MyWatchModels.RelateFile file) {
            if (file.getIv() != null && file.getIv() == 1) {
                Integer def = file.getVdi();
                if (def != null && def > 0) {
                    int resId = MediaUtil.getQualityCode("mp4", mapVideoDefinition(def));
                    return resId;
                }
                return R.mipmap.ic_video_def_default;
            }

            String fileName = file.getFile_name();
            if (fileName != null) {
                String ext = fileName.toLowerCase(Locale.ROOT);
                if (ext.endsWith(".mp3") || ext.endsWith(".wav") ||
                    ext.endsWith(".flac") || ext.endsWith(".aac")) {
                    return R.mipmap.ic_parttern_icon_music_big;
                } else if (ext.endsWith(".jpg") || ext.endsWith(".jpeg") ||
                          ext.endsWith(".png") || ext.endsWith(".gif")) {
                    return R.mipmap.file_img_default;
                } else if (ext.endsWith(".doc") || ext.endsWith(".pdf") || ext.endsWith(".txt")) {
                    return R.mipmap.ic_disk_pop_choose_type_doc;
                }
            }
            return R.mipmap.five_grid_file_bg;
        }

        /**
         * Passes 1 through 5 and 100 through unchanged and turns any other value into 0 before
         * MediaUtil chooses the icon.
         */
        private int mapVideoDefinition(int definition) {
            switch (definition) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                case 100:
                    return 100;
                default:
                    return 0;
            }
        }
    }
}
