/*
 * Root-level browser that opens its starting directory on forceLoaded or the Enter action. Without
 * a cid, and with sortType other than NONE or RECEIVE, it first fetches a folder cid in the
 * background. That result comes back as message 40000110, after which handleMessage2 stores the
 * cid and opens the directory. requestPending prevents overlapping fetches and is cleared by the
 * result or by cancelling the dialog.
 */
package app.disk.browse;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.FolderCid;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.diskfile.UploadSource;

import app.http.CancelHandle;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;
import disk.action.FileActions;
import callback.ResultCallback;

public abstract class HomeDiskFileFragment extends FileBrowseFragment {

    private FileAid fileType = FileAid.FILE;
    private FileCategory categoryType = FileCategory.ALL;
    private String currentCid;
    /**
     * True while a cid fetch is outstanding, and cleared by the result message or a dialog cancel.
     */
    private boolean requestPending = false;
    /**
     * Controls whether forceLoaded at root re-signals load completion on the current request.
     */
    protected boolean autoRefresh = true;

    /**
     * Clears the pending flag so the next forceLoaded can fetch again; the dialog argument is not
     * used.
     */
    private void onLoadDialogCancel(final CancelHandle task, DialogInterface dialog) {
        requestPending = false;
        task.cancel();
    }

    public HomeDiskFileFragment() {
        super(R.layout.frag_of_home_diskfile);
    }

    /**
     * Same cleanup for a fetch started from performEnterAction.
     */
    private void onCreateDialogCancel(final CancelHandle task, DialogInterface dialog) {
        requestPending = false;
        task.cancel();
    }

    @Override
    public boolean performEnterAction() {
        if (reloadIfNetworkAvailable()) {
            return true;
        }
        if (!(needsRefresh && attached && forceLoaded)) {
            return false;
        }

        if (!NetworkUtils.isConnected(getContext())) {
            ToastUtil.showNetworkErrorAlt(getContext());
            return true;
        }

        if (hasListing()) {
            notifyPathChanged();
            showLoadingDialog();
            adapter.getRequest().loadNext();
            return true;
        }

        // Only this branch consults requestPending. A repeated Enter during a fetch is consumed
        // but starts nothing new.
        if (TextUtils.isEmpty(currentCid) && sortType != UploadSource.NONE && sortType != UploadSource.RECEIVE) {
            if (!requestPending) {
                requestPending = true;
                final CancelHandle task = new CancelHandle();
                showCancelableLoading(dialog -> onCreateDialogCancel(task, dialog));
                showLoadingDialog();
                FileActions.runInBackground(new ResultCallback(handler), task, null, null, sortType);
            }
            return true;
        }

        openDirectory(null, currentCid, fileType, categoryType);
        return true;
    }

    @Override
    public void forceLoaded() {
        forceLoaded = true;
        if (!hasNavigationState() || !attached) {
            return;
        }

        if (hasListing()) {
            listView.requestFocusIfEnabled();
            notifyPathChanged();

            // At root with autoRefresh, needsRefresh shows the loading dialog, and offline it
            // returns after a toast. Otherwise notifyLoadComplete is signalled on the existing
            // request without starting a new load.
            if (autoRefresh && isAtRoot()) {
                if (needsRefresh) {
                    if (!NetworkUtils.isConnected(getContext())) {
                        ToastUtil.showNetworkErrorAlt(getContext());
                        return;
                    }
                    showLoadingDialog();
                }
                adapter.getRequest().notifyLoadComplete();
            }

        } else {
            if (TextUtils.isEmpty(currentCid) && sortType != UploadSource.NONE && sortType != UploadSource.RECEIVE) {
                if (!requestPending) {
                    requestPending = true;
                    final CancelHandle task = new CancelHandle();
                    showCancelableLoading(dialog -> onLoadDialogCancel(task, dialog));
                    showLoadingDialog();
                    FileActions.runInBackground(new ResultCallback(handler), task, null, null, sortType);
                }
                return;
            }

            openDirectory(null, currentCid, fileType, categoryType);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // 获取文件夹 cid 的结果
        if (msg.what != 40000110) {
            super.handleMessage2(msg);
            return;
        }

        dismissLoading();
        requestPending = false;

        BaseJson jsonResult = (BaseJson) msg.obj;
        if (jsonResult.isSuccessful()) {
            needsRefresh = false;
            // A successful result for this message is expected to be a FolderCid carrying the cid.
            currentCid = ((FolderCid) jsonResult).cid;
            openDirectory(null, currentCid, fileType, categoryType);
        } else {
            needsRefresh = true;
            if (!NetworkUtils.isConnected(getContext())) {
                ToastUtil.showNetworkErrorAlt(getContext());
            } else {
                if (adapter != null && adapter.getCount() == 0 && isPageSelected()) {
                    ToastUtil.showRetryPrompt(getContext());
                }
            }
        }
    }

    @Override
    public void onStartLoad(Bundle savedInstanceState) {
        super.onStartLoad(savedInstanceState);
    }

    public void setFileType(FileAid fileType) {
        this.fileType = fileType;
    }

    public void setCurrentCid(String currentCid) {
        this.currentCid = currentCid;
    }

    public void setCategoryType(FileCategory categoryType) {
        this.categoryType = categoryType;
    }

}
