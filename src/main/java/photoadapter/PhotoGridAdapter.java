/*
 * Backs a RecyclerView with a paged photo request that the adapter creates itself. The item count
 * and the items come straight from the request, and loadData asks it for the next page. The
 * request reports back through this adapter's handleMessage2, which passes each message on to the
 * host window; the message whose code equals loadedMsg first redraws the grid. Subclasses supply
 * the request constructor, that message code, and how an item turns into a title and an image for
 * Glide.
 */
package photoadapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.PagedFileRequest;

import java.util.function.BiFunction;

import app.ui.MessageHost;

/**
 * Grid of the items of a paged photo request, each a picture titled under it. It owns the request
 * and hands its results on to the window that shows it; the items' first load (loadedMsg) redraws
 * the grid.
 */
public abstract class PhotoGridAdapter<T, L extends PagedFileRequest<?, T>> extends RecyclerView.Adapter<PhotoGridAdapter.PhotoHolder> implements MessageHost {

    public interface Callback<T, L> {
        void onItemClick(int position, T record, L data);
    }

    protected final Activity activity;
    private final MessageHost host;
    protected final L request;
    private final int loadedMsg;
    private Callback<T, L> callback;

    protected PhotoGridAdapter(Activity activity, MessageHost host, BiFunction<Handler, MessageHost, L> newRequest, int loadedMsg) {
        this.activity = activity;
        this.host = host;
        // The request gets no Handler and gets this adapter as its MessageHost, so its messages
        // pass through handleMessage2; host is assigned first, so isActive already answers if the
        // request asks during construction.
        this.request = newRequest.apply(null, this);
        this.loadedMsg = loadedMsg;
    }

    /** The title shown under the item. */
    protected abstract String titleOf(T item);

    /** What Glide loads for the item's picture. */
    protected abstract Object imageOf(T item);

    public void setCallback(Callback<T, L> callback) {
        this.callback = callback;
    }

    public void loadData() {
        request.loadNext();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(activity).inflate(R.layout.item_of_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        // The item comes from the request, so the request must already hold an item at every
        // position below getItemCount().
        T item = request.getItem(position);
        holder.titleView.setText(titleOf(item));
        Glide.with(activity).load(imageOf(item)).asBitmap().placeholder(R.drawable.img_loading_placeholder).into(holder.iconView);
        // The click reports the item bound here together with the holder's current position, which
        // can be NO_POSITION (-1) and is passed on unchecked.
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition(), item));
    }

    protected void onItemClick(int position, T item) {
        if (callback != null) {
            callback.onItemClick(position, item, request);
        }
    }

    @Override
    public int getItemCount() {
        return request.getItemCount();
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == loadedMsg) {
            notifyDataSetChanged();
        }
        host.handleMessage2(msg);
    }

    @Override
    public boolean isActive() {
        return host.isActive();
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;

        PhotoHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
