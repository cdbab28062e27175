/*
 * Shows the user's own albums as a five-column focusable grid. onCreateView sets albumAdapter to a
 * new FolderList bound through MusicAlbumBinder, then adds even spacing and the grid layout
 * manager. setAlbums drops special, id -1 and empty albums before passing the rest on. Remote LEFT
 * and RIGHT move focus one item at a time, and LEFT on the first item is passed to the activity as
 * DPAD_UP. Clicking an item opens that album's detail list.
 */
package music.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.activity.MusicAlbumDetailListActivity;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.fragment.FocusGridLayoutManager;
import com.melverel.box.leanback.fragment.music.MusicAlbumBaseFragment;
import com.melverel.box.leanback.viewbinder.MusicAlbumBinder;

import java.util.Iterator;
import java.util.List;

import app.music2.MusicPlayerController;
import app.paging.FolderList;
import app.util2.ResourceUtil;
import music.MusicAlbum;

/**
 * 我的专辑：宫格列表展示，过滤近期、收藏与无歌曲的专辑。
 */
public class MusicUserAlbumFragment extends MusicAlbumBaseFragment {

    public MusicUserAlbumFragment() {
        super(R.layout.fragment_user_music_album_layout);
        leanbackMode = false;
        setTitle(R.string.music_album_user);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The binder and decoration below use albumListview, so this setup runs after
        // super.onCreateView.
        this.albumAdapter = new FolderList();

        MusicAlbumBinder musicAlbumBinder = new MusicAlbumBinder(
                (position, view) -> onItemClick(position, view),
                albumListview);
        this.albumAdapter.registerBinder(MusicAlbum.class, musicAlbumBinder);

        albumListview.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Both use the x20 dimension and every item gets it on all four sides, so neighbouring
            // items end up two of these apart.
            private int horizontal = ResourceUtil.getDimensionPixelSize(R.dimen.x20);
            private int vertical = ResourceUtil.getDimensionPixelSize(R.dimen.x20);

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                outRect.left = outRect.right = this.horizontal;
                outRect.top = outRect.bottom = this.vertical;
            }
        });
        albumListview.setAdapter(this.albumAdapter);
        
        // 使用FocusGridLayoutManager
        FocusGridLayoutManager layoutManager = 
            new FocusGridLayoutManager(
                contentView.getContext().getApplicationContext(), 5, albumListview);
        albumListview.setLayoutManager(layoutManager);

        ensureController();
        return contentView;
    }

    @Override
    public void setAlbums(List<MusicAlbum> albums) {
        // Null or empty lists are passed through unfiltered.
        if (albums == null || albums.isEmpty()) {
            super.setAlbums(albums);
            return;
        }

        // Filters the caller's list in place, so the caller sees the removals; for example [S
        // (special), M (isIdMinusOne), E (total 0), U (6)] leaves [U].
        Iterator<MusicAlbum> it = albums.iterator();
        while (it.hasNext()) {
            MusicAlbum album = it.next();
            if (!album.isSpecial() && !album.isIdMinusOne() && album.getTotal() != 0) {
                continue;
            }
            it.remove();
        }
        
        super.setAlbums(albums);
    }

    @Override
    public void refreshPlayingIndicator(MusicAlbum playingAlbum) {

        if (albumListview == null) {
            return;
        }
        
        MusicPlayerController controller = MusicPlayerController.getInstance();
        // Only attached child views are visited, so albums that are off screen are not touched.
        int childCount = albumListview.getChildCount();
        for (int i = 0; i < childCount; i++){
            try {
                View child = albumListview.getChildAt(i);
                MusicAlbumBinder.MusicAlbumHolder iHolder = (MusicAlbumBinder.MusicAlbumHolder) albumListview.getChildViewHolder(child);
                int position = iHolder.getAdapterPosition();
                // albumAdapter.notifyItemChanged is called both for the holder marked current and for the holder
                // showing the playing album, matched by id.
                if (iHolder.isCurrent()) {
                    albumAdapter.notifyItemChanged(position);
                }
                // The holder's adapter position indexes the adapter's items, and the playing album
                // is matched by id.
                MusicAlbum viewMusicAlbum = (MusicAlbum) albumAdapter.getItems().get(position);
                if (playingAlbum != null && playingAlbum.getId().equals(viewMusicAlbum.getId())) {
                    albumAdapter.notifyItemChanged(position);
                }
            }catch (Exception e){
                // Any failure, such as a holder that is not a MusicAlbumHolder or a position of
                // -1, ends the scan for the remaining children.
                break;
            }
        }

    }

    @Override
    public boolean onEnterPressed() {
        // Enter goes to the base handling when the grid has focus; otherwise it shows the loading
        // dialog and reloads all albums through playbackController.
        if (albumListview != null && albumListview.hasFocus()) {
            return super.onEnterPressed();
        } else {
            if (playbackController != null) {
                showLoadingDialog();
                playbackController.loadAlbums();
                return true;
            } else {
                return super.onEnterPressed();
            }
        }
    }

    @Override
    public boolean onKey2(KeyEvent event, boolean repeat) {
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        RemoteKeyMapper.KeyAction ka = RemoteKeyMapper.fromKeyCode(event.getKeyCode());
        // The list gets the key first. Only keys it does not handle fall through to LEFT and RIGHT
        // here, and every key is reported as consumed.
        if (!albumListview.handleKeyEvent(event, repeat)) {
            switch (ka) {
                case LEFT:
                    if (isDown) {
                        // Off the first row, LEFT moves to the previous index: index 5, the first
                        // item of the second row, goes to 4, the last item of the first row. On
                        // the first row, only index 0 does anything.
                        if (!albumListview.isFirstRow()) {
                            albumListview.setItemFocus(albumListview.getSelectPosition() - 1);
                        } else if (albumListview.getSelectPosition() == 0) {
                            // 首项再向左时交给 Activity 作为向上键处理
                            return getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
                        }
                    }

                    break;
                case RIGHT:
                    if (isDown) {
                        // RIGHT stops at the last item: with 12 items, index 11 stays where it is.
                        if (albumListview.getSelectPosition() + 1 < albumListview.getAdapter().getItemCount()) {
                            albumListview.setItemFocus(albumListview.getSelectPosition() + 1);
                        }
                    }

                    break;
            }
        }

        return true;
    }

    private void onItemClick(int position, final View view){
        // The position from the binder is looked up in the inherited albums list.
        MusicAlbum album = albums.get(position);
        MusicAlbumDetailListActivity.launch(getContext(), album);
    }

    @Override
    public boolean isListAtTop() {
        // True anywhere on the first row, not only on the first item.
        return albumListview.isFirstRow();
    }


}
