package photoadapter;

import android.app.Activity;

import com.melverel.box.androidclient.photogallery.model.OneDeviceAlbumInfo;

import app.gallery.list.DeviceAlbumsRequest;
import app.ui.MessageHost;

/**
 * Grid of the device albums ("all photos"). It owns the album request and hands its results on
 * to the window that shows it.
 */
public class AllPhotosAdapter extends PhotoGridAdapter<OneDeviceAlbumInfo, DeviceAlbumsRequest> {

    public interface Callback extends PhotoGridAdapter.Callback<OneDeviceAlbumInfo, DeviceAlbumsRequest> {
    }

    public AllPhotosAdapter(Activity activity, MessageHost host) {
        super(activity, host, DeviceAlbumsRequest::new, 130000103);
    }

    @Override
    protected String titleOf(OneDeviceAlbumInfo item) {
        return item.getFileName();
    }

    @Override
    protected Object imageOf(OneDeviceAlbumInfo item) {
        return item.getCoverUrl();
    }
}
