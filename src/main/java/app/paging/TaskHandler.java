/*
 * Handles main-record list messages. For 130000102 it refreshes the view when the stored request
 * reports success, then hands that request to the listener through onResponse. Any other code goes
 * to PagedAdapter's handling.
 */
package app.paging;

import android.content.Context;
import android.os.Message;

import app.gallery.list.MainRecordRequest;
import app.list.PagedAdapter;
import app.ui.MessageHost;

/**
 * 处理文件列表数据
 */
public class TaskHandler extends PagedAdapter<MainRecordRequest> {

    public TaskHandler(Context context, MessageHost base) {
        super(context, base);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 130000102:
                // Success is read from the request field, not from msg.obj.
                if (request.isSuccessful()) {
                    notifyDataChanged();
                }
                if (listener != null) {
                    listener.onResponse(msg.what, this.request, null);
                }
                break;
            default:
                super.handleMessage2(msg);
        }
    }
}
