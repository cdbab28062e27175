/*
 * Shows the user's received records as a paged list. Records are fetched 40 at a time through a
 * record loader whose callback posts each reply to the handler. The handler sorts replies into
 * list or delete, success or failure. List pages extend or replace the records array that the
 * adapter shares, and delete replies clear the selection and reload from offset zero. The offset,
 * total and loading fields carry paging state between loadNext and the handler, and selected
 * mirrors the records toggled through the adapter's check and long-press callbacks.
 */
package com.melverel.box.androidclient.disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseActivity;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.adapter.ReceiveRecordsAdapter;
import com.melverel.box.androidclient.disk.adapter.OnRecordItemListener;
import com.melverel.box.common.listener.PageLoadListener;
import disk.service.ReceiveRecordBusiness;
import disk.action.FileActions;
import com.melverel.box.androidclient.disk.model.ReceiveRecord;
import com.melverel.box.androidclient.disk.model.ReceiveRecordList;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.FileNodeType;
import app.util2.ToastUtil;
import callback.ResultCallback;

import java.util.ArrayList;

/**
 * 新接收列表
 */
public class ReceiveRecordsActivity extends BaseActivity implements PageLoadListener{

    private ListView listView;
    ReceiveRecordsAdapter adapter;
    FileActions presenter;
    private ReceiveRecordBusiness loader;
    /**
     * Offset sent with the next page request; set from each list reply and reset to 0 by reload.
     */
    int offset = 0;
    /**
     * Record count reported by the last list reply; loadNext stops once records holds this many.
     */
    int total = 0;

    /**
     * Shared with the adapter, so changes made here show after notifyDataSetChanged.
     */
    ArrayList records = new ArrayList();
    ArrayList selected = new ArrayList();
    /**
     * Set by loadNext before a request and cleared by the handler, so scrolling cannot start a
     * second page request while one is pending.
     */
    boolean loading = false;

    public String getParentId() {
        return null;
    }

    public String getSearchKey() {
        return "";
    }

    public String getSortOrder() {
        return "";
    }

