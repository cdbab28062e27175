/*
 * Lists photo locations in a four-column, remote-driven grid whose data is paged through a
 * LocationListRequest owned by a LocationHandler adapter. Setup in initViews links adapter,
 * binder, layout manager and request, adds item spacing and margins, and sets the icon and text
 * shown when there are no locations. Clicking an entry opens the photo wall in location mode at
 * that position. A failed response marks the page for refresh, and the next OK key press on an
 * empty, attached, force-loaded page reloads it.
 */
package photo;

import app.disk.browse.BaseFilePagerFragment;
import app.gallery.list.LocationListRequest;
import app.paging.LocationHandler;
import photo2.PhotoNavigator;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import android.graphics.Rect;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.PhotoGalleryWallActivity;
import com.melverel.box.androidclient.photogallery.model.OneLocationInfo;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.fragment.FocusGridLayoutManager;
import com.melverel.box.leanback.view.KeyRecyclerView;
import com.melverel.box.leanback.viewbinder.PhotoLocationBinder;

/**
 * 照片页地点列表
 */
public class LocationFragment extends BaseFilePagerFragment<LocationHandler,KeyRecyclerView> {
    public LocationFragment() {
        super(R.layout.frag_of_home_diskfile);
        setTitle(R.string.photo_title_location);
    }

    @Override
    protected void initViews(View root) {
        // The request is built with the adapter and then set on it. From then on it is reached
        // through adapter.getRequest(), which forceLoaded and performEnterAction both rely on.
        adapter = new LocationHandler(getActivity(), this);
        adapter.registerBinder(OneLocationInfo.class, new PhotoLocationBinder(this, listView));
        layoutManager = new FocusGridLayoutManager(root.getContext(), 4, listView).setSmoothScrollEnabled(false);
        LocationListRequest locationsRequest = new LocationListRequest(null ,adapter);
        adapter.setRequest(locationsRequest);
        // Each cell is padded by the same amount on both sides and on top and bottom, so the gap
        // between two cells is twice the x30 or x16 size.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int horizontalMargin = ResourceUtil.getDimensionPixelSize(R.dimen.x30);
            private int verticalMargin = ResourceUtil.getDimensionPixelSize(R.dimen.x16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = outRect.right = horizontalMargin;
                outRect.top = outRect.bottom = verticalMargin;
            }
        });


        // Margins apply only when the parent's layout params support them. Left and bottom share
        // the x20 size.
        final ViewGroup.LayoutParams lp = listView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            int leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.x20);
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lp;
            marginParams.leftMargin = leftMargin;

            marginParams.bottomMargin = leftMargin;
        }

        // These empty-state values are read by the base page; they hold a no-photo icon and the
        // "no location found" message.
        emptyIcon = R.mipmap.box_photo_nopic;
        emptyText = SpannableString.valueOf(ResourceUtil.getString(R.string.message_photo_no_find_location));

    }

    public void onItemSelected(int position, View view){

    }

    @Override
    public boolean isListBelowFirstRow() {
        // Both row checks return false until listView exists.
        return listView != null && !listView.isFirstRow();
    }

    @Override
    public boolean isListAtFirstRow() {
        return listView != null && listView.isFirstRow();
    }

    @Override
    public void onItemClick(int dataPosition, View view) {

        // The navigator gets the clicked position and the location request, so the photo wall
        // opens in location mode.
        PhotoGalleryWallActivity.launch(getActivity(), PhotoNavigator.forLocations(dataPosition, adapter.getRequest()));
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();
        // Unlike the album page, completion is signalled whenever an adapter exists, even when it
        // holds no items.
        if (adapter != null ) {
            adapter.getRequest().notifyLoadComplete();
        }
    }

    @Override
    public boolean performEnterAction() {
        // A reload done by the base step consumes the key at once.
        if (reloadIfNetworkAvailable()) {
            return true;
        }
        // All three conditions must hold before a retry. When offline, only a toast is shown and
        // false is returned. When online with zero items, a loading dialog is shown, the next page
        // is requested and the key is consumed.
        if (needsRefresh && attached && forceLoaded) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtil.showNetworkErrorAlt(getContext());
            } else if (adapter != null && adapter.getCount() == 0){
                showLoadingDialog();
                adapter.getRequest().loadNext();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKey2(KeyEvent event, boolean onTabItem) {
        // Only the down action of a key mapped to OK can trigger the enter action. Everything else
        // falls through to the base handler.
        boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;

        if (RemoteKeyMapper.fromKeyCode(event.getKeyCode()) == RemoteKeyMapper.KeyAction.OK
                && isKeyDown && performEnterAction()) {
            return true;
        }
        return super.onKey2(event, onTabItem);
    }

    @Override
    public void onResponse(int what, BaseResult response, String msg) {
        // After base processing, success is taken from the request itself. needsRefresh stays set
        // until a later retry, which lets performEnterAction reload. The retry toast shows only
        // for an empty list on the currently selected page, while online.
        super.onResponse(what, response, msg);

        if (adapter == null || adapter.getRequest() == null || !adapter.getRequest().isSuccessful()) {
            needsRefresh = true;
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtil.showNetworkErrorAlt(getContext());
            } else if (adapter != null && adapter.getCount() == 0 && isPageSelected()) {
                ToastUtil.showRetryPrompt(getContext());
            }

        }
    }

}
