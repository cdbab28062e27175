/*
 * Binds offline task rows, showing the name, the size and the move message. Handles three task
 * messages: load (70002001), delete (70002003) and clean (70002004). Results go to callback, and
 * other codes go to DiskFileBaseAdapter.
 */
package app.recent;

import android.content.Context;
import android.os.Message;

import app.shortcut.DiskFileBaseAdapter;
import app.ui.MessageHost;
import app.util2.ResourceUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.recent.model.OfflineTask;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.OfflineTaskRequest;

/**
 * 离线任务列表适配器
 */
public class OfflineAdapter extends DiskFileBaseAdapter<OfflineTaskRequest, DiskFileBaseAdapter.ViewHolder> {

    public OfflineAdapter(Context context, MessageHost base) {
        super(context, base, R.layout.recent_main_fragment_offline_list_item, 0);
        listSize = new int[]{ResourceUtil.getDimension(R.dimen.filelist_offline_iconwidth), ResourceUtil.getDimension(R.dimen.filelist_offline_iconheight)};
    }

    @Override
    protected void bindItemView(int position, ViewHolder holder) {
        OfflineTask item = (OfflineTask) this.getItem(position);
        holder.fileNameView.setText(item.getName());
        // The second line reads "<size>, <move message>".
        holder.fileDateView.setText(item.getSizeStr() + ", " + item.getMoveMsg());
    }

    @Override
    public void handleMessage2(Message msg) {
        // result is msg.obj cast directly; data is the same object when it is a BaseJson, and null
        // otherwise.
        BaseResult result = (BaseResult) msg.obj;
        BaseJson data = msg.obj instanceof BaseJson ? (BaseJson) msg.obj : null;
        switch (msg.what) {
            case 70002001:
                if (result.isSuccessful()) {
                    notifyDataSetChanged();
                }
                if (callback != null) {
                    // msg.obj itself is passed as the request, not the request field.
                    callback.onLoaded((OfflineTaskRequest) msg.obj);
                }
                break;
            case 70002003:
                if (callback != null) {
                    if (result.isSuccessful()) {
                        // A successful delete reaches the callback through onError with the
                        // delete-success text. A failure goes through onResponse with the server's
                        // message. The list is not refreshed in this case.
                        callback.onError(ResourceUtil.getString(R.string.common_delete_success));
                    } else {
                        callback.onResponse(msg.what, result, result.getErrorMessage());
                    }
                }
                break;
            case 70002004:
                if (result.isSuccessful()) {
                    notifyDataSetChanged();
                }
                if (callback != null) {
                    if (result.isSuccessful()) {
                        // On success, the clean-success text is stored with setError before
                        // onResponse reads result.getErrorMessage().
                        data.setError(ResourceUtil.getString(R.string.common_clean_success));
                    }
                    callback.onResponse(msg.what, result, result.getErrorMessage());
                }
                break;
            default:
                super.handleMessage2(msg);
        }
    }
}
