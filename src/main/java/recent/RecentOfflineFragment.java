/*
 * Shows the offline download tasks in the recent section. The adapter and an OfflineTaskRequest
 * are linked in onActivityCreated, and loading waits until the tab has been shown to the user.
 * Creation, first visibility and resume each call loadNext only when the fragment is shown and
 * ready. Clear-all and single-task delete both ask for confirmation and show progress before they
 * call the controller.
 */
package recent;

import app.recent.OfflineAdapter;
import app.util2.ResourceUtil;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.recent.adapter.RecentBaseListView;
import com.melverel.box.androidclient.recent.model.OfflineTask;
import com.melverel.box.diskfile.OfflineTaskRequest;
import dialog.CommonDialog;
import disk.action.PlayIntentExtras;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;

/**
 * 最近-离线下载Fragment
 */
public class RecentOfflineFragment extends RecentBaseFragment<RecentBaseListView, OfflineAdapter> {
    /**
     * Set in onActivityCreated and null before it, which is why onResume checks it.
     */
    OfflineTaskRequest controller;

    public RecentOfflineFragment() {
        super(R.layout.recent_main_fragment_offline);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emptyText = SpannableString.valueOf(ResourceUtil.getString(R.string.message_offline_no_find));
        emptyIcon = R.mipmap.listempty_icon_offline;

        adapter = new OfflineAdapter(getActivity(), this);
        adapter.setCallback(loadListener);

        // The request gets the adapter and the adapter gets the request back, so both links exist
        // before any loadNext call.
        controller = new OfflineTaskRequest(null, adapter);
        adapter.setRequest(controller);

        listView.setAdapter(adapter);

        // If the tab became visible before the view was created, onVisibleChanged has already set
        // shownToUser, and the first load happens here.
        if (shownToUser) {
            controller.loadNext();
        }
    }

    @Override
    public void onClearAll() {
        new CommonDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(ResourceUtil.getString(R.string.fragment_OfflineFragment_clean_offline_records))
                .setPositiveButton(ResourceUtil.getString(R.string.common_clean_all), this::onCleanConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onCleanConfirmed(DialogInterface dialog, int which) {
        showProgress();
        controller.clear();
    }

    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        // Reacts only the first time the tab becomes visible; once shownToUser is true, later
        // changes return at once.
        if (!isVisibleToUser || shownToUser) {
            return;
        }
        shownToUser = true;
        // If the fragment is not resumed yet, the load is left to onResume.
        if (resumed) {
            controller.loadNext();
        }
    }

    @Override
    public void onDeleteSelected() {
        // Acts only when the list has focus and the selection lies inside the adapter; for example
        // position -1, when nothing is selected, is skipped.
        if (listView.hasFocus()) {
            int pos = listView.getSelectedItemPosition();
            if (pos >= 0 && pos < adapter.getCount()) {
                confirmDeleteTask((OfflineTask) adapter.getItem(pos));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // controller is null if onResume comes before onActivityCreated; when it exists, it is
        // reset and the list redrawn before loadNext runs again.
        if (shownToUser && controller != null) {
            controller.reset();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            controller.loadNext();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OfflineTask task = (OfflineTask) parent.getItemAtPosition(position);
        // Only tasks with move state 1 or 2 open the disk browser at their file id; a tap on any
        // other task does nothing.
        if (task.getMove() == 1 || task.getMove() == 2) {
            DiskFileActivity.start(getActivity(), new PlayIntentExtras()
                    .setCid(task.getFileId()));
        }
    }

    private void confirmDeleteTask(OfflineTask task) {
        new CommonDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(ResourceUtil.getString(R.string.file_confirm_delete_records) + task.getName())
                .setPositiveButton(ResourceUtil.getString(R.string.common_delete), (dialog, which) -> onDeleteTaskConfirmed(task, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onDeleteTaskConfirmed(OfflineTask task, DialogInterface dialog, int which) {
        showProgress();
        controller.loadByHash(task.getInfoHash());
    }
}
