/*
 * Binds received-file records into rows grouped under date headers. Handles their load message
 * (40000102) and their delete or clean message (40000104). Each row shows its record's first file
 * through bindFileItem, and a row of item type 0 also shows a date line. Result texts go to
 * callback; other codes go to DiskFileBaseAdapter.
 */
package app.recent;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.shortcut.DiskFileBaseAdapter;
import app.ui.MessageHost;
import app.util2.ResourceUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.ReceiveRecord;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.ReceiveRecordRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 收到的文件
 */
public class ReceiveAdapter extends DiskFileBaseAdapter<ReceiveRecordRequest, ReceiveAdapter.ReceiveViewHolder> {

    /**
     * Date header views, looked up the first time each holder is bound.
     */
    public static class ReceiveViewHolder extends ViewHolder {
        TextView dateView;
        View dateLineLayout;
    }

    /**
     * Formatter for header dates, used only in bindItemView.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The year is read once, when the adapter is built; header dates in that year drop the year.
     */
    private int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    public ReceiveAdapter(Context context, MessageHost base) {
        super(context, base, R.layout.layout_of_receive_records_list_item, 0);
        listSize = new int[]{ResourceUtil.getDimension(R.dimen.filelist_receive_iconwidth), ResourceUtil.getDimension(R.dimen.filelist_receive_iconheight)};
    }

    @Override
    public void handleMessage2(Message msg) {
        BaseResult data = (BaseResult) msg.obj;
        switch (msg.what) {
            case 40000102:
                if (data.isSuccessful()) {
                    notifyDataSetChanged();
                }
                if (callback != null) {
                    callback.onLoaded(request);
                }
                break;
            case 40000104:
                // A result that carries a user object takes the delete path: the list is not
                // refreshed and success goes through onError. Without a user object, the result is
                // a clean.
                if (data.isSuccessful() && data.getUserObject() == null) {
                    notifyDataSetChanged();
                }
                if (callback != null) {
                    String resText;
                    if (data.isSuccessful()) {
                        if (data.getUserObject() != null) {
                            callback.onError(ResourceUtil.getString(R.string.common_delete_success));
                            // Leaves handleMessage2 without calling onResponse.
                            return;
                        } else {
                            resText = ResourceUtil.getString(R.string.common_clean_success);
                        }
                    } else {
                        resText = data.getErrorMessage();
                    }
                    callback.onResponse(msg.what, (BaseResult) msg.obj, resText);
                }
                break;
            default:
                super.handleMessage2(msg);
        }
    }


    @Override
    protected void bindItemView(int position, ReceiveViewHolder holder) {
        if (holder.dateView == null) {
            holder.dateView = (TextView) holder.itemView.findViewById(R.id.date);
            holder.dateLineLayout = holder.itemView.findViewById(R.id.date_line_layout);
        }
        ReceiveRecord item = (ReceiveRecord) this.getItem(position);
        if (item.getItemType() == 0) {
            // getEndTime is in seconds and is scaled to milliseconds; 1000L keeps the product in
            // long range.
            String date = dateFormat.format(new Date(item.getEndTime() * 1000L));
            // substring(5) drops the four-digit year and its dash, leaving only month and day.
            holder.dateView.setText(date.startsWith(String.valueOf(currentYear)) ? date.substring(5) : date);
            holder.dateLineLayout.setVisibility(View.VISIBLE);
        } else {
            holder.dateLineLayout.setVisibility(View.GONE);
        }
        // Only the record's first file is bound, so getFiles must not be empty.
        RemoteFile remoteFile = item.getFiles().get(0);
        bindFileItem(remoteFile, holder);
    }

    @Override
    protected ReceiveViewHolder createViewHolder() {
        return new ReceiveViewHolder();
    }

}
