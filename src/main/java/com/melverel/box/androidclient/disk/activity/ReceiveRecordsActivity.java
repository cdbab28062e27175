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
import com.melverel.box.androidclient.disk.listener.LoadMoreListener;
import com.melverel.box.androidclient.disk.loader.ReceiveRecordsLoader;
import com.melverel.box.androidclient.disk.presenter.DiskFilePresenter;
import com.melverel.box.androidclient.disk.model.ReceiveRecord;
import com.melverel.box.androidclient.disk.model.ReceiveRecordsResult;
import com.melverel.box.androidclient.disk.model.DiskFile;
import com.melverel.box.common.callback.ParamsProvider;
import com.melverel.box.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 新接收列表
 */
public class ReceiveRecordsActivity extends BaseActivity implements LoadMoreListener, ParamsProvider{

    private ListView listView;
    ReceiveRecordsAdapter adapter;
    DiskFilePresenter presenter;
    private ReceiveRecordsLoader loader;
    int offset = 0;
    int total = 0;

    ArrayList records = new ArrayList();
    ArrayList selected = new ArrayList();
    boolean loading = false;

    @Override
    public String getParentId() {
        return null;
    }

    @Override
    public String getSearchKey() {
        return "";
    }

    @Override
    public String getSortOrder() {
        return "";
    }

    @Override
    public void onLoadMore(int position) {
        loadNext();
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
                // Results that arrive after the activity is finishing are ignored, so they never
                // touch its views or list.
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                switch (msg.what)
                {
                    case 102:

                        ReceiveRecordsResult resLogs = (ReceiveRecordsResult)msg.obj;
                        // An offset of 0 marks the first page or a reload, so the old rows are
                        // dropped and the new page replaces them instead of being appended.
                        if (offset == 0)
                        {
                            records.clear();
                        }
                        // The next request uses the offset and total reported by the server, not a
                        // count kept on this side.
                        offset = resLogs.getOffset();
                        total = resLogs.getTotal();
                        records.addAll(resLogs.getRecords());
                        adapter.notifyDataSetChanged();
                        loading = false;

                        return;

                    case 104:
                        selected.clear();
                        reload(true);
                        // falls through: reset the loading flag and show the message
                    case 103:
                        // This case falls through to 105 as well, so a failed load clears the flag
                        // and also shows the message in msg.obj.
                        loading = false;
                    case 105:
                        ToastUtils.show(getApplicationContext(), (String)msg.obj);
                        break;

                }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_of_receive_records_list);
        ((TextView)findViewById(R.id.title_tv)).setText("新接收");
        initLayout();
        presenter = new DiskFilePresenter(this, this);
        showLoading();
        loader = new ReceiveRecordsLoader(handler);
        // The first page asks for 40 records, the same page size used by loadNext and reload.
        loader.load(offset, 40, "0");

    }

    @Override
    protected void onDestroy() {
        if (adapter != null)
        {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    protected void findViews(){
        listView = (ListView)findViewById(R.id.list);
    }

    @Override
    protected void setupViews() {
        adapter = new ReceiveRecordsAdapter(this, records, new OnRecordItemListener() {
            public void onClick(android.view.View v, DiskFile data, int position) {

                // A state of "-1" means the source item is gone, and type 0 is a folder. Only
                // existing folders open a listing. Existing files are opened through the presenter
                // instead.
                if ("-1".equals(data.getState())) {
                    String txt ;
                    String fileOrPathType = data.getType() == 0 ? "文件夹" : "文件" ;
                    txt = fileOrPathType + "不存在，你已转移或删除";
                    ToastUtils.show(getApplicationContext(), txt);
                } else if (data.getType() == 0){
                    Intent intent = new Intent(ReceiveRecordsActivity.this, DiskFileActivity.class);
                    intent.putExtra("to_aid", data.getAid());
                    intent.putExtra("to_cid", data.getCid());
                    intent.putExtra("name", data.getName());
                    startActivity(intent);
                }else{
                    DiskFile file = presenter.findFile(adapter.getRecord(position).getFileId());
                    presenter.openFile(data,file);
                }
            }

            public void onItemCheck(ReceiveRecord file, int position) {
                if (file != null)
                {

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
                    return false;
                }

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


	@Override
	protected void setupListeners() {
	}

	public void handleBack() {
		// While the adapter is in select mode, back is consumed and the activity stays open.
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
    @Override
    public void loadNext() {
        // Only one page request runs at a time. The flag is cleared when a page arrives (102) or
        // on 103/104.
        if (loading)
        {
            return;
        }

        if (total > records.size())
        {
            // Later pages use the last loaded record's log id as the cursor, while the first page
            // and reloads pass "0". Because total starts at 0, no further page is requested until
            // a first result has arrived.
            String offsetStr = ((ReceiveRecord)records.get(records.size() - 1)).getLogId();

            System.out.println("=========loadNext=======lastLogId="+offsetStr);
            loading = true;
            showLoading();
            loader.load(offset, 40, offsetStr);
        }
    }

    final void onSelectionChanged() {
    }
    
    private void reload(boolean showLoadding) {
        if (showLoadding) {
            showLoading();
        }
        selected.clear();
        // Resetting the offset makes the 102 handler clear the list when the reply arrives.
        offset = 0;
        loader.load(offset, 40, "0");
    }

}
