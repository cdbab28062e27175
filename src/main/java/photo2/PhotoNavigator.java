/*
 * Moves through a paged photo list one item at a time and keeps a title for the current item.
 * Static factories build a navigator for one of four sources; all but the all-time list clone the
 * given request, clear its handler and listener, and store a start position. move and canMove step
 * the position within the request's item count, and each successful step recomputes the title from
 * the item now at that position.
 */
package photo2;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.PagedFileRequest;

import app.util2.ResourceUtil;

import app.gallery.list.DeviceAlbumsRequest;
import app.gallery.list.MainRecordRequest;
import app.gallery.list.LocationListRequest;

public class PhotoNavigator<REQ extends PagedFileRequest> {

	public enum PhotoSource {
		Homepage, AllTimeList, Locations, Albums
	}

	private final PhotoSource source;

	protected final REQ request;

	protected String title;

	protected int position;

	protected PhotoNavigator(PhotoSource source, REQ request) {
		super();
		this.source = source;
		this.request = request;
	}

	public static PhotoNavigator forAllTimeList() {
		PhotoNavigator photoNavigator = new PhotoNavigator(PhotoSource.AllTimeList, null);
		photoNavigator.refreshTitle();
		return photoNavigator;
	}

	public static PhotoNavigator forHomepage(int position, MainRecordRequest request) {
		// The clone with handler and listener set to null gives the navigator its own copy, so the
		// caller's request and its callbacks are left as they were.
		request = (MainRecordRequest) request.clone();
		request.setHandler(null);
		request.setListener(null);
		PhotoNavigator photoNavigator = new PhotoNavigator(PhotoSource.Homepage, request);
		photoNavigator.position = position;
		photoNavigator.refreshTitle();
		return photoNavigator;
	}

	public static PhotoNavigator forLocations(int position, LocationListRequest request) {
		request = (LocationListRequest) request.clone();
		request.setHandler(null);
		request.setListener(null);
		PhotoNavigator photoNavigator = new PhotoNavigator(PhotoSource.Locations, request);
		photoNavigator.position = position;
		photoNavigator.refreshTitle();
		return photoNavigator;
	}

	public static PhotoNavigator forFiles(int position, DeviceAlbumsRequest request) {
		request = (DeviceAlbumsRequest) request.clone();

		request.setHandler(null);
		request.setListener(null);
		PhotoNavigator photoNavigator = new PhotoNavigator(PhotoSource.Albums, request);
		photoNavigator.position = position;
		photoNavigator.refreshTitle();
		return photoNavigator;
	}

	private void refreshTitle() {
		// Each case casts the request to the type its factory stored and reads that source's field
		// at position; the all-time list uses a fixed string resource because its request is null.
		switch (source) {
		case AllTimeList:
			setTitle(ResourceUtil.getString(R.string.photo_wall_title));
			break;
		case Homepage:
			setTitle(((MainRecordRequest) request).getItem(position).formatDate(true));
			break;
		case Locations:
			setTitle(((LocationListRequest) request).getItem3(position).location);
			break;
		case Albums:
			setTitle(((DeviceAlbumsRequest) request).getItem2(position).file_name);
			break;
		}
	}

	public boolean move(boolean forward) {
		if (!canMove(forward))
			return false;

		// canMove has already confirmed that the new position lies within the item range.
		position = position + (forward ? 1 : -1);
		refreshTitle();
		return true;
	}

	public boolean canMove(boolean forward) {
		// Moving needs a request, a non-negative position and at least two items. With 3 items and
		// position 2, forward fails because 3 < 3 is false, while backward succeeds because 2 > 0.
		return (request != null && position >= 0 && request.getItemCount() > 1)
				&& (forward ? (position + 1 < request.getItemCount()) : position > 0);
	}

	public Object getCurrentItem() {
		// Reads from the request directly, so this needs a navigator built with a request.
		return request.getItem(position);
	}

	public PhotoSource getSource() {
		return source;
	}

	public String getTitle() {
		return title;
	}

	public PhotoNavigator<REQ> setTitle(String title) {
		this.title = title;
		return this;
	}

}
