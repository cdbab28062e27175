/*
 * Shows pictures full screen in a ViewPager, with a "current/total" label. In disk mode the
 * pictures, the start position and the total come from the application's shared
 * PictureBrowserDataModel, and when the pager reaches the last loaded picture loadMore asks
 * PictureBrowserService for the next batch. The service answers through loaderHandler with message
 * 111 or 110. Otherwise the pictures and the matching remote files come from intent extras and no
 * more are loaded. PictureAdapter inflates one page per picture and loads it with Glide, as a GIF
 * or as a still image.
 */
package com.melverel.box.androidclient.disk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.ImageAndUrl;
import com.melverel.box.androidclient.disk.model.PictureBrowserDataModel;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.view.LoadingCircleView;

import app.files2.MediaUtil;
import app.image.CacheKeyUrl;
import app.ui.BaseActivity;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import disk.service.PictureBrowserService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * 图片浏览activity
 */
public class PictureBrowserActivity extends BaseActivity {
    private ViewPager pager;
    private TextView countView;
    public PictureAdapter adapter;
    /**
     * Follows the pager position and is used by onKeyDown to detect the first and last pictures.
     */
    private int currentIndex;
    private boolean fromDisk;
    /**
     * Read once in initData and used only for the disk-mode title, so it shows the full count even
     * before every picture is loaded.
     */
    private int totalCount = 0;
    /**
     * Set while a request is running. It blocks a second loadMore, and a result that arrives after
     * it is cleared, as onDestroy does, is dropped.
     */
    private boolean loading;
    private ArrayList<ImageAndUrl> imageList;
    /**
     * Indexed in parallel with imageList; the entry at the current position becomes currentFile.
     */
    private ArrayList<Object> remoteFiles;
    private ArrayList<Object> tempList;
    private Object currentFile;
    private PictureBrowserService loader;
    /**
     * Bound to the main looper so that the result code can change views and the adapter.
     */
    private Handler loaderHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111: // load succeeded
                    // A result that arrives after loading was cleared, for example after
                    // onDestroy, is ignored.
                    if (loading) {
                        PictureBrowserDataModel dataModel = (PictureBrowserDataModel) msg.obj;
                        DiskApplication.getInstance().getPictureBrowserDataModel()
                                .addDatas(dataModel.getCount(), dataModel.getOffset(), dataModel.getImageAndUrlList(),
                                        dataModel.getmPicRemoteFiles());
                        loadingBar.setVisibility(View.GONE);
                        loading = false;
                        // The pager refreshes from the adapter's list once the model has taken the
                        // new batch.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 110: // load failed
                    if (loading) {
                        loadingBar.setVisibility(View.GONE);
                        loading = false;
                        ToastUtil.showToast(getApplicationContext(), (String) msg.obj);
                    }
                    break;
            }
        }
    };
    private ProgressBar loadingBar;


    private void initViews() {
        countView = findViewById(R.id.picture_browser_title_count_bottom);
        countView.setVisibility(View.VISIBLE);
        pager = findViewById(R.id.picture_browser_gallery);
        // Keeps only the pages next to the current one, which limits how many full-size images
        // stay in memory.
        pager.setOffscreenPageLimit(1);
        loadingBar = findViewById(R.id.loadingBar);
    }

    private void initLoader() {
        // The loader exists only in disk mode; loadMore returns before using it in any other mode,
        // so it is never used while null.
        if (fromDisk) {
            loader = new PictureBrowserService(loaderHandler);
        }
    }

    private void loadMore() {
        if (!fromDisk
                || loading) {
            return;
        }
        PictureBrowserDataModel dataModel = DiskApplication.getInstance().getPictureBrowserDataModel();
        // Requests another batch only while the model's offset is below its count; with offset 40
        // and count 40 nothing is sent.
        if (dataModel.getOffset() < dataModel.getCount()) {
            loadingBar.setVisibility(View.VISIBLE);
            loading = true;
            loader.loadImages(dataModel.getAid(), dataModel.getCid(),
                    dataModel.getOffset(), dataModel.getLimit(), dataModel.getCur());
        }
    }

    /**
     * In disk mode the third picture of 120 shows "3/120" even if only 40 are loaded; otherwise
     * the size of the intent list is the total.
     */
    private void updateTitle(int cur, int imageNum) {
        if (fromDisk) {
            countView.setText(cur + "/" + totalCount);
        } else {
            countView.setText(cur + "/" + imageNum);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_browser_layout);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag first makes the handler drop any result that arrives after the
        // activity is gone.
        loading = false;
        imageList = new ArrayList<>();
        adapter.notifyDataSetChanged();
        pager.removeAllViews();
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // The toasts only inform; the key still goes on to super, so the pager behaves as
                // usual.
                if (currentIndex == 0) {
                    ToastUtil.showToastOnce(this, ResourceUtil.getString(R.string.file_already_first), 101);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The last index is taken from the shared model's count in disk mode, and from the
                // intent's image list otherwise.
                if (currentIndex == (fromDisk ? DiskApplication.getInstance().getPictureBrowserDataModel().getCount()
                        : imageList.size()) - 1) {
                    ToastUtil.showToastOnce(this, ResourceUtil.getString(R.string.file_already_last), 101);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 读取图片数据（来自网盘的数据模型或Intent），初始化界面
     */
    public void initData() {
        tempList = new ArrayList<>();
        tempList.clear();
        // In disk mode this intent value is replaced by the model's current position.
        int initSelectItem = getIntent().getIntExtra("initSelectItem", 0);
        fromDisk = getIntent().getBooleanExtra("isFromDisk", false);
        if (fromDisk) {
            loading = false;
            totalCount = DiskApplication.getInstance().getPictureBrowserDataModel().getCount();
            initSelectItem = DiskApplication.getInstance().getPictureBrowserDataModel().getCurPosition();
            remoteFiles = DiskApplication.getInstance().getPictureBrowserDataModel().getmPicRemoteFiles();
            imageList = DiskApplication.getInstance().getPictureBrowserDataModel().getImageAndUrlList();
        } else {
            if (getIntent().hasExtra("mPicRemoteFiles")) {
                remoteFiles = (ArrayList<Object>) getIntent().getSerializableExtra("mPicRemoteFiles");
            }
            if (getIntent().hasExtra("imageAndTexts")) {
                imageList = getIntent().getParcelableArrayListExtra("imageAndTexts");
            }
        }
        adapter = new PictureAdapter(imageList);
        pager.setAdapter(adapter);
        pager.requestDisallowInterceptTouchEvent(false);
        pager.setPageMargin(10);
        pager.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        updateTitle(initSelectItem + 1, imageList.size());
        currentIndex = initSelectItem;
        // index out of range: start from the first file
        if (initSelectItem > remoteFiles.size() - 1) {
            // For example, a start item of 5 with 3 remote files gives index 0, and currentFile is
            // taken from that index.
            currentIndex = 0;
        }
        currentFile = remoteFiles.get(currentIndex);
        ((RemoteFile) currentFile).getFileName();
        initLoader();
        setupPagerListener();
        // The listener is set before this call, so moving to a start page other than 0 goes
        // through onPageSelected.
        pager.setCurrentItem(initSelectItem);
    }

    private void setupPagerListener() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the index, file and title in step with the pager. Landing on the last
                // loaded picture, for example index 39 of 40, asks for the next batch.
                currentIndex = position;
                currentFile = remoteFiles.get(position);
                updateTitle(position + 1, imageList.size());
                ((RemoteFile) currentFile).getFileName();
                if (position == imageList.size() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Builds one page per picture from its own reference to the list it was given, and getCount
     * reports that list's size.
     */
    class PictureAdapter extends PagerAdapter {
        private final int requestCodeMain = 107;
        private final int requestCodeWarn = 101;
        private final int requestCodeNetwork = 102;
        private ArrayList<ImageAndUrl> imageList;
        private RequestListener<GlideUrl, GlideDrawable> loadListener;
        private LayoutInflater inflater = null;

        PictureAdapter(ArrayList<ImageAndUrl> imageList) {
            this.imageList = imageList;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view returned by instantiateItem is the page's key, so it is removed directly.
            View v = (View) object;
            ((ViewPager) container).removeView(v);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.disk_picture_browser_listview_layout, container, false);
            // For every position below getCount the modulo leaves the position unchanged.
            final ImageAndUrl imageAndText = imageList.get(position % imageList.size());
            final View loadingLayout = view.findViewById(R.id.picture_browser_loading_layout);
            final LoadingCircleView loadingCircleView = view.findViewById(R.id.loading_cirle_view);
            // one listener per page, so that each page hides its own loading layout
            loadListener = new RequestListener<GlideUrl, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, GlideUrl s, Target<GlideDrawable> target, boolean isFirst) {
                    loadingLayout.setVisibility(View.GONE);
                    if (!MediaUtil.isNetworkConnected(PictureBrowserActivity.this)) {
                        ToastUtil.showMessageToast(PictureBrowserActivity.this, ResourceUtil.getString(R.string.video_tips),
                                getString(R.string.network_exception_message));
                    }
                    // Returning false lets Glide update the target as usual; the toast appears
                    // only when there is no network connection.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, GlideUrl s, Target<GlideDrawable> target, boolean fromCache, boolean isFirst) {
                    loadingLayout.setVisibility(View.GONE);
                    return false;
                }
            };

            ViewSwitcher pictureBrowserLayoutSwitch = view.findViewById(R.id.pitcure_browser_layout_switch);
            // A GIF plays in the switcher's second view; other pictures show in the first.
            if (!MediaUtil.isGifFile(imageAndText.getFileName())) {
                // The page is freshly inflated, so this resets the switcher to its still-image
                // child if the layout starts on the GIF child.
                if (pictureBrowserLayoutSwitch.getDisplayedChild() == 1) {
                    pictureBrowserLayoutSwitch.showPrevious();
                }
                ImageView imageView = view.findViewById(R.id.picture_browser_gallary_img);
                loadingLayout.setVisibility(View.VISIBLE);
                // Skipping the memory cache and storing only the final RESULT on disk keeps large
                // pictures out of memory while reloads still come from disk.
                Glide.with(PictureBrowserActivity.this).load(CacheKeyUrl.create(imageAndText.getImageUrl())).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .listener(loadListener).into(imageView);
            } else {
                // The GIF path sets no listener and does not show the loading layout.
                pictureBrowserLayoutSwitch.setDisplayedChild(1);
                Glide.with(PictureBrowserActivity.this).load(CacheKeyUrl.create(imageAndText.getImageUrl())).asGif()
                        .into((ImageView) pictureBrowserLayoutSwitch.getCurrentView());
            }
            // The page is added at full size and returned as its own key, which isViewFromObject
            // matches by identity.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Page state is not saved: restoreState does nothing and saveState returns null.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
