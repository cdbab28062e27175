/*
 * Adapter for remote disk file listings backed by a DiskFileRequest. bindItemView collapses rows
 * whose item is null and otherwise delegates to bindFileItem. handleMessage2 handles a
 * list-completion message: if the message's request equals the active one, a successful result
 * refreshes the list between callback.onFinish and callback.onCancel2, and callback.onLoaded is
 * called whether or not the load succeeded. Other message codes go to the base class.
 */
package app.shortcut;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.diskfile.DiskFileRequest;
import com.melverel.box.diskfile.PagedFileRequest;

import app.ui.MessageHost;

import app.log.AppLog;

/**
 * 网盘文件列表适配器
 */
public class DiskFileListAdapter extends DiskFileBaseAdapter<DiskFileRequest, DiskFileBaseAdapter.ViewHolder> {



    /**
     * Uses the default list and grid row layouts; showDeleteTime is assigned after the base
     * constructor, which does not read it.
     */
    public DiskFileListAdapter(Context context, boolean showDeleteTime, MessageHost owner) {
        this(context, owner, R.layout.file_main_listview_item, R.layout.file_main_gridview_item);
        this.showDeleteTime = showDeleteTime;
    }

    public DiskFileListAdapter(Context context, MessageHost owner, int listLayoutRes, int gridLayoutRes) {
        super(context, owner, listLayoutRes, gridLayoutRes);
    }

    @Override
    protected void bindItemView(int position, ViewHolder itemHolder) {
        DiskFileBaseAdapter.ViewHolder holder=itemHolder;
        // getItem returns null for an out-of-range position or a failed read, and the branch below
        // handles that case.
        RemoteFile remotefile = (RemoteFile) getItem(position);

        // A null item hides the row and shrinks its height to 1 pixel; the restore branch below
        // looks for exactly that height.
        if (remotefile == null) {
            Log.w("DiskFileListAdapter", "initItemView: remotefile is null at position " + position);
            // 确保空项不占用空间
            if (holder.itemView != null) {
                holder.itemView.setVisibility(View.GONE);
                android.view.ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp != null) {
                    lp.height = 1;
                    holder.itemView.setLayoutParams(lp);
                }
            }
            return;
        }

        // 恢复正常显示
        if (holder.itemView != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            android.view.ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Only the height of 1 set by the null branch is undone, so any other height from the
            // layout is kept.
            if (lp != null && lp.height == 1) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.setLayoutParams(lp);
            }
        }

        bindFileItem(remotefile, holder);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 40000108:
                AppLog.info("DiskFileListAdapter", "GET_DISK_FILE_LIST_COMPLETE received");
                // A payload that is not a request is dropped before any comparison is made.
                if (!(msg.obj instanceof PagedFileRequest)) {
                    AppLog.warn("DiskFileListAdapter", "msg.obj is not BaseFileRequest, ignoring");
                    return;
                }
                PagedFileRequest newRequest = (PagedFileRequest) msg.obj;
                PagedFileRequest currentRequest = getActiveRequest();

                // Log request details
                String newRequestInfo = "unknown";
                String currentRequestInfo = "unknown";

                // For DiskFileRequest, get more specific info
                if (newRequest instanceof DiskFileRequest) {
                    DiskFileRequest newDiskRequest = (DiskFileRequest) newRequest;
                    newRequestInfo = "DiskFileRequest[cid=" + newDiskRequest.getCid() + ", folderTop=" + newDiskRequest.isFolderMix() + "]";
                }
                if (currentRequest instanceof DiskFileRequest) {
                    DiskFileRequest currentDiskRequest = (DiskFileRequest) currentRequest;
                    currentRequestInfo = "DiskFileRequest[cid=" + currentDiskRequest.getCid() + ", folderTop=" + currentDiskRequest.isFolderMix() + "]";
                }

                AppLog.info("DiskFileListAdapter", "request=" + newRequestInfo + ", currentRequest=" + currentRequestInfo +
                        ", equals=" + newRequest.equals(currentRequest));

                // A completion for any request other than the active one is ignored.
                if (newRequest.equals(currentRequest)) {
                    AppLog.info("DiskFileListAdapter", "Requests match, processing. successful=" + currentRequest.isSuccessful() +
                            ", hasCallback=" + (callback != null));

                    if (currentRequest.isSuccessful()) {
                        // On success the page size is set to 60 before the refresh.
                        currentRequest.setPageSize(60);

                        // 通知即将更新数据，让 callback 有机会保存滚动位置
                        if (callback != null) {
                            AppLog.info("DiskFileListAdapter", "Notifying callback before data change for position preservation");
                            callback.onFinish();
                        }

                        notifyDataSetChanged();
                        AppLog.info("DiskFileListAdapter", "notifyDataSetChanged() called");

                        // onCancel2 is called after notifyDataSetChanged, so it runs once the
                        // adapter has announced the new data.
                        if (callback != null) {
                            callback.onCancel2();
                        }
                    }
                    // onLoaded also runs for failed loads, and it is passed the active request.
                    if (callback != null) {
                        AppLog.info("DiskFileListAdapter", "Calling callback.onLoadCompleted()");
                        callback.onLoaded(currentRequest);
                    } else {
                        AppLog.warn("DiskFileListAdapter", "callback is null, cannot call onLoadCompleted()");
                    }
                } else {
                    AppLog.warn("DiskFileListAdapter", "Requests don't match, ignoring");
                }
                break;
            default:
                // Other codes, including the start message, are handled by the base adapter.
                super.handleMessage2(msg); //交给父类处理
                break;
        }
    }
}
