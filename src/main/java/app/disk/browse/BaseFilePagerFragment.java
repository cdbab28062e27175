/*
 * Base fragment for a remote-key-driven, paged list of remote files. onCreateView lets the
 * subclass build the adapter and layout manager, wires them to the list view, and subscribes the
 * fragment to EventBus until onDestroyView. Every page load ends in onLoaded, which updates
 * needsRefresh and chooses between the empty view, a toast or an error view. forceLoaded starts
 * the first load once the fragment is attached. ToggleEvent and the Enter key both defer to the
 * subclass's performEnterAction. Files are opened through openFile, which either starts a folder
 * activity or delegates to a lazily created FileActions.
 */
package app.disk.browse;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.FileNodeType;
import com.melverel.box.diskfile.PagedFileRequest;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.file.LeanuiDiskFileActivity;
import com.melverel.box.leanback.view.KeyRecyclerView;

import app.event.ToggleEvent;
import app.list.PagedAdapter;
import app.ui.BaseFragment;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import app.binder.BinderContext;
import binder.BinderListener;
import de.greenrobot.event.EventBus;
import callbacks.ListenerRegistry;
import callbacks.LoadListener;
import disk.action.FileActions;
import disk.action.PlayIntentExtras;

/**
 * A is the paged adapter that owns the current request, and VIEW is the key-aware list. The
 * fragment acts as the load listener, the loading-dialog cancel listener and the
 * FileListController the host screen queries.
 */
public abstract class BaseFilePagerFragment<A extends PagedAdapter, VIEW extends KeyRecyclerView> extends BaseFragment implements LoadListener, DialogInterface.OnCancelListener, BinderContext, BinderListener, FileListController {
    protected VIEW listView;
    protected A adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * 网络错误是否重新加载
     */
    protected boolean reloadOnError = true;
    /**
     * Starts true and becomes false only after a successful load; any failed load sets it back to
     * true. forceLoaded, ToggleEvent and subclasses check it to decide whether to reload.
     */
    protected boolean needsRefresh = true;
    /**
     * Passed unchanged to FileActions.openFile for non-folder items.
     */
    protected boolean openInPlace = false;
    /**
     * Both empty-state fields are assigned in onCreateView. A blank emptyText stops onLoaded from
     * showing the empty view at all.
     */
    protected SpannableString emptyText;
    protected int emptyIcon;
    /**
     * Created on first use by getFileOperator, so this stays null until a file is opened.
     */
    private FileActions fileOperator;

    protected BaseFilePagerFragment(int layoutRes) {
        super(layoutRes);
    }

    @Override
    public void onRequestStart() {
        // Registering the cancel listener before the dialog appears means dismissing it runs
        // onCancel, which cancels the request.
        setLoadingCancelListener(this);
        showLoadingDialog();
    }

    @Override
    public void onStartLoad(Bundle bundle) {
        super.onStartLoad(bundle);

        // forceLoaded is an inherited flag. If the page was already force-loaded, starting again
        // repeats the load.
        if (forceLoaded) {
            forceLoaded();
        }

    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed whenever the list exists and only moves focus to the first item, so the
        // screen is not left.
        if (listView != null) {
            listView.requestFirstFocus();
            return true;
        }
        return false;
    }

