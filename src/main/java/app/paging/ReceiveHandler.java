/*
 * Handles device-album list messages. Code 130000103 refreshes the view on success and passes the
 * current request to the listener through onResponse. Other codes go to PagedAdapter. Every
 * message, handled here or not, is then forwarded to the owner.
 */
package app.paging;

import android.content.Context;
import android.os.Message;

import app.gallery.list.DeviceAlbumsRequest;
import app.list.PagedAdapter;
import app.ui.MessageHost;

import com.melverel.box.base.json.BaseResult;

/**
 * 处理文件列表数据
 */
public class ReceiveHandler extends PagedAdapter<DeviceAlbumsRequest> {

    public ReceiveHandler(Context applicationContext, MessageHost host) {
        super(applicationContext, host);
    }

    @Override
    public void handleMessage2(Message msg) {
        BaseResult data = (BaseResult) msg.obj;
        switch (msg.what) {
            case 130000103:
                if (data.isSuccessful()) {
                    notifyDataChanged();
                }
                if (listener != null) {
                    // The text argument is null, and the listener gets the request rather than the
                    // message result.
                    listener.onResponse(msg.what, this.request, null);
                }
                break;
            default:
                super.handleMessage2(msg);
        }
        owner.handleMessage2(msg);
    }
}
