/*
 * Hosts the music home pager; its tabs are decided by the first album list that AlbumLoader
 * delivers. onCreateView shows the loading dialog, starts loadAlbums and registers for EventBus
 * events. onAlbumsLoaded then adds up to three tabs (recent, favourite and user albums), depending
 * on which kinds of album the list holds, or shows the empty view when none of them qualify. A
 * failed or offline load sets loadFailed, so Enter and onResume retry, and a flagged ToggleEvent
 * reloads while no tab exists. The MENU key opens the player screen when a song is current.
 */
package music.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.activity.MusicPlayActivity;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.view.CustomViewPager;

import app.disk.browse.BaseTabFragment;
import app.disk.browse.FileListController;
import app.module.ModuleType;
import app.music2.AlbumLoader;
import app.music2.MusicPlayerController;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import app.event.ToggleEvent;
import music.MusicAlbum;

/**
 * 音乐首页 ViewPager Fragment：展示“近期播放/我的收藏/我的专辑”三类列表
 */
public class MusicPagerFragment extends BaseTabFragment {
    /**
     * Created lazily in loadAlbums with loadListener attached; the retry paths check it for null
     * because it does not exist before the first loadAlbums call.
     */
    protected AlbumLoader albumLoader;
    private MusicRecentAlbumFragment recentFragment;
    private MusicFavoriteAlbumFragment favoriteFragment;
    private MusicUserAlbumFragment userAlbumFragment;

    /**
     * Set only by the first successful load, and once it is non-null later results are ignored, so
     * the tabs are built once per fragment instance. It is the loader's own list, and
     * removeInvalidAlbums edits it in place.
     */
    protected List<MusicAlbum> albums;
    /**
     * True after a failed load or when there is no network. While it is set, Enter and onResume
     * retry the load.
     */
    protected boolean loadFailed;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;

    public MusicPagerFragment() {
        super(ModuleType.MUSIC, R.layout.frag_of_music_pager);
    }

    @Override
    protected void initPages() {
        // 通过 AlbumLoader 按需注册各 Tab
    }

