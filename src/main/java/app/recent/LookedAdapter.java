/*
 * Binds recently watched records into list rows and reacts to their load, clean and delete
 * messages. handleMessage2 follows DiskFileHandler's logic, but it reports to callback and calls
 * notifyDataSetChanged. Other codes go to DiskFileBaseAdapter. bindItemView fills in the name, the
 * watch info, a quality icon, a text label when no maximum definition is known, and a
 * watch-progress bar.
 */
package app.recent;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import app.shortcut.DiskFileBaseAdapter;
import app.ui.MessageHost;
import app.util2.ResourceUtil;
import app.files2.MediaUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.diskfile.NearlyRecordRequest;
import com.melverel.box.video.nearlyrecord.NearlyRecord;

/**
 * 最近观看
 */
public class LookedAdapter extends DiskFileBaseAdapter<NearlyRecordRequest, LookedAdapter.LookedViewHolder> {

    /**
     * Adds the progress bar, which is looked up the first time the holder is bound.
     */
    public static class LookedViewHolder extends DiskFileBaseAdapter.ViewHolder {
        private ProgressBar progressBar; //进度条
    }

    public LookedAdapter(Context context, MessageHost base) {
        // Passes the row layout to the base class. listSize holds the icon width and height, read
        // from dimension resources.
        super(context, base, R.layout.recent_main_looked_fragment_list_item, 0);
        listSize = new int[]{ResourceUtil.getDimension(R.dimen.filelist_looked_iconwidth), ResourceUtil.getDimension(R.dimen.filelist_looked_iconheight)};
    }


    @Override
    public void handleMessage2(Message msg) {
        // data is null unless msg.obj is a BaseResult.
        BaseResult data = msg.obj instanceof BaseResult ? (BaseResult) msg.obj : null;
        switch (msg.what) {
            case 120000013:
                if (data.isSuccessful()) {
                    notifyDataSetChanged();
                }
                // The callback hears about every load result, successful or not.
                if (callback != null) {
                    callback.onLoaded(request);
                }
                break;
            case 120000007:
            case 120000010:
                if (data.isSuccessful()) {
                    notifyDataSetChanged();
                }
                if (callback != null) {
                    String resText;
                    if (data.isSuccessful()) {
                        // 120000007 gets the clean-success text and 120000010 the delete-success
                        // text; a failure carries the server's message instead.
                        if (msg.what == 120000007) {
                            resText = ResourceUtil.getString(R.string.common_clean_success);
                        } else {
                            resText = ResourceUtil.getString(R.string.common_delete_success);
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
    protected LookedViewHolder createViewHolder() {
        return new LookedViewHolder();
    }

    @Override
    protected void bindItemView(int position, LookedViewHolder holder) {
        NearlyRecord item = (NearlyRecord) this.getItem(position);
        // With no record at this position, the row is left as it is.
        if (item == null) return;
        if (holder.progressBar == null) {
            holder.progressBar = (ProgressBar) holder.itemView.findViewById(R.id.video_progress);
            // A max of 10000 means getProgress is read on a 0–10000 scale, so 2500 fills a quarter
            // of the bar.
            holder.progressBar.setMax(10000);
        }
        holder.fileNameView.setText(item.getFileName());
        holder.fileDateView.setText(item.getWatchInfo());
        // Clearing both the resource and the bitmap drops any image left in a reused row before
        // the new icon is set.
        holder.icon.setImageResource(0);
        holder.icon.setImageBitmap(null);
        // With a known max definition (above 0) the label is hidden; otherwise it shows getIco's
        // text.
        if (item.getMaxDefinition() > 0) {
            holder.videoLabel.setText("");
            holder.videoLabel.setVisibility(View.GONE);
        } else {
            holder.videoLabel.setVisibility(View.VISIBLE);
            holder.videoLabel.setText(item.getIco());
        }
        // The icon resource is chosen from both the ico value and the max definition.
        int resId = MediaUtil.getQualityCode(item.getIco(), item.getMaxDefinition());
        holder.icon.setImageResource(resId);
        int progress = item.getProgress();
        // A negative progress hides the bar; zero or more shows it.
        if (progress < 0) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.progressBar.setProgress(progress);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
