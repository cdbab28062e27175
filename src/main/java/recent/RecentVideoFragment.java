/*
 * Lists recently watched videos and starts playback for a tapped one. A NearlyRecordRequest fills
 * the LookedAdapter through refresh(true) on first visibility or on resume. A tap resolves the
 * record's pick code through a DiskMediaVideoRequest. Its result comes back in handleMessage and
 * opens VideoPlayActivity or, on failure, a VIP upgrade screen or an error dialog. The tap, the
 * handler, the error dialog and onCancel share fetchTask and selectedRecord.
 */
package recent;

import app.recent.LookedAdapter;
import app.ui.WeakHandler;
import app.util2.ResourceUtil;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.androidclient.recent.adapter.RecentBaseListView;
import com.melverel.box.androidclient.ui.UpgradeVipActivity;
import com.melverel.box.diskfile.DiskMediaVideoRequest;
import com.melverel.box.diskfile.NearlyRecordRequest;
import com.melverel.box.video.nearlyrecord.NearlyRecord;
import com.melverel.box.video.play.VideoPlayActivity;
import dialog.CommonDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;

/**
 * 最近-在看Fragment
 */
public class RecentVideoFragment extends RecentBaseFragment<RecentBaseListView, LookedAdapter> {
    NearlyRecordRequest controller;
    /**
     * The one current video request. handleMessage ignores messages from any other request, and a
     * tap reuses this request when it already holds the pick code.
     */
    DiskMediaVideoRequest fetchTask;
    /**
     * The last tapped record, kept so the error dialog can delete it when its pick code matches
     * the failed request.
     */
    private NearlyRecord selectedRecord;

    public RecentVideoFragment() {
        super(R.layout.recent_main_fragment_looked);
    }

    /**
     * The progress dialog can be dismissed, and onCancel then cancels fetchTask and drops it.
     */
    @Override
    protected boolean isProgressCancelable() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emptyText = SpannableString.valueOf(ResourceUtil.getString(R.string.message_recent_no_find));
        emptyIcon = R.mipmap.listempty_icon_history;

        adapter = new LookedAdapter(getActivity(), this);
        adapter.setCallback(loadListener);

        controller = new NearlyRecordRequest(null, adapter);
        adapter.setRequest(controller);

        // No load starts here; the first one is refresh(true) from onResume or onVisibleChanged
        // once the tab is shown.
        listView.setAdapter(adapter);
    }

    @Override
    public void onClearAll() {
        new CommonDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(ResourceUtil.getString(R.string.common_clean_explore_records))
                .setPositiveButton(ResourceUtil.getString(R.string.common_clean_all), this::onCleanConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onCleanConfirmed(DialogInterface dialog, int which) {
        showProgress();
        controller.reloadByStatus();
    }

    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        // Only the first time the tab becomes visible counts; if the fragment is not resumed yet,
        // onResume does the load.
        if (!isVisibleToUser || shownToUser) {
            return;
        }
        shownToUser = true;
        if (resumed) {
            refresh(true);
        }
    }

    @Override
    public void onDeleteSelected() {
        if (listView.hasFocus()) {
            int pos = listView.getSelectedItemPosition();
            if (pos >= 0 && pos < adapter.getCount()) {
                confirmDeleteRecord((NearlyRecord) adapter.getItem(pos));
            }
        }
    }

    /**
     * With full set, the controller is reset and its page size becomes the larger of 10 and the
     * count loaded so far. For example, 25 loaded gives 25 and 3 gives 10. The count is read
     * before reset runs.
     */
    public void refresh(boolean full) {
        if (full) {
            int count = controller.getItemCount();
            controller.reset();
            controller.setPageSize(Math.max(count, 10));
        }

        if (controller.canLoadMore()) {
            controller.loadNext();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shownToUser) {
            refresh(true);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Progress is shown only when this message comes from the current fetchTask.
            case 10000004:
                if (msg.obj == fetchTask) {
                    showProgress();
                }
                break;

            case 40000099:
                // Progress is hidden before the identity check, so a result from an old request
                // still clears it.
                hideProgress();
                DiskMediaVideoRequest request = (DiskMediaVideoRequest) msg.obj;
                // A result from any request other than the current fetchTask is ignored, including
                // one that onCancel has dropped.
                if (request != fetchTask) {
                    return;
                }
                if (request.isSuccessful()) {
                    openPlayer(request);
                } else {
                    int errno = request.getErrno();
                    // errno 406 or 190022 opens the VIP upgrade screen; any other errno shows the
                    // request's error message with a single acknowledge button.
                    if (errno == 406 || errno == 190022) {
                        UpgradeVipActivity.start(getActivity());
                    } else {
                        new CommonDialog.Builder(getActivity())
                                .setTitle(R.string.tip)
                                .setMessage(request.getErrorMessage())
                                .setNegativeButton(null, null)
                                .setPositiveButton(ResourceUtil.getString(R.string.ok_known),
                                        (dialog, which) -> onDeleteErrorConfirmed(request, dialog, which))
                                .show();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void onDeleteErrorConfirmed(DiskMediaVideoRequest request, DialogInterface dialog, int which) {
        int error = request.getErrorCode();
        // Deletes the tapped record only for error codes 20013 and 20018 and only when its pick
        // code matches the failed request; clearing selectedRecord makes a repeat do nothing.
        if (error == 20013 || error == 20018) {
            if (selectedRecord != null && selectedRecord.getPickCode().equals(request.getPickCode())) {
                showProgress();
                controller.deleteRecord(selectedRecord.getId2());
                selectedRecord = null;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // After cancel, the request's late result fails the check in handleMessage, and the next
        // tap builds a new request.
        if (fetchTask != null) {
            fetchTask.cancel();
            fetchTask = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NearlyRecord record = (NearlyRecord) adapter.getItem(position);
        if (record == null) {
            return;
        }
        if (!VideoPlayActivity.canStartPlay(getActivity())) {
            return;
        }
        selectedRecord = record;
        // A request that already holds this pick code is pointed at it and the player opens at
        // once; otherwise the one request is reset and asked to prepare the new pick code, and the
        // result arrives in handleMessage.
        if (fetchTask != null && fetchTask.contains(record.getPickCode())) {
            fetchTask.setPickCode(record.getPickCode());
            openPlayer(fetchTask);
        } else {
            if (fetchTask == null) {
                fetchTask = new DiskMediaVideoRequest(new WeakHandler<>(this), this);
            }
            fetchTask.reset();
            fetchTask.preparePlay(record.getPickCode());
        }
    }

    private void openPlayer(DiskMediaVideoRequest request) {
        if (request.isSuccessful()) {
            // The item played is the entry at the index of the request's current pick code, cast
            // to ApartOfMovie.
            int index = request.indexOf(request.getPickCode());
            ApartOfMovie apart = (ApartOfMovie) request.getItems().get(index);
            VideoPlayActivity.startWithMovie(getActivity(), apart, request);
        }
    }

    private void confirmDeleteRecord(NearlyRecord record) {
        new CommonDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(ResourceUtil.getString(R.string.file_confirm_delete_records) + record.getFileName())
                .setPositiveButton(ResourceUtil.getString(R.string.common_delete), (dialog, which) -> onDeleteRecordConfirmed(record, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onDeleteRecordConfirmed(NearlyRecord record, DialogInterface dialog, int which) {
        showProgress();
        // Asks the controller to delete by the record's id2 after the user confirms.
        controller.deleteRecord(record.getId2());
    }
}
