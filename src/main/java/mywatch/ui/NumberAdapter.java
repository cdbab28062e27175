/*
 * Shows related files as a row of zero-padded 1-based numbers and keeps one selected index whose
 * cell shows white text. A click calls setSelectedIndex, which refreshes only the old and new
 * cells, then tells the listener which file and position were picked. With no listener set, clicks
 * change nothing. Focus gives a cell elevation and white text; on losing focus the text goes back
 * to white or normal depending on whether the cell is the selected one. D-pad up on any of the
 * first ten cells moves focus to a visible tab button in the hosting activity, so the context must
 * be an Activity.
 */
package mywatch.ui;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.mywatch.model.MyWatchModels;

import java.util.ArrayList;
import java.util.List;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.NumberViewHolder> {
    private Context context;
    private List<MyWatchModels.RelateFile> files = new ArrayList<>();
    /**
     * -1 means nothing is selected; setFiles leaves this value unchanged.
     */
    private int selectedIndex = -1;
    private OnNumberClickListener listener;

    public interface OnNumberClickListener {
        void onNumberClick(MyWatchModels.RelateFile file, int position);
    }

    public NumberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_mywatch_file_number, parent, false);
        return new NumberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {
        holder.bind(files.get(position), position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setFiles(List<MyWatchModels.RelateFile> files) {
        // Null becomes an empty list; every visible cell is rebound, and the digit width is
        // recomputed from the new size.
        this.files = files != null ? files : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Pass a position, or -1 to clear the selection. Only the old and new cells rebind, and bind
     * recomputes their selected state and color; for example, going from 2 to 5 rebinds cells 2
     * and 5.
     */
    public void setSelectedIndex(int index) {
        int oldIndex = this.selectedIndex;
        this.selectedIndex = index;
        // 更新新选中的和旧选中的item
        if (oldIndex != -1) {
            notifyItemChanged(oldIndex);
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void setOnNumberClickListener(OnNumberClickListener listener) {
        this.listener = listener;
    }

    class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        NumberViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must itself be a TextView, or this cast fails.
            textView = (TextView) itemView;
        }

        void bind(MyWatchModels.RelateFile file, int position) {
            // A null entry returns before any view is changed, so the cell keeps whatever it was
            // last bound to.
            if (file == null) return;

            // 设置左边距为4dp
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // 4dp is converted to pixels through the screen density; at density 2.0 this gives 8
            // px. It is set again on every bind.
            layoutParams.leftMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(layoutParams);

            // 确定位数 - 根据文件总数量自动适应
            String formattedNumber = formatNumber(position, files.size());
            // The width depends on files.size(), so all cells share the same number of digits.
            textView.setText(formattedNumber);

            // 设置选中状态
            boolean isSelected = position == selectedIndex;
            textView.setSelected(isSelected);

            // 根据选中状态更新文字颜色
            updateTextViewStyle(position, isSelected);

            // 设置contentDescription
            if (file.getFile_name() != null) {
                textView.setContentDescription(file.getFile_name());
            } else {
                textView.setContentDescription("");
            }

            // 设置点击事件
            itemView.setOnClickListener(v -> onItemClick(position, file, v));
            // These lambdas capture the position passed to bind, which is why the listeners are
            // set again on every bind.
            itemView.setOnFocusChangeListener((v, hasFocus) -> onItemFocusChange(position, v, hasFocus));

            // 设置键盘事件
            itemView.setOnKeyListener((v, keyCode, event) -> onItemKey(v, keyCode, event));
        }

        private String formatNumber(int position, int totalCount) {
            // 根据总数计算需要的位数
            int digits = 1;
            if (totalCount > 999) {
                digits = 4;
            } else if (totalCount > 99) {
                digits = 3;
            } else if (totalCount > 9) {
                digits = 2;
            }

            // 格式化数字，需要添加前导零
            return String.format("%0" + digits + "d", position + 1);
        }

        /**
         * Only ACTION_DOWN is handled. Returning true consumes the press so RecyclerView's own
         * focus search does not run. Other keys, the key release and the fall-through cases return
         * false and keep the default navigation.
         */
        private boolean onItemKey(View v, int keyCode, KeyEvent event) {
            // 处理键盘事件
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int position = getAdapterPosition();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // 前10个item按上键，焦点跳转到tab_files按钮
                        if (position < 10) {
                            // The cast requires the adapter to be built with an Activity context.
                            // If the button is missing or hidden, the press is left to normal
                            // navigation.
                            View tabFolderButton = ((Activity) context).findViewById(R.id.tab_files);
                            if (tabFolderButton != null && tabFolderButton.getVisibility() == View.VISIBLE) {
                                tabFolderButton.requestFocus();
                                return true;
                            }
                        }
                        // 其他item处理焦点上移
                        return false;
                }
            }
            return false;
        }

        private void updateTextViewStyle(int position, boolean isSelected) {
            // 由于背景已经在drawable中定义，只需要更新文字颜色
            if (isSelected) {
                // White marks the selected cell; every other cell uses the normal text color.
                textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.text_normal));
            }
        }

        private void onItemClick(int position, MyWatchModels.RelateFile file, View view) {
            if (listener != null) {
                // The selection is updated before the listener call, so the listener already sees
                // the new index.
                setSelectedIndex(position);
                listener.onNumberClick(file, position);
            }
        }

        private void onItemFocusChange(int position, View v, boolean hasFocus) {
            // 设置焦点效果
            if (hasFocus) {
                itemView.setElevation(12);
                itemView.setBackgroundResource(R.drawable.number_item_focus_background);
                // 焦点状态下文字也用白色
                textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                itemView.setElevation(0);
                // The same drawable is used in both states; only elevation and text color differ.
                itemView.setBackgroundResource(R.drawable.number_item_focus_background); // 通用背景
                // 失去焦点后重新应用正常样式
                if (position != selectedIndex) {
                    // Unfocused cells fall back to the color the selection rules give, so leaving
                    // the selected cell keeps it white.
                    textView.setTextColor(context.getResources().getColor(R.color.text_normal));
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
        }
    }
}
