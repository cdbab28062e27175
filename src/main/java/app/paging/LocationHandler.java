/*
 * Handles location-list messages. Every message first goes through PagedAdapter's handling. Code
 * 130000111 then refreshes the view on success and tells the listener loading finished. Finally
 * every message, whatever its code, is forwarded to the owner.
 */
package app.paging;

import android.content.Context;
import android.os.Message;

import app.gallery.list.LocationListRequest;
import app.list.PagedAdapter;
import app.ui.MessageHost;
import app.util2.DebugLog2;

import com.melverel.box.base.json.BaseResult;

/**
 * 处理文件列表数据
 */
public class LocationHandler extends PagedAdapter<LocationListRequest> {

    public LocationHandler(Context context, MessageHost base) {
        super(context, base);
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        BaseResult data = (BaseResult) msg.obj;
        DebugLog2.info("Location msg="+msg.what);
        switch (msg.what) {
            case 130000111:
                if (data.isSuccessful()) {
                    notifyDataChanged();
                }
                if (listener != null) {
                    // Called whether or not the load succeeded.
                    listener.onLoaded(this.request);
                }
                break;
        }
        //将消息继续转发
        owner.handleMessage2(msg);
    }
}
