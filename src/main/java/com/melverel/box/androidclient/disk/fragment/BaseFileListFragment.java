/*
 * Base fragment for the disk file lists, generic over the grid view type and its adapter. It looks
 * up the list view itself, but subclasses create the adapter and start loading. Load results
 * arrive through onLoaded, which either shows the empty tip and icon for an empty successful page
 * or, on failure, resets the request and shows a network error. A file choice goes through
 * onFileSelected, then isOpenable, then openFile, which either starts DiskFileActivity for folders
 * and multi-files or hands the file to FileActions. Cancelling the loading dialog cancels the
 * adapter's request, and onCancel2 and onFinish add this fragment to ListenerRegistry and remove
 * it again.
 */
package com.melverel.box.androidclient.disk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.files2.ActivityStack;
import app.settings.UserSettings;
import app.shortcut.DiskFileBaseAdapter;
import app.shortcut.FileGridView;
import app.ui.BaseFragment;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.FileNodeType;
import com.melverel.box.diskfile.PagedFileRequest;

import callbacks.ListenerRegistry;
import callbacks.LoadListener;

import disk.action.FileActions;
import disk.action.PlayIntentExtras;

/**
 * 文件列表基类
 */
public abstract class BaseFileListFragment<LV extends FileGridView, LA extends DiskFileBaseAdapter> extends BaseFragment
        implements LoadListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

    /**
     * Found in onCreateView under R.id.list and cast unchecked to LV, so each layout must hold a
     * view of that type there.
     */
    protected LV listView;
    /**
     * Never assigned in this class; onLoaded dereferences it on the failure path without a null
     * check, so a subclass must set it before its first load completes.
     */
    protected LA adapter;
    /**
     * Created in onActivityCreated, so openFile depends on that callback having run.
     */
    protected FileActions opener;
    /**
     * When null or empty, a successful load with zero items shows no empty view at all.
     */
    protected SpannableString emptyTip;
    protected int emptyIcon;
    /**
     * When false, a failed load only dismisses the loading dialog here.
     */
    protected boolean reloadOnError = true;
    /**
     * Passed unchanged to FileActions.openFile for non-folder files.
     */
    protected boolean useDiskFileList = false;

    public BaseFileListFragment(int layout) {
        super(layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cancelling the loading dialog is routed to onCancel(DialogInterface) below.
        setLoadingCancelListener(this);
        opener = new FileActions(getActivity());
    }

    public void setGridMode(boolean isImageModel, boolean saveSetting) {
        listView.setIconMode(isImageModel);
        // The selector is only changed when ActivityStack.isNotDebugMode() returns true; otherwise
        // the current selector stays.
        if (ActivityStack.isNotDebugMode()) {
            if (isImageModel) {
                listView.setSelector(R.drawable.selector_grid_item_focused);
            } else {
                listView.setSelector(android.R.color.transparent);
            }
        }
        if (saveSetting) {
            // Stored code: 2 for icon mode, 1 for list mode, so setGridMode(true, true) saves 2.
            UserSettings.getInstance().setDiskDisplayModel(isImageModel ? 2 : 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView = (LV) view.findViewById(R.id.list);
        listView.applyScrollStyle();
        listView.setOnItemClickListener(this);
        // Defaults for the empty view; a subclass may replace them after this runs, as the search
        // fragment does with emptyIcon.
        emptyTip = SpannableString.valueOf(getString(R.string.message_load_no_find));
        emptyIcon = R.mipmap.listempty_icon_file;

        return view;
    }

    @Override
    public void onLoaded(PagedFileRequest request) {
        // Dismissed before checking the outcome, pairing with showLoadingDialog in onStart on
        // every path.
        dismissLoading();
        if (request.isSuccessful()) {
            if (request.getItemCount() == 0) {
                if (!TextUtils.isEmpty(emptyTip)) {
                    showEmptyView(emptyTip, emptyIcon);
                }
            } else {
                hideEmptyView();
            }
        } else if (reloadOnError) {
            // Resetting the request and then notifying clears stale rows from the list before the
            // error is shown.
            request.reset();
            adapter.notifyDataSetChanged();
            showNetworkError();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The adapter may not exist yet if the dialog is cancelled early, hence both null checks.
        if (adapter != null && adapter.getRequest() != null) {
            adapter.getRequest().cancel();
            // With no items loaded, cancelling would leave an empty screen, so the activity is
            // closed instead.
            if (adapter.getCount() == 0) {
                getActivity().finish();
            }
        }
    }

    /**
     * Folders always pass; other types pass only when the status string equals "1" or "2", so a
     * null status fails without throwing.
     */
    protected boolean isOpenable(RemoteFile file) {
        return file.getType() == FileNodeType.FOLDER || "1".equals(file.getFileStatus()) || "2".equals(file.getFileStatus());
    }

    // In icon mode, left/right keys wrap the selection across grid rows
    public boolean handleDpadKey(KeyEvent event) {
        int action = event.getAction();
        final int keyCode = event.getKeyCode();

        // Only key-down events in icon mode while the list itself holds focus are handled;
        // everything else returns false for default handling.
        if (action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && listView.isIconMode() && getActivity().getCurrentFocus() == listView) {
            int position = listView.getSelectedItemPosition();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // With 4 columns, LEFT at position 4 (first of the second row) selects 3, the end
                // of the row above; position 0 is left alone.
                if (position > 0 && position % listView.getColumnCount() == 0) {
                    listView.setSelection(position - 1);
                    return true;
                }
            } else {
                // With 4 columns, RIGHT at position 3 gives 4, and 4 % 4 == 0 selects the next
                // row's first item. Moving past the last item is consumed so the selection stays
                // put.
                position += 1;
                if (position >= listView.getCount()) {
                    return true;
                }
                if (position % listView.getColumnCount() == 0) {
                    listView.setSelection(position);
                    return true;
                }
            }
        }
        return false;
    }

    protected void openFile(RemoteFile file) {
        // The network check comes before the type check, so even folder navigation needs a
        // connection.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showNetworkError(getActivity());
            return;
        }
        if (file.getType() == FileNodeType.FOLDER) {
            // Folders open by their category id, while multi-files below open by their parent id;
            // when this fragment is a DiskFileFragment, neither is opened here.
            if (!(this instanceof DiskFileFragment)) {
                DiskFileActivity.start(getActivity(), new PlayIntentExtras().setCid(file.getCategoryId()).setName(file.getFileName()));
            }
        } else if (file.getType() == FileNodeType.MULTI_FILE) {
            if (!(this instanceof DiskFileFragment)) {
                DiskFileActivity.start(getActivity(), new PlayIntentExtras().setCid(file.getParentId()).setName(file.getFileName()));
            }
        } else {
            // Other types go to FileActions along with the adapter and the useDiskFileList flag.
            opener.openFile(file, adapter, useDiskFileList);
        }
    }

    protected void onFileSelected(RemoteFile file) {
        if (isOpenable(file)) {
            openFile(file);
        } else {
            // Files that fail isOpenable only produce a toast and are never opened.
            ToastUtil.showToast(getActivity(), ResourceUtil.getString(R.string.file_not_upload_all));
        }
    }

    @Override
    public void onStart() {
        // LoadListener.onStart shares its name with the fragment's own onStart, which must call
        // through to super; BaseFragment shows no loading dialog for the lifecycle's call. This is
        // paired with dismissLoading in onLoaded and onResponse.
        super.onStart();
        showLoadingDialog();
    }

    public boolean isGridMode() {
        return listView.isIconMode();
    }

    @Override
    protected boolean usesHandler() {
        return false;
    }

    @Override
    public void onError(String reason) {
        // The toast uses the application instance as its context rather than the activity.
        ToastUtil.showToast(DiskApplication.getInstance(), reason);
    }

    @Override
    public void onCancel2() {
        // onFinish removes the registration made here.
        ListenerRegistry.register(this);
    }

    @Override
    public void onResponse(int method, BaseResult result, String requestId) {
        // Only dismisses the loading dialog; the method, result and request id are ignored here.
        dismissLoading();
    }

    @Override
    public void onFinish() {
        ListenerRegistry.unregister(this);
    }
}
