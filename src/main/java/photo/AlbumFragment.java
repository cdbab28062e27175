/*
 * Shows the device's albums as a four-column grid page that is driven by a TV remote and loaded
 * page by page through a DeviceAlbumsRequest. initViews wires a ReceiveHandler adapter, an album
 * binder, the grid layout manager and the request together once the list view exists. A click
 * opens the photo wall at the chosen position. onResponse sets needsRefresh when the request has
 * not succeeded, so that a later OK key press can go through performEnterAction and retry the load
 * when the list is still empty.
 */
package photo;

import app.disk.browse.BaseFilePagerFragment;
import app.gallery.list.DeviceAlbumsRequest;
import app.paging.ReceiveHandler;
import photo2.PhotoNavigator;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.PhotoGalleryWallActivity;
import com.melverel.box.androidclient.photogallery.model.OneDeviceAlbumInfo;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.fragment.FocusGridLayoutManager;
import com.melverel.box.leanback.view.KeyRecyclerView;
import com.melverel.box.leanback.viewbinder.PhotoAlbumBinder;

/**
 * 相册
 */
public class AlbumFragment extends BaseFilePagerFragment<ReceiveHandler,KeyRecyclerView> {


    public AlbumFragment() {
        super(R.layout.frag_of_home_diskfile);
        setTitle(R.string.photo_title_album);
    }

    @Override
    protected void initViews(View root) {
        // The request gets the adapter as its second argument and is then attached back with
        // setRequest, so each holds the other. Later code reaches the request only through
        // adapter.getRequest().
        adapter = new ReceiveHandler(getActivity(), this);
        adapter.registerBinder(OneDeviceAlbumInfo.class, new PhotoAlbumBinder(this, listView));
        // Four columns, with smooth scrolling turned off.
        layoutManager = new FocusGridLayoutManager(root.getContext(), 4, listView).setSmoothScrollEnabled(false);
        DeviceAlbumsRequest albumsRequest = new DeviceAlbumsRequest(null ,adapter);
        adapter.setRequest(albumsRequest);

        // Every item gets the horizontal space on both sides and the vertical space above and
        // below. Two neighbouring cards are therefore separated by twice each value: if x30
        // resolved to 30px, cards side by side would sit 60px apart.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int horizontalMargin = ResourceUtil.getDimensionPixelSize(R.dimen.x30);
            private int verticalMargin = ResourceUtil.getDimensionPixelSize(R.dimen.x16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = outRect.right = horizontalMargin;
                outRect.top = outRect.bottom = verticalMargin;
            }
        });


        // The list's own margins change only when its layout params support margins. Left and
        // bottom both take the x20 size, and top and right keep what the layout set.
        final ViewGroup.LayoutParams lp = listView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            int leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.x20);
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lp;
            marginParams.leftMargin = leftMargin;

            marginParams.bottomMargin = leftMargin;
        }

    }

    public void onItemSelected(int position, View view){

    }

    @Override
    public boolean isListBelowFirstRow() {
        // This is false while listView is null, so before initViews neither this check nor
        // isListAtFirstRow reports true.
        return listView != null && !listView.isFirstRow();
    }

    @Override
    public boolean isListAtFirstRow() {
        return listView != null && listView.isFirstRow();
    }

    @Override
    public void onItemClick(int dataPosition, View view) {
        // The clicked position is passed together with the whole album request, not the single
        // item.
        PhotoGalleryWallActivity.launch(getActivity(), PhotoNavigator.forFiles(dataPosition, adapter.getRequest()));
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();
        // The request is told loading is complete only when the adapter already holds items. With
        // zero items, or with no adapter yet, only the base handling runs.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.getRequest().notifyLoadComplete();
        }
    }

    @Override
    public boolean performEnterAction() {
        // If the base reload step reports that it acted, the key press is consumed and nothing
        // below runs.
        if (reloadIfNetworkAvailable()) {
            return true;
        }
        // A retry needs all three flags: a failed response set needsRefresh, the fragment is
        // attached, and the forced load has happened. Offline, it shows a toast but returns false,
        // so the key still reaches the base handler. Only when online with an empty adapter does
        // it show the loading dialog, request the next page and consume the key.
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
        // Only key-down OK events can start a retry. Key-up events and all other keys go straight
        // to the base handler.
        boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;

        if (RemoteKeyMapper.fromKeyCode(event.getKeyCode()) == RemoteKeyMapper.KeyAction.OK
                && isKeyDown && performEnterAction()) {
            return true;
        }
        return super.onKey2(event, onTabItem);
    }

    @Override
    public void onResponse(int what, BaseResult response, String msg) {
        // The base class handles the response first. Failure is then judged from the request's own
        // state rather than from the response argument. The retry prompt appears only when online,
        // with an empty list, while isPageSelected is true.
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
