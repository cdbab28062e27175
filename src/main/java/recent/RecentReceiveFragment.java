/*
 * Shows received-file records in the recent section through a ReceiveAdapter and a
 * ReceiveRecordRequest, which are linked in onActivityCreated. As in the other recent tabs,
 * loadNext waits until the tab has been shown, and on a visibility change it also waits until the
 * fragment is resumed. A tap acts on the record's first file: it shows a toast, opens a folder in
 * the disk browser, or opens the file through FileActions. Clear-all and delete both ask for
 * confirmation first.
 */
package recent;

import app.recent.ReceiveAdapter;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.model.ReceiveRecord;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.recent.adapter.RecentBaseListView;
import com.melverel.box.diskfile.FileNodeType;
import com.melverel.box.diskfile.ReceiveRecordRequest;
import dialog.CommonDialog;
import disk.action.FileActions;
import disk.action.PlayIntentExtras;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;

/**
 * 最近-文件接收Fragment
 */
public class RecentReceiveFragment extends RecentBaseFragment<RecentBaseListView, ReceiveAdapter> {
    /**
     * Created on the first tap on a plain file and reused for later taps.
     */
    private FileActions downloader;
    /**
     * Set in onActivityCreated; null before that.
     */
    private ReceiveRecordRequest controller;

    public RecentReceiveFragment() {
        super(R.layout.recent_main_fragment_receive);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emptyText = SpannableString.valueOf(ResourceUtil.getString(R.string.message_receive_no_find));
        emptyIcon = R.mipmap.listempty_icon_receive;

        adapter = new ReceiveAdapter(getActivity(), this);
        adapter.setCallback(loadListener);

        // The request is given the adapter and the adapter the request, so both links exist before
        // loadNext runs.
        controller = new ReceiveRecordRequest(null, adapter);
        adapter.setRequest(controller);

        listView.setAdapter(adapter);

        // When the tab was shown before the view existed, the first load runs here.
        if (shownToUser) {
            controller.loadNext();
        }
    }

    @Override
    public void onClearAll() {
        new CommonDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(ResourceUtil.getString(R.string.ReceiveFragment_clean_receive_records))
                .setPositiveButton(ResourceUtil.getString(R.string.common_clean_all), this::onCleanConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onCleanConfirmed(DialogInterface dialog, int which) {
        showProgress();
        controller.refresh();
    }

    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        // Only the first time the tab becomes visible counts; after that shownToUser stays true
        // and later calls return.
        if (!isVisibleToUser || shownToUser) {
            return;
        }
        shownToUser = true;
        if (resumed) {
            controller.loadNext();
        }
    }

    @Override
    public void onDeleteSelected() {
        // Needs list focus and a selection inside the adapter's range; -1 for no selection is
        // skipped.
        if (listView.hasFocus()) {
            int pos = listView.getSelectedItemPosition();
            if (pos >= 0 && pos < adapter.getCount()) {
                confirmDeleteRecord((ReceiveRecord) adapter.getItem(pos));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReceiveRecord record = (ReceiveRecord) parent.getItemAtPosition(position);
        // Only the first file of the record decides which branch runs.
        RemoteFile file = record.getFiles().get(0);

        // A file status of "-1" gives the not-exist toast and opens nothing.
        if ("-1".equals(file.getFileStatus())) {

            ToastUtil.showToast(getActivity(), getString(R.string.receive_file_not_exist));

        } else if (file.getType() == FileNodeType.FOLDER) {

            DiskFileActivity.start(getActivity(), new PlayIntentExtras()
                    .setCid(file.getCategoryId())
                    .setName(file.getFileName()));

        } else {

            if (downloader == null) {
                downloader = new FileActions(getActivity());
            }
            // Passes the first file together with an adapter built from the record's whole file
            // list, so the opener gets the record's other files as well.
            downloader.openFile(file, downloader.createAdapter(((ReceiveRecord) adapter.getItem(position)).getFiles()), false);
        }
    }

    private void confirmDeleteRecord(ReceiveRecord record) {
        // The prompt is the confirm text followed by the name of the record's first file.
        new CommonDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(ResourceUtil.getString(R.string.file_confirm_delete_records) + record.getFiles().get(0).getFileName())
                .setPositiveButton(ResourceUtil.getString(R.string.common_delete), (dialog, which) -> onDeleteRecordConfirmed(record, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onDeleteRecordConfirmed(ReceiveRecord record, DialogInterface dialog, int which) {
        showProgress();
        // After confirmation, progress is shown and the record's log id goes to the controller's
        // loadFrom.
        controller.loadFrom(record.getLogId());
    }
}
