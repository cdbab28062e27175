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
import com.melverel.box.androidclient.photogallery.model.OneDeviceAlbumInfo;

import app.gallery.list.DeviceAlbumsRequest;
import app.ui.MessageHost;

/**
 * Grid of the device albums ("all photos"). It owns the album request and hands its results on
 * to the window that shows it.
 */
public class AllPhotosAdapter extends RecyclerView.Adapter<AllPhotosAdapter.AlbumHolder> implements MessageHost {

    public interface Callback {
        void onItemClick(int position, OneDeviceAlbumInfo record, DeviceAlbumsRequest data);
    }

    private final Activity activity;
    private final MessageHost host;
    private final DeviceAlbumsRequest request;
    private Callback callback;

    public AllPhotosAdapter(Activity activity, MessageHost host) {
        this.activity = activity;
        this.host = host;
        this.request = new DeviceAlbumsRequest(null, this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void loadData() {
        request.loadNext();
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(activity).inflate(R.layout.item_of_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        OneDeviceAlbumInfo item = request.getItem2(position);
        holder.titleView.setText(item.getFileName());
        Glide.with(activity).load(item.getCoverUrl()).asBitmap().placeholder(R.drawable.img_loading_placeholder).into(holder.iconView);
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
        if (msg.what == 130000103) {
            notifyDataSetChanged();
        }
        host.handleMessage2(msg);
    }

    @Override
    public boolean isActive() {
        return host.isActive();
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;

        AlbumHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