    @Override
    public void onLoadMore(int position) {
        loadNext();
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
                // Replies can arrive after the activity starts finishing; they are dropped then so
                // no dialog or view is touched.
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                // the list (102) and delete (104) replies; a failed one goes to the case after it
                BaseResult result = (BaseResult) msg.obj;
                // Any what other than 40000102 is treated as the delete reply; for example, a
                // failed list reply gives 102 + 1 = 103, and a successful delete gives 104.
                int what = (msg.what == 40000102 ? 102 : 104) + (result.isSuccessful() ? 0 : 1);
                // The success text is only ever shown for a delete, because the list case returns
                // before reaching the toast.
                String text = result.isSuccessful() ? getString(R.string.common_delete_success) : result.getErrorMessage();
                switch (what)
                {
                    case 102:

                        ReceiveRecordList resLogs = (ReceiveRecordList)msg.obj;
                        // Offset 0 means a first load or a reload, so the old rows are dropped and
                        // this page replaces them instead of being appended.
                        if (offset == 0)
                        {
                            records.clear();
                        }
                        // The next request starts after this page: the offset the server reports for
                        // it plus the records it holds.
                        offset = resLogs.getOffset() + resLogs.getDataSize();
                        total = resLogs.getCount();
                        records.addAll(resLogs.getDatas());
                        adapter.notifyDataSetChanged();
                        loading = false;

                        return;

                    case 104:
                        selected.clear();
                        // Refetches from offset 0 with a loading dialog, so deleted records
                        // disappear once the next list reply arrives.
                        reload(true);
                        // falls through: reset the loading flag and show the message
                    case 103:
                        // This case falls through to 105 as well, so a failed load clears the flag
                        // and also shows the reply's error message.
                        loading = false;
                    case 105:
                        ToastUtil.showToast(getApplicationContext(), text);
                        break;

                }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_of_receive_records_list);
        ((TextView)findViewById(R.id.title_tv)).setText("新接收");
        findViews();
        setupViews();
        setupListeners();
        presenter = new FileActions(this);
        showLoadingDialog();
        loader = new ReceiveRecordBusiness(new ResultCallback(handler));
        // First page: offset 0, 40 records, and "0" in the slot where loadNext passes the last
        // record's log id.
        loader.getRecords(offset, 40, "0", null);

    }

    @Override
    protected void onDestroy() {
        if (adapter != null)
        {
            // The adapter is only created in setupViews, so the null check covers a destroy that
            // happens before it ran.
            adapter.release();
        }
        super.onDestroy();
    }

    protected void findViews(){
        listView = (ListView)findViewById(R.id.list);
    }

    protected void setupViews() {
        adapter = new ReceiveRecordsAdapter(this, records, new OnRecordItemListener() {
            public void onClick(android.view.View v, RemoteFile data, int position) {

                // A status of "-1" marks a record whose file or folder no longer exists; only a
                // toast is shown and nothing opens.
                if ("-1".equals(data.getFileStatus())) {
                    String txt ;
                    String fileOrPathType = data.getType() == FileNodeType.FOLDER ? "文件夹" : "文件" ;
                    txt = fileOrPathType + "不存在，你已转移或删除";
                    ToastUtil.showToast(getApplicationContext(), txt);
                } else if (data.getType() == FileNodeType.FOLDER){
                    Intent intent = new Intent(ReceiveRecordsActivity.this, DiskFileActivity.class);
                    // The folder opens in DiskFileActivity with its area id, category id and name
                    // as extras.
                    intent.putExtra("to_aid", data.getAreaId().getValue());
                    intent.putExtra("to_cid", data.getCategoryId());
                    intent.putExtra("name", data.getFileName());
                    startActivity(intent);
                }else{
                    // The file is opened with an adapter built from all files of the record at
                    // this position.
                    presenter.openFile(data, presenter.createAdapter(adapter.getRecord(position).getFiles()), false);
                }
            }

            public void onItemCheck(ReceiveRecord file, int position) {
                if (file != null)
                {

                    // Toggling the record and then adding or removing it keeps selected equal to
                    // the set of records marked selected.
                    file.toggleSelected();

                    if (file.isSelected()) {
                        selected.add(file);
                    }
                    else {
                        selected.remove(file);
                    }
                    adapter.notifyDataSetChanged();

                    onSelectionChanged();
                }
            }

            public boolean onItemLongClick(ReceiveRecord item, int position) {

                if (item == null)
                {
                    // Returning false leaves a long-press on a null item unhandled.
                    return false;
                }

                // Outside select mode the long-press changes nothing but still returns true,
                // consuming the event.
                if (adapter.isSelectMode())
                {
                    item.toggleSelected();
                    if (item.isSelected()) {
                        ReceiveRecordsActivity.this.selected.add(item);
                    }
                    else {
                        ReceiveRecordsActivity.this.selected.remove(item);
                    }

                    adapter.notifyDataSetChanged();

                    onSelectionChanged();
                }

                return true;

            }
        }, this);

        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);

    }


	protected void setupListeners() {
	}

	public void handleBack() {
		// In select mode back is ignored entirely, because onBackPressed never calls the
		// superclass.
		if (!adapter.isSelectMode()) {
			finish();
		}
	}
	
	@Override
    public void onBackPressed() {
        handleBack();
	}

	/**
     * 获取下一页
     */
    public void loadNext() {
        if (loading)
        {
            return;
        }

        // Fetches only while records remain; for example, total 85 with 80 held still fetches, but
        // total 80 does not.
        if (total > records.size())
        {
            // The last loaded record's log id goes with the offset as the paging marker.
            String offsetStr = ((ReceiveRecord)records.get(records.size() - 1)).getLogId();

            System.out.println("=========loadNext=======lastLogId="+offsetStr);
            loading = true;
            showLoadingDialog();
            loader.getRecords(offset, 40, offsetStr, null);
        }
    }

    /**
     * Called after each selection toggle; its body is empty.
     */
    final void onSelectionChanged() {
    }
    
    private void reload(boolean showLoadding) {
        if (showLoadding) {
            showLoadingDialog();
        }
        // Offset 0 makes the handler clear records when the next list reply arrives.
        selected.clear();
        offset = 0;
        loader.getRecords(offset, 40, "0", null);
    }

}
