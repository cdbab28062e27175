/*
 * Shows the contents of one folder inside a share and pages through it with an
 * ObtaZoFileListRequest. That request reports back through a main-looper Handler that routes into
 * handleMessage2, which then fills the adapter or switches to the empty or error view. Tapping a
 * folder starts a new instance of this activity with the same share_id and the folder's id, so
 * every folder level is its own screen. Tapping a file passes a network check and a status check,
 * then dispatches by type to the video player, FileTaskStarter for audio, or the photo slideshow.
 * The shareId is carried into every one of these requests.
 */
package com.melverel.box.androidclient.obtazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.view.EmptyView;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.androidclient.photogallery.PhotoSlideShowActivity;
import com.melverel.box.diskfile.FileNodeType;
import com.melverel.box.diskfile.DiskMediaVideoRequest;
import com.melverel.box.user.Account;
import com.melverel.box.video.play.VideoPlayActivity;

import app.ui.BaseActivity;

import app.util2.DebugLog2;
import app.util2.FileTypes;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import app.gallery.list.ImageListRequest;
import app.disk.transfer.FileTaskStarter;
import obtazo.ui.FileListAdapter;
import obtazo.ObtaZoFileListRequest;

/**
 * 共享文件列表界面
 */
public class ShareFilesActivity extends app.ui.BaseActivity {
    // 如果是文件夹，启动新的Activity并传递必要参数
    // 如果是文件，根据文件类型打开并播放

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    EmptyView emptyView;

    /**
     * Created once in loadData and reused by the scroll pager and the retry button. It is null
     * before that, which is why the scroll listener checks it.
     */
    private ObtaZoFileListRequest fileRequest;
    private FileListAdapter fileAdapter;
    /**
     * All three are read from intent extras and are null if an extra is missing. shareFid becomes
     * the request's cid, the folder being listed.
     */
    private String shareId;
    private String shareFid;
    private String shareName;

    /**
     * Uses the main looper so that handleMessage2, which changes views, runs on the UI thread.
     * This handler is the one passed to the list request.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessage2(msg);
        }
    };

    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips setContentView and binding, so none of the view fields are set on
        // that path.
        if (!restartIfRecreated(savedInstanceState))
            return;

        setContentView(R.layout.activity_share_files);
        ButterKnife.bind(this);

        // 获取传递的参数
        shareId = getIntent().getStringExtra("share_id");
        shareFid = getIntent().getStringExtra("share_fid");
        shareName = getIntent().getStringExtra("share_name");

        // shareName may be absent from the intent, in which case the layout's default title stays.
        if (tvTitle != null && shareName != null) {
            tvTitle.setText(shareName);
        }

        account = DiskApplication.getInstance().getAccount();

        // The adapter must exist before loadData, because the list-complete message writes into
        // fileAdapter.
        initRecyclerView();
        loadData();
    }

    // ========== 辅助方法 ==========
    /**
     * 判断文件是否可以打开：文件夹，或 fileStatus 为 1 或 2 的文件
     */
    private boolean canOpenFile(RemoteFile file) {
        // Folders are always openable. Files are openable only when their status is exactly "1" or
        // "2". A null status yields false, because equals is called on the literal.
        if (file.getType() == FileNodeType.FOLDER) {
            return true;
        }

        String fileStatus = file.getFileStatus();
        return "1".equals(fileStatus) || "2".equals(fileStatus);
    }

    /**
     * 进入文件夹：以新的Activity打开该文件夹
     */
    private void enterFolder(RemoteFile folder) {
        DebugLog2.verbose("ShareFilesActivity", "Enter folder: " + folder.fileName + ", fid: " + folder.fileId);
        Intent intent = new Intent(this, ShareFilesActivity.class);
        intent.putExtra("share_id", shareId);
        // The child's getId() becomes share_fid in the new screen, while shareId is passed
        // unchanged, so the child stays within the same share.
        intent.putExtra("share_fid", folder.getId());
        intent.putExtra("share_name", folder.fileName);
        startActivity(intent);
    }

