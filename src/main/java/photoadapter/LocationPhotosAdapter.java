package photoadapter;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.model.OneLocationInfo;

import app.gallery.list.LocationListRequest;
import app.image.CacheKeyUrl;
import app.ui.MessageHost;

/**
 * Grid of the places photos were taken. It owns the location request and hands its results on
 * to the window that shows it.
 */
public class LocationPhotosAdapter extends RecyclerView.Adapter<LocationPhotosAdapter.LocationHolder> implements MessageHost {

    public interface Callback {
        void onItemClick(int position, OneLocationInfo record, LocationListRequest data);
    }

    private final Activity activity;
    private final MessageHost host;
    private final LocationListRequest request;
    private Callback callback;

    public LocationPhotosAdapter(Activity activity, MessageHost host) {
        this.activity = activity;
        this.host = host;
        this.request = new LocationListRequest(null, this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void loadData() {
        request.loadNext();
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationHolder(LayoutInflater.from(activity).inflate(R.layout.item_of_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationHolder holder, int position) {
        OneLocationInfo item = request.getItem3(position);
        holder.titleView.setText(item.getLocation());
        Glide.with(activity).load(CacheKeyUrl.create(item.getPhotoUrl())).asBitmap().placeholder(R.drawable.img_loading_placeholder).into(holder.iconView);
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onItemClick(holder.getAdapterPosition(), item, request);
            }
        });
    }

    @Override
    public int getItemCount() {
        return request.getItemCount();
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 130000111) {
            notifyDataSetChanged();
        }
        host.handleMessage2(msg);
    }

    @Override
    public boolean isActive() {
        return host.isActive();
    }

    static class LocationHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;

        LocationHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
