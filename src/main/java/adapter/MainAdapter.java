package adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.adapter.MainListLayoutManager;
import com.melverel.box.androidclient.photogallery.adapter.MainListUIItem;

import app.gallery.list.MainRecordRequest;
import app.image.CacheKeyUrl;
import app.photogallery.adapter.PagedListRequest;
import app.ui.MessageHost;
import callbacks.LoadListener;
import photoadapter.PhotoGridAdapter;

/**
 * Row of photo timeline records on the gallery home. It owns the timeline request, loads its first
 * page once it is attached to the list and the next one when the row nears its end.
 */
public class MainAdapter extends PhotoGridAdapter<MainListUIItem, MainRecordRequest> implements PagedListRequest {

    public interface OnItemClickListener {
        void onItemClick(int position, MainRecordRequest record);
    }

    private final int itemSize;
    private final int space;
    private MainListLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private OnItemClickListener itemListener;
    private LoadListener loadCallback;

    public MainAdapter(Activity activity, MessageHost host) {
        super(activity, host, MainRecordRequest::new, 130000102);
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
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        holder.itemView.setFocusable(true);
        return holder;
    }

    @Override
    protected String titleOf(MainListUIItem item) {
        return item.formatDate(true);
    }

    @Override
    protected Object imageOf(MainListUIItem item) {
        return CacheKeyUrl.create(item.isExpired() ? "" : item.buildImageUrl());
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position >= getItemCount() - 5) {
            request.loadNext();
        }
    }

    @Override
    protected void onItemClick(int position, MainListUIItem item) {
        if (itemListener != null) {
            itemListener.onItemClick(position, request);
        }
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
}