    /**
     * Status is checked before type. Video is decided by file.isVideo(), while audio and image are
     * decided from the file name through FileTypes. Anything else gets a "not supported" toast.
     */
    private void openFile(RemoteFile file) {
        // 先判断文件状态
        if (!canOpenFile(file)) {
            ToastUtil.showToast(this, ResourceUtil.getString(R.string.file_not_upload_all));
            return;
        }

        // 根据文件类型调用不同方法
        if (file.isVideo()) {
            openVideo(file);
        } else if (FileTypes.isAudio(file.fileName)) {
            // 判断音乐是否支持播放
            if (FileTypes.hasCustomIcon(file)) {
                openMusic(file);
            } else {
                ToastUtil.showToastOnce(this, ResourceUtil.getString(R.string.file_not_support_play), 1001);
            }
        } else if (FileTypes.isImage(file.fileName)) {
            openPicture(file);
        } else {
            ToastUtil.showToastOnceWithText(this, ResourceUtil.getString(R.string.tip), ResourceUtil.getString(R.string.file_not_support_preview_this), 1001);
        }
    }

    /**
     * 打开文件夹或文件
     */
    private void onFileClicked(RemoteFile file) {
        // The network check comes first, so neither folders nor files open while offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showNetworkError(this);
            return;
        }