    /**
     * Only acts when the list is missing or does not hold focus. If online, it resets the request
     * and loads the first page again. The return value is true only when that reload actually
     * started; offline, it shows a toast and returns false.
     */
    protected boolean reloadIfNetworkAvailable() {
        if (listView == null || adapter == null || !listView.hasFocus()) {
            if (adapter != null && adapter.getRequest() != null) {
                if (NetworkUtils.isConnected(getContext())) {
                    showLoadingDialog();
                    adapter.getRequest().reset();
                    adapter.getRequest().loadNext();
                    return true;
                } else {
                    ToastUtil.showNetworkErrorAlt(getContext());
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: listView is assigned before initViews so subclasses can use it, and
        // initViews must create adapter and layoutManager before they are attached below.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        emptyText = SpannableString.valueOf(getString(R.string.message_load_no_find));
        emptyIcon = R.mipmap.listempty_icon_file;
        listView = (VIEW) rootView.findViewById(R.id.list);
        initViews(rootView);
        listView.setAdapter(adapter);
        listView.setLayoutManager(layoutManager);
        adapter.setListener(this);
        // Paired with the unregister in onDestroyView so events stop arriving once the view is
        // gone.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoaded(PagedFileRequest request) {
        dismissLoading();
        if (request.isSuccessful()) {
            needsRefresh = false;
            if (request.getItemCount() == 0) {
                if (!TextUtils.isEmpty(emptyText)) {
                    showEmptyView(emptyText, emptyIcon);
                }
            } else {
                hideEmptyView();
            }
        } else {
            needsRefresh = true;
            if (!NetworkUtils.isConnected(getContext())) {
                ToastUtil.showNetworkErrorAlt(getContext());
            } else {
                if (adapter != null && adapter.getCount() == 0 && isPageSelected()) {
                    ToastUtil.showRetryPrompt(getContext());
                } else if (reloadOnError) {
                    request.reset();
                    adapter.refresh();
                    showNetworkError();
                }
            }
        }
    }

    protected abstract void initViews(View view);

    @Override
    public boolean onKey2(KeyEvent e, boolean repeat) {
        boolean customHandled = listView != null
                ? listView.handleKeyEvent(e, repeat) : false;

        if (!customHandled && e.getAction() == KeyEvent.ACTION_DOWN && RemoteKeyMapper.fromKeyCode(e.getKeyCode()) == RemoteKeyMapper.KeyAction.DOWN) {
            // 如果已选中List最后一项，并且按了DOWN按键
            if (adapter.getPage() == adapter.getItemCount() - 1 && e.getRepeatCount() == 0) {
                adapter.onPageSelected(adapter.getItemCount() - 1);
            }
        }
        return customHandled;
    }

    @Override
    public boolean isAtListEdge() {
        Log.i("bin", "BaseFilePagerFragment isFirstRow=" + (listView != null && listView.isFirstColumn()));
        return listView != null && listView.isFirstRow();
    }

    @Override
    public void forceLoaded() {
        forceLoaded = true;
        if (adapter != null && attached) {
            if (needsRefresh && !NetworkUtils.isConnected(getContext())) {
                ToastUtil.showNetworkErrorAlt(getContext());
            }
            if (adapter.getCount() == 0) {
                adapter.getRequest().loadNext();
            } else {
                this.listView.requestFocusIfEnabled();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (adapter != null && adapter.getRequest() != null) {
            adapter.getRequest().cancel();
            if (adapter.getCount() == 0) {
                getActivity().finish();
            }
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread. A toggle re-runs the enter
     * action only when the flag is set, the fragment is attached and force-loaded, and data still
     * needs refreshing.
     */
    public void onEventMainThread(ToggleEvent event) {
        if (event != null && event.isFlag() && attached && forceLoaded) {
            if (this.needsRefresh) {
                performEnterAction();
            }
        }
    }

    protected boolean isReadyToOpen(RemoteFile file) {
        // Folders always pass. Other items pass only with file status "1" or "2".
        return file.getType() == FileNodeType.FOLDER || "1".equals(file.getFileStatus()) || "2".equals(file.getFileStatus());
    }

    protected FileActions getFileOperator() {
        if (fileOperator == null) {
            fileOperator = new FileActions(getActivity());
        }
        return fileOperator;
    }

    protected void openFile(RemoteFile file) {
        // Checked before anything else, so offline clicks never reach FileActions.
        if (!NetworkUtils.isConnected(getActivity())) {
            ToastUtil.showNetworkError(getActivity());
            return;
        }
        if (file.getType() == FileNodeType.FOLDER) {
            // Inside HomeDiskFileFragment and its subclasses, a folder item does nothing here.
            // Elsewhere it starts a new folder activity keyed by category id and name.
            if (!(this instanceof HomeDiskFileFragment)) {
                PlayIntentExtras params = new PlayIntentExtras().setCid(file.getCategoryId()).setName(file.getFileName());
                LeanuiDiskFileActivity.start(getActivity(), params);
            }
        } else {
            getFileOperator().openFile(file, adapter, openInPlace);
        }
    }

    @Override
    public void onCancel2() {
        // Paired with onFinish, which removes the same registration.
        ListenerRegistry.register(this);
    }

    @Override
    public boolean isListAtTop() {
        // Assumes the list's layout manager is a LinearLayoutManager. The list counts as at the
        // top only when item 0 is the first visible one.
        LinearLayoutManager layoutManager1 = (LinearLayoutManager) listView.getLayoutManager();
        int firstPosition = layoutManager1.findFirstVisibleItemPosition();
        return 0 == firstPosition;
    }

    @Override
    public boolean isListAtBottom() {
        // A missing list counts as being at the bottom.
        return this.listView == null || this.listView.isLastColumn();
    }

    @Override
    public void setFocusLocked(boolean isLocked) {
        if (listView != null) {
            // The flag is inverted: locking focus disables focusing on the list.
            listView.setFocusedEnabled(!isLocked);
        }
    }

    protected void openFileIfUploaded(RemoteFile file) {
        if (this.isReadyToOpen(file)) {
            openFile(file);
        } else {
            ToastUtil.showToast(getActivity(), ResourceUtil.getString(R.string.file_not_upload_all));
        }
    }

    @Override
    public boolean isListAtFirstRow() {
        // Answers with the list's first-column state, and a missing list counts as true.
        return listView == null || listView.isFirstColumn();
    }

    @Override
    public boolean isListBelowFirstRow() {
        return listView != null && !listView.isFirstRow();
    }

    @Override
    public boolean onEnterPressed() {
        return performEnterAction();
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public boolean isListEmpty() {
        return adapter == null || adapter.getCount() == 0;
    }

    public abstract boolean performEnterAction();

    @Override
    public void onResponse(int httpStatus, BaseResult jsonResult, String apiName) {
        // Any API response closes the loading dialog, whatever its status.
        dismissLoading();
    }

    @Override
    public void onError(String apiName) {
        // The API name itself is the toast text.
        ToastUtil.showToast(DiskApplication.getInstance(), apiName);
    }

    @Override
    public void onFinish() {
         ListenerRegistry.unregister(this);
    }
}
