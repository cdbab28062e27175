/*
 * Paged adapter backed by a disk file request built in the constructor; it handles one extra
 * message kind for that request and passes every other message to the base adapter's handling.
 */
package app.list;

import android.content.Context;
import android.os.Message;

import app.ui.MessageHost;

import com.melverel.box.diskfile.DiskFileRequest;

public class DiskListAdapter extends PagedAdapter<DiskFileRequest> {

    public DiskListAdapter(Context context, MessageHost owner) {
        super(context, owner);
        request = new DiskFileRequest(null, this);
        setItems(request.getItems());
    }

    @Override
    public void handleMessage2(Message message) {
        switch (message.what) {
            case 40000108:
                DiskFileRequest req = (DiskFileRequest) message.obj;
                // Messages for a request not equal to the current one are dropped, so results from
                // a replaced request do not refresh this list.
                if (!req.equals(request)) {
                    return;
                }

                if (request.isSuccessful()) {
                    request.setPageSize(60);
                    reset();
                }

                // The listener is told even when the request was not successful, so it can react
                // to a failed load too.
                if (listener != null) {
                    listener.onLoaded(request);
                }
                break;
            default:
                super.handleMessage2(message);
        }
    }
}
