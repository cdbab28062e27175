/*
 * Shows the watched-record history as a single-column list, loaded by a NearlyRecordRequest that
 * initViews attaches to the adapter. Clicking a record prepares a DiskMediaVideoRequest for its
 * pick code, and handleMessage2 later either plays it, opens the upgrade screen, or shows an error
 * whose confirm may delete the record. A long click deletes one record after confirmation, and the
 * menu key opens a clear-confirmation dialog; both need a network. DownloadEvents update the
 * matching record in place. initViews must run before the key, click and load callbacks, since
 * they use the adapter and fileLoader it creates.
 */
package recent2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import app.disk.browse.BaseFilePagerFragment;
import app.disk.browse.DirectoryChangeNotifier;
import app.event.DownloadEvent;
import app.files2.MediaUtil;
import app.paging.DiskFileHandler;
import app.ui.WeakHandler;
import app.util2.DebugLog2;
import app.util2.NetworkUtils;
import app.binder.OnItemLongClickListener;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.androidclient.ui.UpgradeVipActivity;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.DiskMediaVideoRequest;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.diskfile.NearlyRecordRequest;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.fragment.FocusGridLayoutManager;
import com.melverel.box.leanback.view.KeyRecyclerView;
import com.melverel.box.leanback.viewbinder.BaseItemViewBinder;
import com.melverel.box.leanback.viewbinder.LookedRecordViewBinder;
import com.melverel.box.video.nearlyrecord.NearlyRecord;
import com.melverel.box.video.play.VideoPlayActivity;

import dialog.CommonDialog;

import java.util.Iterator;

import ui.popup.MessageDialog;

public class RecentListFragment extends BaseFilePagerFragment<DiskFileHandler, KeyRecyclerView> implements DirectoryChangeNotifier, OnItemLongClickListener {
    /**
     * Loads the record list; created in initViews and set as the adapter's request, so it is null
     * before then.
     */
    NearlyRecordRequest fileLoader;
    /**
     * Prepares playback for a clicked record; it is created on the first click and then reused,
     * and handleMessage2 ignores messages about any other request object.
     */
    DiskMediaVideoRequest fileRequest;
    /**
     * Set through setDirectoryListener and notified by openFilter; null means nobody is notified.
     */
    private DirectoryChangeNotifier.OnDirectoryChangeListener filterListener;
    /**
     * Last record clicked for playback; removeInvalidRecord deletes it only while its pick code
     * still matches the failed request, then clears it.
     */
    private NearlyRecord pendingRecord;

    public RecentListFragment() {
        super(R.layout.frag_of_home_diskfile);
        setTitle(R.string.recent_main_looked);
    }

    /**
     * Confirm handler of the menu-key clear dialog; without a network it shows a toast and leaves
     * fileLoader untouched.
     */
    private void clearHistory(View view) {
        if (!NetworkUtils.isNetworkAvailable(getHostContext())) {
            ToastUtil.showNetworkErrorAlt(getHostContext());
            return;
        }
        this.fileLoader.reloadByStatus();
    }

    private void removeInvalidRecord(DiskMediaVideoRequest diskMediaVideoRequest, DialogInterface dialogInterface, int which) {
        int errorCode = diskMediaVideoRequest.getErrorCode();
        // Only these two error codes lead to deletion; any other failure just closes the dialog.
        if (errorCode == 20013 || errorCode == 20018) {
            RemoteFile remoteFile = this.pendingRecord;
            // The pick-code check stops a failure from deleting a record other than the one that
            // was clicked.
            if (remoteFile != null && remoteFile.getPickCode().equals(diskMediaVideoRequest.getPickCode())) {
                showLoadingDialog();
                this.fileLoader.deleteRecord(this.pendingRecord.getId2());
                // Cleared after the delete request so a second confirm finds nothing left to
                // delete.
                this.pendingRecord = null;
            }
        }
    }

    /**
     * Confirm handler of the long-click dialog, with the same network guard as clearHistory.
     */
    private void deleteRecord(NearlyRecord nearlyRecord, View view) {
        if (!NetworkUtils.isNetworkAvailable(getHostContext())) {
            ToastUtil.showNetworkErrorAlt(getHostContext());
            return;
        }
        this.fileLoader.deleteRecord(nearlyRecord.getId2());
    }

    /**
     * Plays the item whose pick code the request currently points at, passing the whole request
     * along; does nothing when the request did not succeed.
     */
    private void playRecord(DiskMediaVideoRequest diskMediaVideoRequest) {
        if (diskMediaVideoRequest.isSuccessful()) {
            ApartOfMovie other = (ApartOfMovie) diskMediaVideoRequest.getItems().get(diskMediaVideoRequest.indexOf(diskMediaVideoRequest.getPickCode()));
            VideoPlayActivity.startWithMovie(getHostActivity(), other, diskMediaVideoRequest);
        }
    }

