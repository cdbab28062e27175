/*
 * Lists shared files in a vertical list for one of three tabs, each mapped to a share type on an
 * ObtaZoFileRequest that posts replies back through the fragment's handler into handleMessage2.
 * Pages are appended to the adapter as they arrive, and scrolling near the end asks the same
 * request for the next page. Switching tabs clears the adapter and discards the request, so
 * loadData builds a new one and replies from the old one are ignored. Tapping an entry opens it
 * for playback when the signed-in account owns it, otherwise as a share package.
 */
package com.melverel.box.androidclient.obtazo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.ui.BaseFragment;
import app.util2.DebugLog2;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.androidclient.disk.view.EmptyView;
import com.melverel.box.androidclient.obtazo.activity.ShareFilesActivity;
import com.melverel.box.androidclient.obtazo.model.ObtaZoFile;
import com.melverel.box.user.Account;

import disk.action.PlayIntentExtras;

import obtazo.ObtaZoFileRequest;

import obtazo.ui.FileListAdapter;

public class ObtaZoFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.empty_view)
    EmptyView emptyView;

    private ObtaZoFileRequest request;
    private FileListAdapter adapter;
    private Account account;
    /**
     * The tab index drives both the share type chosen in loadData and the message picked in
     * showEmptyView.
     */
    private int currentTab = 0; // 0: 全部, 1: 共享给我的, 2: 我的共享

    public ObtaZoFragment() {
        super(R.layout.fragment_family_share);
    }

    /**
     * Does nothing when the tab is unchanged, so re-selecting the current tab neither clears nor
     * reloads.
     */
    public void setCurrentTab(int tab) {
        if (currentTab != tab) {
            currentTab = tab;
            // 清空现有数据
            if (adapter != null) {
                adapter.clear();
            }
            // 强制创建新请求
            request = null;
            loadData();
        }
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The account is read once here; openFile compares its user id with each entry's owner id.
        account = DiskApplication.getInstance().getAccount();

        // setupViews runs before loadData so the adapter exists when the first reply reaches
        // handleMessage2.
        setupViews();
        loadData();
    }

    private void setupViews() {
        adapter = new FileListAdapter(getActivity());

        // 项目点击
        adapter.setOnFileClickListener(new FileListAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(RemoteFile file) {
                openFile(file);
            }
        });

        // 设置 RecyclerView
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // 分页加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading is checked only once scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastItem = lm.findLastVisibleItemPosition();
                    int itemCount = lm.getItemCount();
                    // Example: with 20 items loaded and item 15 the last visible, 15 >= 20 - 5
                    // triggers loadNext; nothing loads while no request exists or after it has
                    // failed.
                    if (lastItem >= itemCount - 5 && request != null && !request.isFailed()) {
                        DebugLog2.verbose("ObtaZoFragment", "Load more triggered");
                        request.loadNext();
                    }
                }
            }
        });
    }

    private void openFile(RemoteFile file) {
        // Only ObtaZoFile entries carry the owner and share ids used below; other RemoteFile types
        // are ignored.
        if (!(file instanceof ObtaZoFile)) {
            return;
        }

        ObtaZoFile item = (ObtaZoFile) file;
        // A null account counts as not the owner, so the entry opens as a share package.
        boolean isMyFile = account != null && account.getUserId().equals(item.getOwnerId());

        Intent intent;
        if (isMyFile) {
            // 打开文件播放
            intent = new Intent(getActivity(), DiskFileActivity.class);
            PlayIntentExtras extras = new PlayIntentExtras();
            // The share's file id goes into the cid extra that DiskFileActivity receives.
            extras.cid = item.getFileId2();
            extras.name = file.fileName;
            extras.applyTo(intent);
        } else {
            // 打开共享文件包
            intent = new Intent(getActivity(), ShareFilesActivity.class);
            // ShareFilesActivity receives the share id, the file id and the display name as string
            // extras.
            intent.putExtra("share_id", item.getShareId());
            intent.putExtra("share_fid", item.getFileId2());
            intent.putExtra("share_name", file.fileName);
        }
        startActivity(intent);
    }

    private void loadData() {
        DebugLog2.verbose("ObtaZoFragment", "loadData() called, currentTab: " + currentTab);

        // 请求为空时（首次加载或切换标签后）按当前标签重新创建
        if (request == null) {
            request = new ObtaZoFileRequest(handler, this);
            // 根据当前标签设置共享类型
            String shareTypeName;
            int shareType;
            // Tab 0 maps to type 0, tab 2 to type 1, and tab 1 or any other value falls through to
            // type 2.
            if (currentTab == 0) { // 全部
                shareType = 0;
                shareTypeName = "ALL";
            } else if (currentTab == 2) { // 我的共享
                shareType = 1;
                shareTypeName = "MY_SHARE";
            } else { // 共享给我的
                shareType = 2;
                shareTypeName = "SHARED_TO_ME";
            }
            request.setShareType(shareType);
            DebugLog2.verbose("ObtaZoFragment", "Created new ObtaZoFileRequest with shareType: " + shareTypeName);
        }

        // The list is shown before the reply arrives, and handleMessage2 switches to the empty
        // view if nothing comes back.
        showContent();
        DebugLog2.verbose("ObtaZoFragment", "Calling firstPage()");
        // reload runs on every call, on a freshly built request and on an existing one alike.
        request.reload();
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        String message = "";
        // Tab 0 gets the no-shares-at-all text, tab 1 the nobody-shared-with-you text, and any
        // other tab the you-shared-nothing text.
        switch (currentTab) {
            case 0:
                message = "还没有任何共享文件";
                break;
            case 1:
                message = "还没有人共享文件给你";
                break;
            default:
                message = "你还没有共享任何文件";
                break;
        }

        emptyView.showEmpty(message);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showContent() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog2.verbose("ObtaZoFragment", "handleMessageInternal: msg.what=" + msg.what);

        if (msg.what == 40000108) {
            DebugLog2.verbose("ObtaZoFragment", "GET_DISK_FILE_LIST_COMPLETE received");

            // 处理 ObtaZoFileRequest 类型
            if (msg.obj instanceof ObtaZoFileRequest) {
                ObtaZoFileRequest requestObj = (ObtaZoFileRequest) msg.obj;
                // Responses from a request replaced by a tab change are dropped.
                if (requestObj != request) {
                    return;
                }
                DebugLog2.verbose("ObtaZoFragment", "Request state: " + requestObj.isState() + ", error: " + requestObj.getError() + ", item count: " + requestObj.getItemCount());

                // Each page with items is appended; an empty page shows the empty view only when
                // nothing is listed yet, so an empty last page keeps earlier results.
                if (requestObj.getItemCount() > 0) {
                    DebugLog2.verbose("ObtaZoFragment", "Got " + requestObj.getItemCount() + " files");

                    adapter.addFiles(requestObj.getItems());
                    showList();
                } else if (adapter.getItemCount() == 0) {
                    DebugLog2.verbose("ObtaZoFragment", "No data, showing empty view");
                    showEmptyView();
                }
            }
            // 处理 RemoteFileList 类型
            else if (msg.obj instanceof RemoteFileList) {
                // RemoteFileList replies are handled the same way using their data list, and a
                // null data list counts as empty.
                RemoteFileList fileList = (RemoteFileList) msg.obj;
                DebugLog2.verbose("ObtaZoFragment", "FileList state: " + fileList.isSuccessful() + ", error: " + fileList.getError() + ", count: " + fileList.getCount());

                if (fileList.data != null && fileList.data.size() > 0) {
                    DebugLog2.verbose("ObtaZoFragment", "Got " + fileList.data.size() + " files");
                    adapter.addFiles(fileList.data);
                    showList();
                } else if (adapter.getItemCount() == 0) {
                    DebugLog2.verbose("ObtaZoFragment", "No data, showing empty view");
                    showEmptyView();
                }
            } else {
                // Other objects under this code are only logged, and messages with other codes are
                // ignored.
                DebugLog2.debug("ObtaZoFragment", "Unexpected object type: " + (msg.obj != null ? msg.obj.getClass().getName() : "null"));
            }
        }
    }
}