    /**
     * Condition for the recent tab: some album is special and has a non-zero total.
     */
    private boolean hasRecentAlbums() {
        if (albums == null) {
            return false;
        }
        for (MusicAlbum a : albums) {
            if (a.isSpecial() && a.getTotal() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Condition for the favourite tab: a non-empty album that is isIdMinusOne, isOfficialSort, or
     * has a getFondTime other than "0"; an album with fond time "0" and neither flag does not
     * count.
     */
    private boolean hasPlayableAlbums() {
        if (albums == null) {
            return false;
        }
        for (MusicAlbum a : albums) {
            if ((a.isIdMinusOne() || a.isOfficialSort() || !"0".equals(a.getFondTime())) && a.getTotal() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run after the recent and favourite checks because it deletes from albums in place. Only
     * albums that are neither special nor official sort and that have songs survive, and the
     * return value says whether any remain for the user tab.
     */
    private boolean removeInvalidAlbums() {
        if (albums == null || albums.isEmpty()) {
            return false;
        }
        Iterator<MusicAlbum> iterator = albums.iterator();
        while (iterator.hasNext()) {
            MusicAlbum album = iterator.next();
            if (!album.isSpecial() && !album.isOfficialSort() && album.getTotal() != 0) {
                continue;
            }
            iterator.remove();
        }
        return albums != null && !albums.isEmpty();
    }

    private AlbumLoader.LoadListener loadListener = (albums) -> onAlbumsLoaded(albums);

    private void onAlbumsLoaded(List<MusicAlbum> albums) {
        dismissLoading();
        // A null list means the load failed. Offline gets the network toast; online gets the retry
        // prompt, but only when this page is selected. In both cases loadFailed lets Enter or
        // onResume try again.
        if (albums == null) {
            loadFailed = true;
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtil.showNetworkErrorAlt(getContext());
            } else {
                if (isPageSelected()) {
                    ToastUtil.showRetryPrompt(getContext());
                }
            }
            return;
        }

        loadFailed = false;
        // The tabs are already built: a later success only clears loadFailed and does not rebuild
        // them.
        if (this.albums != null) {
            return;
        }

        this.albums = albums;

        boolean init = false;
        boolean reallyNeedInit = false;

        if (hasRecentAlbums()) {
            init = true;
            recentFragment = new MusicRecentAlbumFragment();
            pagerAdapter.addFragment(recentFragment);
        }
        if (hasPlayableAlbums()) {
            init = true;
            favoriteFragment = new MusicFavoriteAlbumFragment();
            pagerAdapter.addFragment(favoriteFragment);
        }

        // Example: for [R (special, 4), O (official sort, 2), U (8)], the recent tab is added for
        // R and the favourite tab for O. removeInvalidAlbums then leaves [U], so the user tab is
        // added too.
        reallyNeedInit = removeInvalidAlbums();
        if (reallyNeedInit) {
            init = true;
            userAlbumFragment = new MusicUserAlbumFragment();
            pagerAdapter.addFragment(userAlbumFragment);
        }

        // If no tab qualified, emptyView replaces the pager and the indicator. If emptyView is
        // missing, the else branch runs and the pager stays visible with no tabs.
        if (!init && emptyView != null) {

            emptyView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            if (tabIndicator != null)
                tabIndicator.setVisibility(View.GONE);

        } else {

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            viewPager.setVisibility(View.VISIBLE);
            if (tabIndicator != null)
                tabIndicator.setVisibility(View.VISIBLE);

        }

        pagerAdapter.notifyDataSetChanged();
        tabIndicator.getAdapter().notifyDataSetChanged();

        // Calls the override below, which refreshes the play state of the user tab when that tab
        // is not the current one.
        forceLoaded();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((CustomViewPager) viewPager).setSmoothScroll(false);

        emptyView = view.findViewById(R.id.empty_view);
        emptyImage = view.findViewById(R.id.empty_image);
        emptyText = view.findViewById(R.id.empty_text);

        // dismissLoading in onAlbumsLoaded closes this dialog.
        showLoadingDialog();

        loadAlbums();
        // Pairs with the unregister in onDestroyView; while registered, onEventMainThread receives
        // ToggleEvents.
        EventBus.getDefault().register(this);
        return view;
    }

    protected void loadAlbums() {
        if (albumLoader == null) {
            albumLoader = new AlbumLoader(this);
            albumLoader.setLoadListener(loadListener);
        }
        // When offline, no request is made; loadFailed is set directly so that a later Enter or
        // onResume retries.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            albumLoader.loadAlbums();
        } else {
            loadFailed = true;
            ToastUtil.showNetworkErrorAlt(getContext());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onEnterPressed() {
        // While loadFailed is set, Enter is consumed as a retry and never reaches the tabs.
        if (loadFailed) {
            showLoadingDialog();
            if (loadFailed && albumLoader != null) {
                albumLoader.loadAlbums();
            }
            return true;
        }

        // Otherwise Enter goes to the current tab when it is a FileListController, and to the base
        // handling if not.
        if (getCurrentFragment() instanceof FileListController) {
            return ((FileListController) getCurrentFragment()).onEnterPressed();
        }
        return super.onEnterPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries on every resume until a load succeeds, since only a non-null result clears
        // loadFailed.
        if (loadFailed && albumLoader != null) {
            albumLoader.loadAlbums();
        }
    }

    @Override
    public boolean onKey2(KeyEvent event, boolean repeat) {
        int keyCode = event.getKeyCode();
        RemoteKeyMapper.KeyAction ka = RemoteKeyMapper.fromKeyCode(keyCode);

        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;

        // MENU is consumed on both key down and key up, but the player opens only on down, so one
        // press opens it once.
        switch (ka) {
            case MENU:
                if (isDown) {
                    openPlayer();
                }
                return true;
            default: {
                break;
            }
        }

        return super.onKey2(event, repeat);
    }

    private void openPlayer() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showNetworkErrorAlt(getContext());
            return;
        }

        // The player screen opens only when the controller singleton has a current song; otherwise
        // MENU does nothing.
        if (MusicPlayerController.getInstance().getCurrentSong() != null) {
            MusicPlayActivity.start(getActivity(), true);
        }
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();
        if (attached) {
            // The current tab is skipped: only a user tab that exists and is not the one showing
            // gets refreshPlayState.
            if (userAlbumFragment != null && getCurrentFragment() != userAlbumFragment) {
                userAlbumFragment.refreshPlayState();
            }
        }
    }

    /**
     * EventBus calls this on the main thread. It reloads only when the flag is set, the fragment
     * is attached and force-loaded, and the pager has no tabs yet.
     */
    public void onEventMainThread(ToggleEvent event) {
        if (event == null) {
            return;
        }

        if (!event.isFlag()) {
            return;
        }

        if (!attached || !forceLoaded) {
            return;
        }

        if (pagerAdapter.getCount() == 0) {
            if (albumLoader != null) {
                albumLoader.loadAlbums();
            }
        }

    }


}
