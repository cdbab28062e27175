/*
 * Shows the songs of one album as a paged grid with a Play All button and a "current/total" page
 * indicator with previous and next arrows. The parent MusicAlbumBaseFragment feeds it albums
 * through findAlbumPosition, forwards remote keys to onKey2 and reads btnPlayAll, albumContentList
 * and contentAdapter directly. Left and right keys turn pages when the grid cannot move further,
 * back returns to the first page, and choosing a song or Play All starts playback through
 * MusicPlayerController and opens MusicPlayActivity.
 */
package com.melverel.box.leanback.fragment.music;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import music.MusicAlbum;
import music.Song;

import butterknife.BindView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.activity.MusicPlayActivity;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.fragment.FocusGridLayoutManager;
import com.melverel.box.leanback.view.KeyRecyclerView;
import com.melverel.box.leanback.viewbinder.MusicListBinder;

import app.paging.PagedFolderList;
import app.ui.BaseFragment;
import app.music2.MusicPlayerController;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;
import app.util2.ViewFadeUtils;

import app.binder.BinderContext;

public class MusicListFragment extends BaseFragment {
    /**
     * Package-private so the parent fragment can move focus to these views itself.
     */
    @BindView(R.id.btn_play_all) Button btnPlayAll;
    @BindView(R.id.album_content_list) KeyRecyclerView albumContentList;
    @BindView(R.id.tv_index) TextView tvIndex;
    @BindView(R.id.pre_icon) ImageView preIcon;
    @BindView(R.id.next_icon) ImageView nextIcon;
    private View rootView;
    public MusicListFragment() {
        super(R.layout.fragment_music_list_layout);
    }

    @Override
    protected boolean useButterKnife() {
        return true;
    }

    /**
     * Created with the fragment rather than the view, so it survives view re-creation;
     * onDestroyView detaches it from the old list.
     */
    public PagedFolderList contentAdapter = new PagedFolderList();

    /**
     * Last page number reported by the adapter's page callback; starts at 1 and is read by
     * isFirstPageShown.
     */
    private int currentPage = 1;

    /**
     * These helpers run 50 ms after a page change, so each first checks that the host is still
     * alive before focusing the first item of the new page.
     */
    private void scrollContentToTop(){
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        albumContentList.requestFirstFocus();
    }



    private void scrollContentToEnd(){
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        albumContentList.requestFirstFocus();
    }

    private void scrollContentAfterBack(){
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        albumContentList.requestFirstFocus();
    }


    private BinderContext itemClickListener = (position, view) -> onPlayItemClick(position, view);
    private MusicListBinder contentBinder;

    /**
     * Without a network connection only a toast is shown. If this song of this album is already
     * playing, the player screen is opened without restarting playback; otherwise the whole album
     * starts from the clicked song.
     */
    private void onPlayItemClick(int position, View view){
        if (!NetworkUtils.isConnected(getContext())){
            ToastUtil.showNetworkErrorAlt(getContext());
            return;
        }
        MusicPlayerController controller = MusicPlayerController.getInstance();
        MusicAlbum album = contentAdapter.getCurrentFolder();
        Song music = contentAdapter.getItemAt(position);
        // A position that maps to no song does nothing.
        if (music == null) return;
        if (controller.isPlaying() && album.equals(controller.getPlaylist()) && music.equals(controller.getCurrentSong())){
            MusicPlayActivity.start(getActivity(), true);
        } else {
            MusicPlayerController.getInstance().playAlbum(contentAdapter.getCurrentFolder(), contentAdapter.getCurrentFolder().getMusicList(), music);
            MusicPlayActivity.start(getActivity(), true);
        }
    }

