/*
 * Handles messages for the recent-records list. A successful load (120000013) refreshes the view,
 * and the listener hears about the request either way. Code 120000007 (clean) and code 120000010
 * (delete) refresh the view on success and give the listener a text: the localized success wording
 * or the server's error message. Every other code goes to PagedAdapter's handling.
 */
package app.paging;

import android.content.Context;
import android.os.Message;

import app.list.PagedAdapter;
import app.ui.MessageHost;
import app.util2.ResourceUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.NearlyRecordRequest;

/**
 * 处理文件列表数据
 */
public class DiskFileHandler extends PagedAdapter<NearlyRecordRequest> {

    public DiskFileHandler(Context context, MessageHost base) {
        super(context, base);
    }

    @Override
    public void handleMessage2(Message msg) {

        // data is a cast of msg.obj when it is a BaseResult, and null otherwise.
        BaseResult data = msg.obj instanceof BaseResult ? (BaseResult) msg.obj : null;
        switch (msg.what) {
            case 120000013:
                if (data.isSuccessful()) {
                    this.notifyDataChanged();
                }
                if (listener != null) {
                    // The listener is notified whether or not the load succeeded.
                    listener.onLoaded(request);
                }
                break;
            case 120000007:
            case 120000010:
                if (data.isSuccessful()) {
                    this.notifyDataChanged();
                }
                if (listener != null) {
                    String resText;
                    if (data.isSuccessful()) {
                        // Both codes share this branch and differ only in the success text:
                        // 120000007 gets the clean-success string and 120000010 the delete-success
                        // string.
                        if (msg.what == 120000007) {
                            resText = ResourceUtil.getString(R.string.common_clean_success);
                        } else {
                            resText = ResourceUtil.getString(R.string.common_delete_success);
                        }
                    } else {
                        resText = data.getErrorMessage();
                    }
                    listener.onResponse(msg.what, (BaseResult) msg.obj, resText);
                }
                break;
            default:
                super.handleMessage2(msg);
        }
    }
}
