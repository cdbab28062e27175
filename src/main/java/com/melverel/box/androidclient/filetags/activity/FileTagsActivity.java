/*
 * Shows the file tags in a five-column grid, loaded through FileTagsRequest, whose replies come
 * back as Handler messages routed into handleMessage2. Loading, list, empty and error states swap
 * visibility among the progress bar, the grid and the text view. The focused grid position is
 * saved in UserSettings and restored after the next load by focusing that cell. Clicking a tag
 * opens DiskFileActivity with the tag's id and name as extras.
 */
package com.melverel.box.androidclient.filetags.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.UserSettings;
import app.ui.BaseActivity;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.filetags.model.FileTagsModels;

import disk.action.PlayIntentExtras;

import filetags.FileTagsRequest;

import filetags.ui.TagAdapter;

import java.util.List;

public class FileTagsActivity extends BaseActivity
{
    private TextView titleText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private TagAdapter tagsAdapter;
    /**
     * Starts at -1, but initViews overwrites it with the saved position (default 0) before any
     * load; focusSelectedTag treats out-of-range values as 0.
     */
    private int selectedPosition = -1;
    private FileTagsRequest tagsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_tags);

        // Views must be bound before loadTags, because showLoading and the reply handling touch
        // progressBar, recyclerView and emptyText.
        initViews();
        loadTags();
    }

    private void initViews() {
        titleText = findViewById(R.id.title_text);
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.empty_text);

        // 设置标题
        titleText.setText("文件标签");

        // 获取上次选中的位置
        selectedPosition = UserSettings.getInstance().getInt("last_selected_tag_position", 0);

        // 设置网格布局 - 5列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(gridLayoutManager);

        // 创建适配器
        tagsAdapter = new TagAdapter(this);
        recyclerView.setAdapter(tagsAdapter);

        // 设置焦点监听
        tagsAdapter.setOnTagFocusListener((position, hasFocus) -> onPositionSelected(position, hasFocus));

        // 设置点击监听
        tagsAdapter.setOnTagClickListener(fileTag -> {
            onTagClicked(fileTag);
        });
    }

    private void loadTags() {
        // 显示加载状态
        showLoading();

        // 创建请求
        if (tagsRequest == null) {
            tagsRequest = new FileTagsRequest(tagsHandler, this);
        }

        // 发起请求
        tagsRequest.fetchTagsList();
    }
    /**
     * The callback runs on the thread that created the activity and returns true, so each message
     * counts as handled.
     */
    private Handler tagsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleMessage2(msg);
            return true;
        }
    });
    @Override
    public void handleMessage2(Message msg) {
        // The first code is acted on only if obj is a TagsListResponse; under that code any other
        // obj is ignored and the progress bar stays up. The second code shows a retry message, and
        // other codes do nothing.
        switch (msg.what) {
            case 160000001:
                if (msg.obj instanceof FileTagsModels.TagsListResponse) {
                    onTagsLoaded((FileTagsModels.TagsListResponse) msg.obj);
                }
                break;
            case 160000002:
                showError("加载失败，请重试");
                break;
            default:
                break;
        }
    }
    private void onTagsLoaded(FileTagsModels.TagsListResponse response) {
        Log.d("FileTagsActivity", "Response: " + (response != null ? "not null, success=" + response.isSuccess() : "null"));

        // A successful response whose list is null or empty shows the empty state, not an error.
        if (response != null && response.isSuccess() && response.getData() != null) {
            List<FileTagsModels.FileTag> tags = response.getData().getList();
            Log.d("FileTagsActivity", "Tags size: " + (tags != null ? tags.size() : "null"));

            if (tags != null && !tags.isEmpty()) {
                showTags();
                tagsAdapter.setTags(tags);
            } else {
                showEmptyTags();
            }
        } else {
            Log.e("FileTagsActivity", "Load failed: " + (response != null ? "code=" + response.getCode() + ", message=" + response.getMessage() : "response is null"));
            showError("加载失败");
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    private void showTags() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        // The 100 ms delay lets the grid lay out the items setTags adds right after, since
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out.
        recyclerView.postDelayed(() -> focusSelectedTag(), 100);
    }

    private void showEmptyTags() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("暂无标签");
    }

    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(message);
    }

    private void focusSelectedTag() {
        // 保存的位置无效时聚焦第一个
        int position = selectedPosition < 0 || selectedPosition >= tagsAdapter.getItemCount() ? 0 : selectedPosition;
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.requestFocus();
        }
    }

    /**
     * Only focus gains are recorded, and each one is written to UserSettings, so the stored value
     * is the last focused cell and survives into the next launch.
     */
    private void onPositionSelected(int position, boolean hasFocus) {
        if (hasFocus) {
            selectedPosition = position;
            // 保存当前选中的位置
            UserSettings.getInstance().putInt("last_selected_tag_position", position);
        }
    }
    private void onTagClicked(FileTagsModels.FileTag fileTag) {
        // 打印标签信息
        Log.d("FileTagsActivity", "Tag clicked - ID: " + fileTag.getId() + ", Name: " + fileTag.getName());
        // The tag id goes into the file label extra and its name into the name extra, and applyTo
        // copies both onto the Intent.
        PlayIntentExtras extras = new PlayIntentExtras();
        extras.setFileLabel(fileTag.getId());
        extras.setName(fileTag.getName());
        Intent intent = new Intent(this, DiskFileActivity.class);
        extras.applyTo(intent);
        startActivity(intent);
    }
}