    /**
     * Example: page 1 of 3 shows "1/3" with the previous arrow hidden; page 3 of 3 hides the next
     * arrow. A page count of 0 leaves both the indicator and currentPage unchanged.
     */
    private void updatePageIndicator(int currentPage, int pageCount) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        if (pageCount == 0) return;
        tvIndex.setText(currentPage + "/" + pageCount);
        preIcon.setVisibility(currentPage == 1 ? View.GONE : View.VISIBLE);
        nextIcon.setVisibility(currentPage == pageCount ? View.GONE : View.VISIBLE);
        this.currentPage = currentPage;
    }

    /**
     * Plays the current album from its first song; a missing album or an empty song list does
     * nothing.
     */
    private void onPlayAllClick(View view){
        if (!NetworkUtils.isConnected(getContext())){
            ToastUtil.showNetworkErrorAlt(getContext());
            return;
        }
        if (contentAdapter.getCurrentFolder() == null || contentAdapter.getCurrentFolder().getMusicList() == null || contentAdapter.getCurrentFolder().getMusicList().size() == 0) return;
        MusicPlayerController.getInstance().playAlbum(contentAdapter.getCurrentFolder(), contentAdapter.getCurrentFolder().getMusicList(), contentAdapter.getCurrentFolder().getMusicList().get(0));
        MusicPlayActivity.start(getActivity(), true);
    }

    public void clearContentFocus() {
        btnPlayAll.clearFocus();
        albumContentList.requestFocusIfEnabled();
    }

    public void setPlayAllFocus(boolean hasFocus){
        if (hasFocus) {
            btnPlayAll.requestFocus();
        } else {
            btnPlayAll.clearFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The binder holds the list view and routes item clicks to onPlayItemClick; it is kept so
        // findAlbumPosition can update the item width.
        contentBinder = new MusicListBinder(itemClickListener, albumContentList);
        contentAdapter.registerBinder(Song.class, contentBinder);
        contentAdapter.setHasStableIds(true);
        albumContentList.setAdapter(contentAdapter);
        albumContentList.setItemAnimator(null);
        FocusGridLayoutManager layoutManager = new FocusGridLayoutManager(rootView.getContext().getApplicationContext(), 6,0,albumContentList);
        albumContentList.setLayoutManager(layoutManager);
        // The adapter reports page changes through this callback, which keeps the indicator and
        // currentPage in step.
        contentAdapter.setPageCallback((currentPage, totalPage) -> updatePageIndicator(currentPage, totalPage));
        btnPlayAll.setOnClickListener((v) -> onPlayAllClick(v));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives the view, so it is detached from the old list before the view goes.
        albumContentList.setAdapter(null);
        super.onDestroyView();
    }


    /**
     * Sets the item width from the root view's current width, which is 0 before layout, then loads
     * the album into the adapter. The parent passes null when no album is selected, and it treats
     * a non-negative return as the row to scroll to.
     */
    public int findAlbumPosition(MusicAlbum selectedAlbum){
        if (rootView != null){
            contentBinder.setItemWidth(rootView.getWidth());
        }
        return contentAdapter.setFolder(selectedAlbum);
    }

    @Override
    public boolean onKey2(KeyEvent event, boolean longPress) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        RemoteKeyMapper.KeyAction action = RemoteKeyMapper.fromKeyCode(event.getKeyCode());
        switch (action) {
            case BACK:
                if (down){
                    // At the first item of the first page, back goes to the base class; anywhere
                    // else the adapter jumps to its first page and the first item is focused 50 ms
                    // later.
                    if (contentAdapter.isFirstPage() && albumContentList.getSelectPosition() == 0) {
                        return super.onKey2(event, longPress);
                    } else {
                        contentAdapter.showFirstPage();
                        albumContentList.postDelayed(()->scrollContentAfterBack(), 50);
                    }
                    return true;
                }
                break;
            case LEFT:
                if (down){
                    // The grid moves first; only at its edge does LEFT try the previous page, and
                    // the key is consumed even when there is none.
                    boolean handled = albumContentList.handleKeyEvent(event, longPress);
                    if (!handled){
                        if (contentAdapter.previousPage()) {
                            albumContentList.postDelayed(()->scrollContentToTop(), 50);
                        }
                    }
                }
                return true;
            case RIGHT:
                if (down){
                    // RIGHT from Play All enters the grid and shows the back-key tip. Otherwise
                    // the grid moves, then the next page is tried, and on the last page the
                    // selected item shakes.
                    if (btnPlayAll.hasFocus()) {
                        albumContentList.requestFirstFocus();
                        ToastUtil.showToast(getContext(), getString(R.string.press_back_tip));
                    } else {
                        boolean everHandled = albumContentList.handleKeyEvent(event, longPress);
                        if (!everHandled){
                            if (contentAdapter.nextPage()) {
                                albumContentList.postDelayed(() -> scrollContentToEnd(), 50);
                            } else {
                                if (albumContentList.getSelectView() != null) {
                                    albumContentList.getSelectView().startAnimation(ViewFadeUtils.createShakeAnimation());
                                }
                            }
                        }
                    }
                }
                return true;
            case UP:
                if (down){
                    // UP from the first column moves to Play All, and from elsewhere moves within
                    // the grid; UP while Play All has focus falls through to the base class.
                    if (!btnPlayAll.hasFocus()) {
                        if (albumContentList.isFirstColumn()) {
                            btnPlayAll.requestFocus();
                        } else {
                            albumContentList.handleKeyEvent(event, longPress);
                        }
                        return true;
                    }
                }
                break;
            case DOWN:
                if (down){
                    // DOWN from Play All enters the grid at its first item and shows the back-key
                    // tip; DOWN is always consumed.
                    if (btnPlayAll.hasFocus()) {
                        albumContentList.requestFirstFocus();
                        ToastUtil.showToast(getContext(), getString(R.string.press_back_tip));
                    } else {
                        albumContentList.handleKeyEvent(event, longPress);
                    }
                }
                return true;
        }
        return super.onKey2(event, longPress);
    }

    /**
     * True only when the grid holds focus on item 0 of the first page.
     */
    public boolean isAtFirstContentItem() {
        return albumContentList.hasFocus()
                && albumContentList.getSelectPosition() == 0
                && contentAdapter.isFirstPage();
    }

    public boolean isFirstPageShown() {
        return currentPage == 1;
    }

    public boolean hasContentFocus() {
        return albumContentList.hasFocus();
    }

    public boolean hasPlayAllFocus() {
        return btnPlayAll.hasFocus();
    }
}
