package adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.adapter.MainListLayoutManager;
import com.melverel.box.androidclient.photogallery.adapter.MainListUIItem;

import app.gallery.list.MainRecordRequest;
import app.image.CacheKeyUrl;
import app.photogallery.adapter.PagedListRequest;
import app.ui.MessageHost;
import callbacks.LoadListener;

/**
 * Row of photo timeline records on the gallery home. It owns the timeline request, loads its first
 * page once it is attached to the list and the next one when the row nears its end.
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.RecordHolder> implements MessageHost, PagedListRequest {

    public interface OnItemClickListener {
        void onItemClick(int position, MainRecordRequest record);
    }

    private final Activity activity;
    private final MessageHost host;
    private final MainRecordRequest request;
    private final int itemSize;
    private final int space;
    private MainListLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private OnItemClickListener itemListener;
    private LoadListener loadCallback;

    public MainAdapter(Activity activity, MessageHost host) {
        this.activity = activity;
        this.host = host;
        this.request = new MainRecordRequest(null, this);
        itemSize = (int) activity.getResources().getDimension(R.dimen.gallery_item_big_size);
        space = (int) activity.getResources().getDimension(R.dimen.gallery_item_space);
    }

    public void attachLayoutManager(MainListLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setLoadCallback(LoadListener loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (request.getItemCount() == 0) {
            request.loadNext();
        }
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_of_photo, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        itemView.setFocusable(true);
        return new RecordHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        MainListUIItem item = request.getItem(position);
        holder.titleView.setText(item.formatDate(true));
        String url = item.isExpired() ? "" : item.buildImageUrl();
        Glide.with(activity).load(CacheKeyUrl.create(url)).asBitmap().placeholder(R.drawable.img_loading_placeholder).into(holder.iconView);
        holder.itemView.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(holder.getAdapterPosition(), request);
            }
        });
        if (position >= getItemCount() - 5) {
            request.loadNext();
        }
    }

    @Override
    public int getItemCount() {
        return request.getItemCount();
    }

    @Override
    public Rect getItemRect(int position) {
        int left = position * (itemSize + space);
        return new Rect(left, 0, left + itemSize, itemSize);
    }

    @Override
    public int getContentWidth() {
        return getItemCount() == 0 ? 0 : getItemRect(getItemCount() - 1).right;
    }

    @Override
    public boolean isPhotoItem(int position) {
        return true;
    }

    /**
     * 10000004 starts a page load; 130000102 delivers a page (or a refreshed list).
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 10000004:
                if (loadCallback != null) {
                    loadCallback.onStart();
                }
                break;
            case 130000102:
                boolean first = layoutManager != null && layoutManager.getChildCount() == 0;
                notifyDataSetChanged();
                if (loadCallback != null) {
                    loadCallback.onResponse(msg.what, request, null);
                }
                // The first page gives the row its focus, once the row has laid it out.
                if (first && getItemCount() > 0 && recyclerView != null) {
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            layoutManager.restoreFocus();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public boolean isActive() {
        return host.isActive();
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;

        RecordHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