        if (file.isFolder()) {
            // 如果是文件夹，进入新的Activity
            enterFolder(file);
        } else {
            // 如果是文件，判断文件类型并播放
            openFile(file);
        }
    }

    // ========== 打开各种类型文件的方法 ==========

    /**
     * 打开音乐文件
     */
    private void openMusic(RemoteFile file) {
        DebugLog2.verbose("ShareFilesActivity", "Open music: " + file.fileName);
        // 使用FileTaskStarter播放音乐
        FileTaskStarter fileTaskStarter = new FileTaskStarter(ShareFilesActivity.this);
        // Playback goes through FileTaskStarter with the share id as the target, and null for the
        // third argument.
        fileTaskStarter.launchWithTarget(file, shareId, null);
    }

    /**
     * 打开图片文件
     * 构建ImageListRequest并遍历查找图片文件
     */
    private void openPicture(RemoteFile file) {
        DebugLog2.verbose("ShareFilesActivity", "Open picture: " + file.fileName);
        ImageListRequest request = new ImageListRequest(null, null);
        // 设置 ShareId，标识这是共享会话的图片请求
        request.setShareId(shareId);
        // position is the clicked file's index among the images only, not its adapter index. For
        // the list [folder, a.jpg, doc.txt, b.png], tapping b.png gives position 1. If no listed
        // image equals the clicked file, position stays 0.
        int position = 0;

        // 遍历整个列表查找所有图片文件
        // 如果有多个文件，将所有图片都添加到请求中；如果没有列表，只添加当前文件
        if (fileAdapter != null && fileAdapter.getItemCount() > 0) {
            int index = 0;
            // The loop filters with remoteFile.isImage(), while openFile chose this path with
            // FileTypes.isImage(fileName), so the two checks are separate.
            for (int i = 0; i < fileAdapter.getItemCount(); i++) {
                RemoteFile remoteFile = fileAdapter.getItem(i);
                if (remoteFile != null && remoteFile.isImage()) {
                    if (file.equals(remoteFile)) {
                        position = index;
                    }
                    request.addFile(remoteFile);
                    index++;
                }
            }
        } else {
            // 如果没有列表数据，只添加当前文件
            request.addFile(file);
        }

        // The pick code always comes from the clicked file, even when the request holds several
        // images.
        request.setPickCode(file.pickCode);
        request.setHasMore(false);

        // 启动图片浏览Activity
        PhotoSlideShowActivity.startFromFileList(this, request, position);
    }

    /**
     * 打开视频文件
     * 构建DiskMediaVideoRequest并启动VideoPlayActivity
     */
    private void openVideo(RemoteFile file) {
        DebugLog2.verbose("ShareFilesActivity", "Open video: " + file.fileName);
        // Every loaded video is added, but no index is passed. The player is told which one to
        // start through the ApartOfMovie file name and pick code built below.
        DiskMediaVideoRequest request = new DiskMediaVideoRequest(null, null);
        // 设置 ShareId，标识这是共享会话的视频请求
        request.setShareId(shareId);

        // 遍历整个列表查找所有视频文件
        // 如果有多个文件，将所有视频都添加到请求中；如果没有列表，只添加当前文件
        if (fileAdapter != null && fileAdapter.getItemCount() > 0) {
            for (int i = 0; i < fileAdapter.getItemCount(); i++) {
                RemoteFile remoteFile = fileAdapter.getItem(i);
                if (remoteFile != null && remoteFile.isVideo()) {
                    request.addFile(remoteFile);
                }
            }
        } else {
            // 如果没有列表数据，只添加当前文件
            request.addFile(file);
        }

        // 创建ApartOfMovie对象
        ApartOfMovie resource = new ApartOfMovie();
        resource.fileName = file.fileName;
        resource.pickCode = file.pickCode;

        // 启动视频播放Activity
        VideoPlayActivity.startWithMovie(this, resource, request);
    }

    private void initRecyclerView() {
        // This assignment must happen before loadData, because handleMessage2 reads fileAdapter
        // without a null check.
        fileAdapter = new FileListAdapter(this);
        fileAdapter.setOnFileClickListener(new FileListAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(RemoteFile file) {
                onFileClicked(file);
            }
        });

        recyclerView.setAdapter(fileAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 添加加载更多功能：滚动停止且接近列表末尾时加载下一页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only when scrolling stops, not on each scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    // Triggers within 5 rows of the end. With 40 items, a last visible position of
                    // 35 or more loads the next page. With fewer than 5 items, or none (last
                    // visible -1), the threshold is negative, so any idle state triggers.
                    if (lastVisibleItem >= totalItemCount - 5) {
                        // After a failure, scrolling does not request more pages. Loading resumes
                        // through the retry button, which calls loadData.
                        if (fileRequest != null && !fileRequest.isFailed()) {
                            fileRequest.loadNext();
                        }
                    }
                }
            }
        });
    }

    /**
     * The request is built only on the first call. Later calls, such as a retry, reuse it and
     * reload from the start.
     */
    private void loadData() {
        DebugLog2.verbose("ShareFilesActivity", "loadData() - shareId: " + shareId + ", shareFid: " + shareFid + ", shareName: " + shareName);

        if (fileRequest == null) {
            fileRequest = new ObtaZoFileListRequest(messageHandler, this);
            // 同时设置shareId和cid
            fileRequest.setShareId(shareId);
            fileRequest.setCid(shareFid);
            DebugLog2.verbose("ShareFilesActivity", "Created ObtaZoFileListRequest");
        }

        // The list is shown before any data arrives. The empty or error view replaces it only when
        // the completion message says so.
        showContentView();
        DebugLog2.verbose("ShareFilesActivity", "Calling firstPage()");
        fileRequest.reload();
    }

    private void showFileList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        // The empty message is a fixed string in the code, not a string resource.
        emptyView.showEmpty("该文件夹是空的");
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showErrorView(String error) {
        emptyView.showError(error);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Each error replaces the previous retry listener, so one tap triggers one loadData.
        emptyView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void showContentView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    // ========== 消息处理 ==========

    @Override
    public void handleMessage2(Message msg) {
        DebugLog2.verbose("ShareFilesActivity", "handleMessageInternal: msg.what=" + msg.what);
        switch (msg.what) {
            // 文件列表加载完成
            case 40000108:
                DebugLog2.verbose("ShareFilesActivity", "GET_DISK_FILE_LIST_COMPLETE received");
                if (fileRequest != null) {
                    DebugLog2.verbose("ShareFilesActivity", "FileRequest state: " + fileRequest.isState() +
                            ", error: " + fileRequest.getError() + ", item count: " +
                            fileRequest.getItems().size());

                    if (fileRequest.isState()) {
                        if (fileRequest.getItems().size() > 0) {
                            DebugLog2.verbose("ShareFilesActivity", "Got " + fileRequest.getItems().size() + " files");
                            // The adapter receives the request's whole item list on each
                            // successful message.
                            fileAdapter.setFiles(fileRequest.getItems());
                            showFileList();
                        } else {
                            // An empty result shows the empty view only when nothing is listed
                            // yet, so an empty later page leaves loaded rows visible.
                            if (fileAdapter.getItemCount() == 0) {
                                DebugLog2.verbose("ShareFilesActivity", "No data, showing empty view");
                                showEmptyView();
                            }
                        }
                    } else {
                        DebugLog2.debug("ShareFilesActivity", "Request failed: " + fileRequest.getError());
                        // A failure replaces the list with the error view only when no rows are
                        // loaded. Otherwise it is just logged and the existing rows stay.
                        if (fileAdapter.getItemCount() == 0) {
                            showErrorView(fileRequest.getError());
                        }
                    }
                } else {
                    DebugLog2.debug("ShareFilesActivity", "fileRequest is null");
                }
        }
    }
}
