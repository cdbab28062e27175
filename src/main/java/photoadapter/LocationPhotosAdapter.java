package photoadapter;

import android.app.Activity;

import com.melverel.box.androidclient.photogallery.model.OneLocationInfo;

import app.gallery.list.LocationListRequest;
import app.image.CacheKeyUrl;
import app.ui.MessageHost;

/**
 * Grid of the places photos were taken. It owns the location request and hands its results on
 * to the window that shows it.
 */
public class LocationPhotosAdapter extends PhotoGridAdapter<OneLocationInfo, LocationListRequest> {

    public interface Callback extends PhotoGridAdapter.Callback<OneLocationInfo, LocationListRequest> {
    }

    public LocationPhotosAdapter(Activity activity, MessageHost host) {
        super(activity, host, LocationListRequest::new, 130000111);
    }

    @Override
    protected String titleOf(OneLocationInfo item) {
        return item.getLocation();
    }

    @Override
    protected Object imageOf(OneLocationInfo item) {
        return CacheKeyUrl.create(item.getPhotoUrl());
    }
}
