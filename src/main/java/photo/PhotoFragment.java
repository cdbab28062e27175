/*
 * Hosts the photo module's tabbed pager and overlays a full-size empty view when TvSettingsModel
 * reports no photo data. onCreateView locates the page container and adds the empty view, hidden
 * until forceLoaded decides which of the two to show. While the empty view is visible, the
 * row-position checks report both first row and bottom.
 */
package photo;

import app.disk.browse.BaseTabFragment;
import app.module.ModuleType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;

/**
 * 照片
 */
public class PhotoFragment extends BaseTabFragment {
    View pageContainer;
    View emptyView;
    public PhotoFragment() {
        super(ModuleType.PHOTO, R.layout.frag_of_viewpager_container);
    }

    @Override
    public boolean isListAtBottom() {
        // emptyView is set in onCreateView, so this check depends on the view having been created.
        if(emptyView.getVisibility() == View.VISIBLE){
            return true;
        } else {
            return super.isListAtBottom();
        }
    }

    @Override
    public boolean isListAtFirstRow() {
        if(emptyView.getVisibility() == View.VISIBLE){
            return true;
        } else {
            return  super.isListAtFirstRow();
        }
    }

    private void addEmptyView(View root){
        // The empty view is added at most once per root view; later calls for the same root return early.
        if (null != emptyView && emptyView.getParent() == root) {
            return;
        }
        // It is inflated with no parent, so its size comes only from the match-parent params
        // passed to addView.
        emptyView = LayoutInflater.from(root.getContext()).inflate(R.layout.layout_photo_empty, null);
        ViewGroup.LayoutParams rlContentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) root).addView(emptyView, rlContentLayoutParams);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        pageContainer = result.findViewById(R.id.page_container);
        addEmptyView(result);
        return result;
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();

        // Exactly one of the empty view and the page container is visible afterwards. bringToFront
        // moves the empty view above its siblings in the root's drawing order.
        if (null != emptyView ) {
            if (TvSettingsModel.getInstance().isPhotoData()) {
                emptyView.setVisibility(View.GONE);
                pageContainer.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                pageContainer.setVisibility(View.GONE);
                emptyView.bringToFront();
            }

        }

    }

    @Override
    protected void initPages() {
        // Pages are added in this order: main, album, location, video.
        MainFragment2 main = new MainFragment2();//主页
        pagerAdapter.addPage(main);

        AlbumFragment album = new AlbumFragment();//相册
        pagerAdapter.addPage(album);

        LocationFragment location = new LocationFragment();//地点
        pagerAdapter.addPage(location);

        VideoFragment video = new VideoFragment();//视频
        pagerAdapter.addPage(video);

    }
}