    @Override
    protected void initViews(View view) {
        this.adapter = new DiskFileHandler(getHostActivity(), this);
        // Every NearlyRecord row uses this binder, which sends long clicks back to
        // onItemLongClick.
        BaseItemViewBinder lookedRecordViewBinder = new LookedRecordViewBinder(this, this.listView);
        lookedRecordViewBinder.setLongClickListener(this);
        this.adapter.registerBinder(NearlyRecord.class, lookedRecordViewBinder);
        // A span count of 1 gives a single-column list.
        this.layoutManager = new FocusGridLayoutManager(view.getContext(), 1, this.listView);
        // Order matters: fileLoader needs the adapter, and the adapter then takes fileLoader as
        // its request.
        this.fileLoader = new NearlyRecordRequest(null, this.adapter);
        this.adapter.setRequest(this.fileLoader);
    }

    /**
     * Returns true when the OK key was consumed. A reload takes priority; otherwise the next page
     * loads only if a refresh is pending and the list exists and is empty, so needsRefresh with 0
     * items loads, while 3 items returns false.
     */
    @Override
    public boolean performEnterAction() {
        if (reloadIfNetworkAvailable()) {
            return true;
        }
        if (!this.needsRefresh || this.adapter == null || this.adapter.getCount() != 0) {
            return false;
        }
        this.adapter.getRequest().loadNext();
        return true;
    }

    /**
     * Reports the ALL category with null folder arguments; nothing happens until
     * setDirectoryListener has been called.
     */
    public void openFilter() {
        OnDirectoryChangeListener onDirectoryChangeListener = this.filterListener;
        if (onDirectoryChangeListener != null) {
            onDirectoryChangeListener.onDirectoryChanged(this, null, null, FileCategory.ALL);
        }
    }

    @Override
    public void onItemLongClick(int position, View view) {
        NearlyRecord nearlyRecord = (NearlyRecord) this.adapter.getItem(position);
        if (nearlyRecord != null) {
            DebugLog2.info("OnItemLongClick:" + nearlyRecord.getFileName());
            // Focus starts on the negative button so a stray OK press does not delete; the icon
            // comes from the record's highest definition.
            new MessageDialog().setTitle(ResourceUtil.getString(R.string.looked_delete_one_confirm)).setPositive(R.string.ok, v -> deleteRecord(nearlyRecord, v)).setIcon(ResourceUtil.getDrawable(MediaUtil.getQualityIcon(nearlyRecord.getMaxDefinition(), true))).setMessage(nearlyRecord.getFileName()).setFocusButton(DialogInterface.BUTTON_NEGATIVE).showMessage(getHostActivity());
        }
    }

    @Override
    public boolean onKey2(KeyEvent keyEvent, boolean fromUpLevel) {
        // Key-up events never open dialogs or start loads.
        boolean isDown = keyEvent.getAction() == KeyEvent.ACTION_DOWN;
        RemoteKeyMapper.KeyAction fromKeyCode = RemoteKeyMapper.fromKeyCode(keyEvent.getKeyCode());
        // MENU is consumed even on key-up or with an empty list, so it never reaches the base
        // class.
        if (fromKeyCode == RemoteKeyMapper.KeyAction.MENU) {
            if (isDown && this.adapter.getCount() > 0) {
                new MessageDialog().setTitle(ResourceUtil.getString(R.string.looked_clear_confirm)).setPositive(R.string.ok, view -> clearHistory(view)).setFocusButton(DialogInterface.BUTTON_NEGATIVE).showMessage(getHostActivity());
            }
            return true;
        } else if (fromKeyCode != RemoteKeyMapper.KeyAction.OK || !isDown || !performEnterAction()) {
            return super.onKey2(keyEvent, fromUpLevel);
        } else {
            return true;
        }
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();
        openFilter();
        // fileLoader is non-null whenever adapter is, because initViews creates both.
        if (this.adapter != null) {
            this.fileLoader.notifyLoadComplete();
        }
    }

