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
    View emptyView3;
    public PhotoFragment() {
        super(ModuleType.PHOTO, R.layout.frag_of_viewpager_container);
    }

    @Override
    public boolean isListAtBottom() {
        // While the empty view covers the pages, the list counts as both at the bottom and at the
        // first row.
        if(emptyView3.getVisibility() == View.VISIBLE){
            return true;
        } else {
            return super.isListAtBottom();
        }
    }

    @Override
    public boolean isListAtFirstRow() {
        if(emptyView3.getVisibility() == View.VISIBLE){
            return true;
        } else {
            return  super.isListAtFirstRow();
        }
    }

    private void addEmptyView(View root){
        // The empty view is added at most once per root view; later calls for the same root return early.
        if (null != emptyView3 && emptyView3.getParent() == root) {
            return;
        }
        // Inflating with no parent drops the XML root's layout params, so full-size params are
        // supplied when adding.
        emptyView3 = LayoutInflater.from(root.getContext()).inflate(R.layout.layout_photo_empty, null);
        ViewGroup.LayoutParams rlContentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) root).addView(emptyView3, rlContentLayoutParams);
        // The view starts hidden until forceLoaded checks whether any photo data exists.
        emptyView3.setVisibility(View.GONE);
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

        if (null != emptyView3 ) {
            // Exactly one of the empty view and the page container is shown. bringToFront draws
            // the empty view above its siblings in the root.
            if (TvSettingsModel.getInstance().isPhotoData()) {
                emptyView3.setVisibility(View.GONE);
                pageContainer.setVisibility(View.VISIBLE);
            } else {
                emptyView3.setVisibility(View.VISIBLE);
                pageContainer.setVisibility(View.GONE);
                emptyView3.bringToFront();
            }

        }

    }

    @Override
    protected void initPages() {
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
