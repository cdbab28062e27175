/*
 * Runs a two-pane music browser: albums on the left and, in leanback mode, a child
 * MusicListFragment on the right listing the songs of the selected album. An AlbumLoader returns
 * albums to setAlbums, which fills the adapter and, 200 ms later, selects the album at the
 * adapter's page. That calls loadAlbum, whose result comes back through onAlbumRefreshed and is
 * handed to the child pane. focusArea records which pane holds remote-control focus: onKey2
 * switches it and restoreFocus turns it into real view focus. A player observer, registered in
 * onResume and removed in onPause, refreshes the playing marks in both panes.
 */
package com.melverel.box.leanback.fragment.music;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.disk.browse.FileListController;
import app.files2.MediaUtil;
import app.paging.FolderList;
import app.music2.AlbumLoader;
import app.music2.MusicPlayerController;
import app.ui.BaseFragment;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.fragment.FocusGridLayoutManager;
import com.melverel.box.leanback.view.KeyRecyclerView;
import com.melverel.box.leanback.view.NavigationMenuBar;
import com.melverel.box.leanback.viewbinder.MusicAlbumViewBinder;
import com.melverel.box.leanback.viewbinder.MusicListBinder;

import app.binder.BinderContext;

import music.MusicAlbum;
import music.Song;
import music.SongInfo;
import music.player.PlaybackObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public abstract class MusicAlbumBaseFragment extends BaseFragment implements FileListController {
    /**
     * Which pane owns remote focus; onKey2 changes it only on key-down and then calls restoreFocus
     * so view focus follows.
     */
    public enum FocusArea { ALBUM_LIST, CONTENT_LIST }

    @BindView(R.id.music_album_list)
    protected KeyRecyclerView albumListview;
    /**
     * Created anew in each onCreateView, so it is null until the first view exists; setAlbums and
     * isListEmpty check for that.
     */
    protected FolderList albumAdapter;

    /**
     * The fragment's own copy of the album list: setAlbums clears and refills it instead of
     * keeping the caller's list, and onActivityCreated pushes it to a new adapter.
     */
    protected List<MusicAlbum> albums;

    /**
     * Only assigned when leanbackMode is true; the paths that dereference it are reached only in
     * leanback mode.
     */
    protected MusicListFragment contentFragment;
    protected FocusArea focusArea = FocusArea.ALBUM_LIST;
    /**
     * Cleared by setFocusLocked(true); forceLoaded restores focus only while it is true.
     */
    protected boolean focusOnResume = true;
    /**
     * When false, no content pane is created, loader refreshes are not forwarded and onKey2 defers
     * to the base class.
     */
    protected boolean leanbackMode = true;

    public MusicAlbumBaseFragment() {
        this(R.layout.frag_of_music2);
    }
    /**
     * The album most recently requested in selectAlbum; onAlbumRefreshed compares ids against it
     * to drop results for albums the user has already moved away from.
     */
    private MusicAlbum selectedAlbum;
    protected AlbumLoader playbackController;

    public MusicAlbumBaseFragment(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected boolean useButterKnife() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Refills a freshly created adapter with albums that were cached before this view existed.
        if (albums != null) {
            albumAdapter.setFolders(albums);
        }

        refreshPlayState();

        // pendingLoad belongs to the base class; a load requested before the view was ready is
        // carried out here, after onCreateView has built the adapter and the controller.
        if (pendingLoad) {
            forceLoaded();
        }
    }

    /**
     * Lazily builds the loader once and wires its three callbacks; later calls do nothing, so it
     * is safe to call before every loader use.
     */
    protected void ensureController(){
        if (playbackController == null){
            playbackController = new AlbumLoader(this);
            playbackController.setAlbumsLoadListener(albumsListener);
            playbackController.setAlbumRefreshListener(albumSelectListener);
            playbackController.setPlayChangeListener(detailListener);
        }
    }

    /**
     * Shows the loading dialog; the loader's refresh or play callback dismisses it. A position
     * outside the adapter, for example -1, or 5 in a five-item list, clears the selection,
     * dismisses loading at once and empties the content pane with findAlbumPosition(null).
     */
    protected void selectAlbum(int position){
        if (getActivity() != null) {
            showLoadingDialog();
        }
        if ((position >= 0) && (position < albumAdapter.getItemCount())) {
            MusicAlbum album = (MusicAlbum) albumAdapter.getItems().get(position);
            selectedAlbum = album;
            playbackController.loadAlbum(album);
        } else {
            selectedAlbum = null;
            dismissLoading();
            if (leanbackMode) {
                contentFragment.findAlbumPosition(null);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        albumAdapter = new FolderList();
        albumAdapter.registerBinder(MusicAlbum.class, new MusicAlbumViewBinder(itemClickListener, albumListview));
        albumListview.setAdapter(albumAdapter);
        albumListview.setLayoutManager(new FocusGridLayoutManager(layout.getContext().getApplicationContext(), 1, albumListview));
        // Moving the selection in the album list loads the newly selected album, so focus travel
        // alone drives the right pane.
        albumListview.setOnItemSelectChanged((oldPos, newPos) -> onAlbumSelected(oldPos, newPos));
        if (leanbackMode){
            // After a state restore the fragment manager has already recreated the child, so it is
            // looked up rather than added a second time.
            if (savedInstanceState == null){
                contentFragment = new MusicListFragment();
                getChildFragmentManager().beginTransaction().add(R.id.content_list_container, contentFragment).commit();
            } else {
                contentFragment = (MusicListFragment) getChildFragmentManager().findFragmentById(R.id.content_list_container);
            }
        }

        // Must run here so that refreshPlayState in onActivityCreated and forceLoaded find a
        // controller.
        ensureController();
        return layout;
    }

    /**
     * Album list results dismiss loading and go through setAlbums, which ignores them if the host
     * is gone or the list is unchanged.
     */
    private AlbumLoader.AlbumsLoadListener albumsListener = list -> onAlbumsUpdated(list);
    private void onAlbumsUpdated(List<MusicAlbum> albums){
        dismissLoading();
        setAlbums(albums);
    }


    private AlbumLoader.AlbumRefreshListener albumSelectListener = (album, albums) -> onAlbumRefreshed(album, albums);

    /**
     * Result of loadAlbum. Views are touched only when hosted, in leanback mode, and when the
     * album is still the selected one; loading is dismissed before the mode and id checks.
     */
    private void onAlbumRefreshed(final MusicAlbum albumSelected, List<MusicAlbum> albums) {
        // Loader results that arrive with no host, a finishing host, or isAdded() false are dropped
        // without touching views.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        dismissLoading();
        if (!leanbackMode) return;
        // Example: the user moves from album A to B before A finishes loading; A's id no longer
        // matches selectedAlbum, so A's result is dropped.
        if ((selectedAlbum == null) || !selectedAlbum.getId().equals(albumSelected.getId())){
            return;
        }

        // The child's adapter takes the album as its folder; a non-negative return is used as the
        // row to scroll the song list to.
        int contentPos = contentFragment.findAlbumPosition(albumSelected);

        if (contentPos >= 0) {
            RecyclerView albumContentList = contentFragment.albumContentList;
            if (albumContentList != null)
                albumContentList.scrollToPosition(contentPos);
        }

    }

    /**
     * Play changes only dismiss the loading dialog here; playing marks are refreshed by
     * playStateListener.
     */
    private AlbumLoader.PlayChangeListener detailListener = (music, songInfo) -> onPlayChanged(music, songInfo);

    /**
     * Ignores calls without a live activity and calls whose list equals the cached one, so an
     * unchanged reload does not trigger a new selection. A null list empties the cache.
     */
    public void setAlbums(List<MusicAlbum> albums){
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (this.albums != null && this.albums.equals(albums)) {
            return;
        }
        if (this.albums == null){
            this.albums = new ArrayList<>();
        } else {
            this.albums.clear();
        }
        if (albums != null){
            this.albums.addAll(albums);
        }
        // When a view exists, the adapter is refilled and a 200 ms timer on the main thread then
        // selects the adapter's page through onDelayedSelect; errors from the timer are only
        // printed.
        if (albumAdapter != null){
            albumAdapter.setFolders(this.albums);
            // select the current album shortly after the list has been filled
            Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> onDelayedSelect(l), Throwable::printStackTrace);
        }
    }

    private void onDelayedSelect(Long aLong) {
        selectAlbum(albumAdapter.getPage());
    }

    /**
     * Reloads every album; the result returns asynchronously through albumsListener into
     * setAlbums.
     */
    public void refreshPlayState() {
        ensureController();
        playbackController.loadAlbums();
    }

    /**
     * Walks only the attached rows. A row goes to notifyItemChanged() if it shows the playing mark now or matches
     * the new playlist id, so rows leaving and entering the playing state are both covered.
     */
    public void refreshPlayingIndicator(MusicAlbum playlist){
        // Nothing to refresh before the view is bound or after it is unbound.
        if (albumListview == null) return;
        MusicPlayerController.getInstance();
        int count = albumListview.getChildCount();
        try {
            for (int index = 0; index < count; index++) {
                View itemView = albumListview.getChildAt(index);
                // Any exception in this loop, such as a failed cast or a stale index, is caught
                // and ends the walk over the album rows without reaching the caller.
                MusicAlbumViewBinder.MusicAlbumViewHolder holder = (MusicAlbumViewBinder.MusicAlbumViewHolder) albumListview.getChildViewHolder(itemView);
                final int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) continue;
                if (holder.isPlaying()) {
                    albumAdapter.notifyItemChanged(pos);
                }

                final MusicAlbum album = (MusicAlbum) albumAdapter.getItems().get(pos);
                if ((playlist != null) && playlist.getId().equals(album.getId())) {
                    albumAdapter.notifyItemChanged(pos);
                }
            }
        } catch (Exception ignored) {
        }

        // The song pane is refreshed only when the album shown there is the one the player is
        // playing, compared by id.
        if (leanbackMode && selectedAlbum != null){
            if (playlist != null && selectedAlbum.getId().equals(playlist.getId())) {
                try {
                    Song musicPlayed = MusicPlayerController.getInstance().getCurrentSong();
                    int subCount = contentFragment.albumContentList.getChildCount();
                    for (int index = 0; index < subCount; index++) {
                        View itemView = contentFragment.albumContentList.getChildAt(index);
                        MusicListBinder.MusicListHolder holder = (MusicListBinder.MusicListHolder) contentFragment.albumContentList.getChildViewHolder(itemView);
                        final int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) continue;
                        if (holder.isPlayingIconVisible()) {
                            contentFragment.contentAdapter.notifyItemChanged(pos);
                        }

                        final Song musicItem = (Song) contentFragment.contentAdapter.getItems().get(pos);
                        // Songs are matched by song id; a row that shows the playing icon and also
                        // holds the current song is notified twice.
                        if ((musicPlayed != null) && musicPlayed.getSongId().equals(musicItem.getSongId())) {
                            contentFragment.contentAdapter.notifyItemChanged(pos);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void onPlayChanged(Song music, SongInfo songInfo){
        dismissLoading();
    }

    /**
     * Each callback posts refreshPlayingIndicator through the album list view with a 200 ms delay,
     * so the refresh runs on the main thread after the callback has returned; nothing is posted
     * when the view is gone.
     */
    private PlaybackObserver playStateListener = new PlaybackObserver() {
        @Override
        public void onStart() {
            if (albumListview != null){
                albumListview.postDelayed(() -> refreshOnPlay(), 200);
            }
        }

        @Override
        public boolean onBeforeStart() {
            if (albumListview != null){
                albumListview.postDelayed(() -> refreshOnPause(), 200);
            }
            return true;
        }

        @Override
        public void onStop() {
            if (albumListview != null){
                albumListview.postDelayed(()->refreshOnStop(), 200);
            }
        }

        private void refreshOnPlay() {
            refreshPlayingIndicator(MusicPlayerController.getInstance().getPlaylist());
        }

        private void refreshOnPause() {
            refreshPlayingIndicator(MusicPlayerController.getInstance().getPlaylist());
        }
        private void refreshOnStop(){
            refreshPlayingIndicator(MusicPlayerController.getInstance().getPlaylist());
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause. The immediate refresh covers playback changes
        // that happened while the fragment was paused.
        MusicPlayerController.getInstance().addListener(playStateListener);
        refreshPlayingIndicator(MusicPlayerController.getInstance().getPlaylist());
        restorePlayingSelection();
    }

    /**
     * Moves the song pane to the playing song, but only when the selected album is the current
     * playlist and the song is found. Example: indexOf returns 14, so the adapter's page is set to
     * 14 and the list scrolls to row 14.
     */
    private void restorePlayingSelection(){
        if (!leanbackMode) return;
        if (selectedAlbum == null || TextUtils.isEmpty(selectedAlbum.getId())){
            return;
        }
        MusicAlbum album = MusicPlayerController.getInstance().getPlaylist();
        if (album == null || !selectedAlbum.getId().equals(album.getId())) return;
        Song song = MusicPlayerController.getInstance().getCurrentSong();
        if (song == null) return;
        int songPos = contentFragment.contentAdapter.indexOf(song);
        if (songPos < 0) return;
        contentFragment.contentAdapter.setPage(songPos);
        contentFragment.albumContentList.scrollToPosition(songPos);
    }

    private void onAlbumSelected(int oldPos, int newPos){
        selectAlbum(newPos);
    }

    /**
     * In touch-focus mode a click selects the album row directly. Otherwise a click in the album
     * list is turned into a DPAD_RIGHT press, which moves focus into the song pane if that pane
     * has items.
     */
    private BinderContext itemClickListener = new BinderContext() {
        @Override
        public void onItemClick(int position, View view) {
            if (MediaUtil.isTouchFocusEnabled()) {
                albumListview.selectPosition(position, false);
                albumAdapter.notifyDataSetChanged();
            } else {
                if (focusArea == FocusArea.ALBUM_LIST) {
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                    onKey2(keyEvent, false);
                }
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        // Back is always consumed here and only re-focuses the current pane.
        restoreFocus();
        return true;
    }
    /**
     * In CONTENT_LIST the Play All button takes focus, not a song row; outside leanback mode that
     * case does nothing.
     */
    protected void restoreFocus() {
        switch (focusArea){
            case ALBUM_LIST:
                albumListview.requestFocus();
                break;
            case CONTENT_LIST:
                if (leanbackMode){
                    contentFragment.btnPlayAll.requestFocus();
                }
                break;
        }
    }

    @Override
    public boolean onEnterPressed() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MusicPlayerController.getInstance().removeListener(playStateListener);
    }

    /**
     * Routes remote keys between the panes. Key-down events may switch focusArea or be forwarded
     * to the child; LEFT and RIGHT are consumed for both key-down and key-up, and every key that
     * reaches a break goes to the base class.
     */
    @Override
    public boolean onKey2(KeyEvent event, boolean longPress) {
        if (!leanbackMode) return super.onKey2(event, longPress);
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        RemoteKeyMapper.KeyAction action = RemoteKeyMapper.fromKeyCode(event.getKeyCode());
        FocusArea oldArea = focusArea;
        switch (action) {
            case OK:
                if (down && focusArea == FocusArea.ALBUM_LIST){
                    if (albumAdapter != null){
                        onEnterPressed();
                        return true;
                    }
                }
                break;
            case BACK:
                if (down) {
                    if (focusArea == FocusArea.CONTENT_LIST){
                        // Back leaves the song pane only from Play All or from its first item on
                        // the first page; otherwise the child returns to its first page and focus
                        // stays in the right pane.
                        if (contentFragment.btnPlayAll.hasFocus() || ((contentFragment.albumContentList.getSelectPosition() == 0) && contentFragment.contentAdapter.isFirstPage())) {
                            focusArea = FocusArea.ALBUM_LIST;
                        } else {
                            // 列表内部处理翻页
                            contentFragment.onKey2(event, longPress);
                        }
                        if (oldArea != focusArea) {
                            restoreFocus();
                        }
                    } else {
                        // 左边专辑列表
                        albumListview.requestFirstFocus();
                    }
                    // In the album list, back moves focus to the first album row.
                    return true;
                }
                break;
            case LEFT:
                if (down) {
                    if (focusArea == FocusArea.CONTENT_LIST) {
                        // Evaluated as hasFocus() || (isFirstRow() && isFirstPageShown()): from
                        // the first row of a later page, LEFT is passed to the child to turn the
                        // page.
                        if (contentFragment.btnPlayAll.hasFocus() || contentFragment.albumContentList.isFirstRow() && contentFragment.isFirstPageShown()) {
                            // 切换焦点到专辑列表
                            focusArea = FocusArea.ALBUM_LIST;
                        } else {
                            // 列表内部处理
                            contentFragment.onKey2(event, longPress);
                        }
                    }
                    if (oldArea != focusArea) {
                        restoreFocus();
                    }
                }
                return true;
            case RIGHT:
                if (down) {
                    if (focusArea == FocusArea.ALBUM_LIST) {
                        // An album with no songs keeps focus on the left, because there is nothing
                        // to move to.
                        if (contentFragment.contentAdapter.getItemCount() > 0){
                            // 有内容，切换焦点到列表
                            focusArea = FocusArea.CONTENT_LIST;
                        }
                    } else {
                        contentFragment.onKey2(event, longPress);
                    }
                    if (oldArea != focusArea) {
                        restoreFocus();
                    }
                }
                return true;
            case UP:
                if (down){
                    if (focusArea == FocusArea.CONTENT_LIST){
                        // UP from Play All returns to the album list; any other UP in the song
                        // pane is handled by the child and consumed. In the album list UP falls
                        // through to the base class.
                        if (contentFragment.btnPlayAll.hasFocus()) {
                            focusArea = FocusArea.ALBUM_LIST;
                        } else {
                            contentFragment.onKey2(event, longPress);
                            return true;
                        }
                    }
                    if (oldArea != focusArea) {
                        restoreFocus();
                        return true;
                    }
                }
                break;
            case DOWN:
                if (down){
                    switch (focusArea){
                        case ALBUM_LIST:
                            // If the album list cannot move down, focus returns to its first row,
                            // and the key is consumed either way.
                            boolean handled = albumListview.handleKeyEvent(event, longPress);
                            if (!handled) {
                                albumListview.requestFirstFocus();
                            }
                            return true;
                        case CONTENT_LIST:
                            // leanbackMode is already true at this point, so the child's result is
                            // returned.
                            return leanbackMode ? contentFragment.onKey2(event, longPress) : false;
                    }
                }

        }
        return super.onKey2(event, longPress);
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public void setFocusLocked(boolean locked) {
        // A locked fragment does not take focus back in forceLoaded.
        this.focusOnResume = !locked;
    }

    @Override
    public boolean isListEmpty() {
        // Empty when there is no adapter yet or it has no items.
        return albumAdapter == null || albumAdapter.getItemCount() == 0;
    }

    @Override
    public boolean isListAtFirstRow() {
        return false;
    }

    @Override
    public boolean isListBelowFirstRow() {
        // Any position inside the song pane counts as below the first row; for the album list it
        // depends on the list's own first-row check.
        switch (focusArea){
            case ALBUM_LIST:
                return !albumListview.isFirstRow();
            case CONTENT_LIST:
                return true;
        }
        return false;
    }

    @Override
    public boolean isListAtTop() {
        switch (focusArea){
            case ALBUM_LIST:
                // Reports the top by checking whether album 0 is the first visible item.
                LinearLayoutManager layoutManager = (LinearLayoutManager) albumListview.getLayoutManager();
                int start = layoutManager.findFirstVisibleItemPosition();
                return start == 0;
            case CONTENT_LIST:
                return false;
        }
        return true;
    }

    @Override
    public boolean isListAtBottom() {
        return false;
    }

    @Override
    public boolean isAtListEdge() {
        // For the song pane this checks the album list's first column, not the song list.
        switch (focusArea){
            case ALBUM_LIST:
                return albumListview.isFirstRow();
            case CONTENT_LIST:
                return leanbackMode && albumListview.isFirstColumn();

        }
        return false;
    }

    @Override
    public boolean isActive() {
        // Reports active while no activity is attached; otherwise the base class decides.
        if (getActivity() == null) return true;
        return super.isActive();
    }

    @Override
    public void forceLoaded() {
        // Acts only when the base class reports the fragment attached: albums are reloaded, the
        // current page is reselected, and focus is restored only if the music tip has been shown
        // and focus is not locked.
        super.forceLoaded();
        if (this.attached){
            playbackController.loadAlbums();
            selectAlbum(albumAdapter.getPage());
            if (NavigationMenuBar.musicTipShown){
                if (focusOnResume) {
                    restoreFocus();
                }
            }
        }
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
    }

}
