/*
 * Hosts the music browser's album, list and lyrics pages in a pager and paints a blurred cover of
 * the current track behind them. Track changes arrive through onMusicChanged, which records the
 * expected cover URL in currentCoverUrl and loads the image with Glide. The image is passed to
 * updateBackground, which blurs it through ThreadUtils.execute and posts the result to
 * mainHandler. Both stages compare against currentCoverUrl, so a late image for an earlier track
 * is dropped. Back and Menu keys are handled here before the rest reach BaseFragment.
 */
package com.melverel.box.leanback.fragment.music;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.activity.MusicPlayActivity;
import com.melverel.box.androidclient.music.MusicPlayerManager;
import com.melverel.box.androidclient.music.model.MusicInfo;
import com.melverel.box.utils.BitmapUtils;
import com.melverel.box.androidclient.common.ThreadUtils;
import com.melverel.box.leanback.FragmentType;
import com.melverel.box.leanback.KeyMapper;
import com.melverel.box.leanback.fragment.BaseFragment;
import com.melverel.box.leanback.view.CustomViewPager;

import java.util.List;

/**
 * 功能：音频浏览器，音频列表页，专辑页和歌词页切换
 */
public class MusicPagerFragment extends BaseFragment implements MusicPageListener, MusicPageHost {

    @BindView(R.id.background)
    protected ImageSwitcher background;

    private AlbumPage albumPage;
    private LrcPage lrcPage;
    private ListPage listPage;
    /**
     * Cover URL of the track shown now, set to "" when there is no track; updateBackground reads
     * it from its task to discard stale results.
     */
    private String currentCoverUrl = "";

    public MusicPagerFragment() {
        super(FragmentType.MUSIC, R.layout.frag_of_music_pager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((CustomViewPager) viewPager).setSmoothScroll(false);
        // The switcher builds its child views from this factory; each fills the frame, stretches
        // the image to both dimensions and shows black where nothing is drawn.
        background.setFactory(() -> {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        });
        background.setInAnimation(AnimationUtils.loadAnimation(getContext().getApplicationContext(), android.R.anim.fade_in));
        background.setOutAnimation(AnimationUtils.loadAnimation(getContext().getApplicationContext(), android.R.anim.fade_out));
        ((ImageView) background.getCurrentView()).setImageDrawable(getResources().getDrawable(R.color.globalBg));

        return view;
    }

    @Override
    protected void setupPages() {
        // Pages are added in this order, album, list, then lyrics, which sets their positions in
        // the pager; each reports back to this fragment as listener and host.
        albumPage = new AlbumPage();
        albumPage.setPageListener(this);
        albumPage.setPageHost(this);
        pagerAdapter.addFragment(albumPage);

        listPage = new ListPage();
        listPage.setPageListener(this);
        listPage.setPageHost(this);
        pagerAdapter.addFragment(listPage);

        lrcPage = new LrcPage();
        lrcPage.setPageListener(this);
        lrcPage.setPageHost(this);
        pagerAdapter.addFragment(lrcPage);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The lyrics page is refreshed only when it is not the page on screen.
        if (visible) {
            Fragment currentFrag = getCurrentFragment();
            if (currentFrag != lrcPage) {
                lrcPage.refresh();
            }
        }
    }

    @Override
    public void onMusicChanged(MusicInfo musicInfo) {
        // A null track clears the URL, so any image still loading for the previous track is
        // ignored.
        currentCoverUrl = musicInfo == null ? "" : musicInfo.getCoverUrl();
        // Local tracks and no track skip the download and end with the solid background color,
        // because updateBackground gets a null cover.
        if (musicInfo == null || musicInfo.isLocal()) {
            updateBackground(currentCoverUrl, null);
        } else {
            // Downloads the image URL but tags the target with the cover URL, which is the key
            // that updateBackground checks against.
            Glide.with(this).load(musicInfo.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(new CoverLoadTarget(currentCoverUrl));
        }
    }

    @Override
    public void onMusicListLoaded(MusicAlbumBaseFragment musicAlbumBaseFragment, List<MusicInfo> sourceList) {

    }
    private void updateBackground(String url, Bitmap cover) {
        // The work runs through ThreadUtils.execute, and each view change is posted through
        // mainHandler.
        ThreadUtils.execute("MusicPagerFragment.updateBackground", () -> {
            // Drop a stale request, e.g. a late bitmap for URL A that arrives after
            // currentCoverUrl became B.
            if (!TextUtils.equals(url, currentCoverUrl)) {
                return;
            } else if (TextUtils.isEmpty(url) || cover == null) {
                mainHandler.post(() -> background.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.globalBg))));
                return;
            }
            Bitmap bmp = BitmapUtils.blur(cover, 0);
            // Skip posting if the fragment stopped being active during the blur.
            if (!isActive()) {
                return;
            }
            // the cover may have changed while blurring
            if (bmp != null && url.equals(currentCoverUrl)) {
                mainHandler.post(() ->
                        background.setImageDrawable(new BitmapDrawable(bmp)));
            }
        });
    }

    @Override
    public boolean handleKey(KeyEvent event, boolean longPress) {
        // Keys are mapped to abstract actions; Back and Menu can be consumed here, everything else
        // goes to BaseFragment.
        final KeyMapper.KeyAction keyAction = KeyMapper.map(event.getKeyCode());
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (keyAction) {
            case BACK: {
                Fragment currentFrag = pagerAdapter.getItem(viewPager.getCurrentItem());
                // Back is first offered to the current page; if the page takes it, focus moves to
                // the selected tab bar on key down, and both down and up are consumed.
                if (currentFrag instanceof MusicKeyHandler) {
                    boolean handled = ((MusicKeyHandler) currentFrag).handlesBack();
                    if (handled) {
                        if (isDown) {
                            setTabFocus(true);
                            tabBar.setSelectedMode(true);
                        }
                        return true;
                    }
                }
                break;
            }
            // Menu opens the full player on key down; the up event is consumed too, so it never
            // reaches BaseFragment.
            case MENU:
                if (isDown) {
                    openMusicPlayActivity();
                }
                return true;
        }
        return super.handleKey(event, longPress);
    }

    private void openMusicPlayActivity() {
        // With nothing playing there is no player screen to open.
        if (MusicPlayerManager.getInstance().getCurrentItem() == null) {
            return;
        }
        MusicPlayActivity.start(getActivity(), true);
    }

    /**
     * Glide target bound to the cover URL that was current when the load started.
     */
    private class CoverLoadTarget extends SimpleTarget<GlideBitmapDrawable> {
        final String coverUrl;

        public CoverLoadTarget(String url) {
            coverUrl = url;
        }

        @Override
        public void onResourceReady(GlideBitmapDrawable resource, GlideAnimation<? super GlideBitmapDrawable> transition) {
            // Ignore bitmaps for a track that is no longer current.
            if (coverUrl.equals(currentCoverUrl)) {
                updateBackground(coverUrl, resource.getBitmap());
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // A failure passes a null cover; updateBackground shows the solid color only if this
            // URL is still current.
            updateBackground(coverUrl, null);
        }
    }
}