    @Override
    public void handleMessage2(Message message) {
        // Both message codes are matched against fileRequest so results of older or foreign
        // requests are ignored, except that 40000099 always dismisses the loading dialog first.
        int what = message.what;
        if (what != 10000004) {
            if (what == 40000099) {
                dismissLoading();
                DiskMediaVideoRequest diskMediaVideoRequest = (DiskMediaVideoRequest) message.obj;
                if (diskMediaVideoRequest == this.fileRequest) {
                    // Success plays, errno 406 or 190022 opens the upgrade screen, and any other
                    // errno shows the server message.
                    if (diskMediaVideoRequest.isSuccessful()) {
                        playRecord(diskMediaVideoRequest);
                    } else if (diskMediaVideoRequest.getErrno() == 406 || diskMediaVideoRequest.getErrno() == 190022) {
                        UpgradeVipActivity.start(getHostActivity());
                    } else {
                        // The confirm checks getErrorCode, a separate value from the errno tested
                        // above.
                        new CommonDialog.Builder(getHostActivity()).setTitle(R.string.tip).setMessage(diskMediaVideoRequest.getErrorMessage()).setNegativeButton(null, null).setPositiveButton(ResourceUtil.getString(R.string.ok_known), (dialogInterface, which) -> removeInvalidRecord(diskMediaVideoRequest, dialogInterface, which)).show();
                    }
                }
            }
        } else if (message.obj == this.fileRequest) {
            // Shown while the clicked record's request is preparing, and dismissed when 40000099
            // arrives.
            showLoadingDialog();
        }
    }

    // Applies the playback progress carried by the event to the matching record.
    public void onEventMainThread(DownloadEvent downloadEvent) {
        NearlyRecord nearlyRecord;
        // Starts as the index returned by getPage, used when that item already matches the event's
        // name.
        int position = this.adapter.getPage();
        if (downloadEvent != null) {
            try {
                // The item at that index is checked first; otherwise a scan finds the first record
                // whose pick code equals the name, so codes [a, b, c], getPage 0 and name c give
                // position 2.
                if (!TextUtils.equals(this.adapter.getRequest().getItem(this.adapter.getPage()).getPickCode(), downloadEvent.getName())) {
                    Iterator<NearlyRecord> it = this.adapter.getRequest().getItems().iterator();
                    int index = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            nearlyRecord = null;
                            break;
                        }
                        NearlyRecord next = it.next();
                        if (TextUtils.equals(next.getPickCode(), downloadEvent.getName())) {
                            nearlyRecord = next;
                            position = index;
                            break;
                        }
                        index++;
                    }
                } else {
                    nearlyRecord = this.adapter.getRequest().getItem(this.adapter.getPage());
                }
                // With no match every record stays unchanged.
                if (nearlyRecord != null) {
                    nearlyRecord.currentTime = downloadEvent.getIndex();
                    nearlyRecord.setPlayedEnd(downloadEvent.isEnabled());
                    // Stored in whole seconds: 1,700,000,000,500 ms becomes 1,700,000,000.
                    nearlyRecord.lastTime = (int) (System.currentTimeMillis() / 1000);
                    this.adapter.notifyItemChanged(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        // Without a network nothing is recorded or requested.
        if (!NetworkUtils.isNetworkAvailable(getHostContext())) {
            ToastUtil.showNetworkErrorAlt(getHostContext());
            return;
        }
        NearlyRecord nearlyRecord = (NearlyRecord) this.adapter.getItem(position);
        // canStartPlay can veto playback; the clicked record is kept for removeInvalidRecord.
        if (nearlyRecord != null && VideoPlayActivity.canStartPlay(getHostActivity())) {
            this.pendingRecord = nearlyRecord;
            // A request that already holds this pick code is reused and played at once; otherwise
            // it is reset, and preparePlay starts a fresh load whose result handleMessage2
            // receives as a message carrying the request.
            if (this.fileRequest == null || !this.fileRequest.contains(nearlyRecord.getPickCode())) {
                if (this.fileRequest == null) {
                    this.fileRequest = new DiskMediaVideoRequest(new WeakHandler<>(this), this);
                }
                this.fileRequest.reset();
                this.fileRequest.preparePlay(nearlyRecord.getPickCode());
                return;
            }
            this.fileRequest.setPickCode(nearlyRecord.getPickCode());
            playRecord(this.fileRequest);
        }
    }

    @Override
    public void onResponse(int httpStatus, BaseResult baseResult, String apiName) {
        super.onResponse(httpStatus, baseResult, apiName);
        // Only a successful response with zero items changes the empty view: the text and icon are
        // shown when emptyText is set, otherwise it is hidden.
        if (baseResult != null && baseResult.isSuccessful() && this.adapter.getCount() == 0) {
            if (!TextUtils.isEmpty(this.emptyText)) {
                showEmptyView(this.emptyText, this.emptyIcon);
            } else {
                hideEmptyView();
            }
        }
    }

    @Override
    public void onStartLoad(Bundle bundle) {
        super.onStartLoad(bundle);
    }

    @Override
    public void setDirectoryListener(OnDirectoryChangeListener onDirectoryChangeListener) {
        this.filterListener = onDirectoryChangeListener;
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    /**
     * False while listView has not been created.
     */
    @Override
    public boolean isListBelowFirstRow() {
        return this.listView != null && !this.listView.isFirstRow();
    }
}
