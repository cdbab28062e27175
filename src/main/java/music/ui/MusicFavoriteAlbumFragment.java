/*
 * Shows the favourite albums. Each result from the playback controller's favourite listener is
 * stripped of albums with a total of 0 and stored in favoriteAlbums. The inherited setAlbums is
 * overridden to ignore the list it receives and push favoriteAlbums instead, so in this class the
 * base list is only ever set to the favourites. Enter outside the content area and forceLoaded
 * both request a fresh favourite load.
 */
package music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.fragment.music.MusicAlbumBaseFragment;

import java.util.ArrayList;
import java.util.List;

import app.music2.AlbumLoader;
import music.MusicAlbum;

/**
 * 我的收藏专辑。
 */
public class MusicFavoriteAlbumFragment extends MusicAlbumBaseFragment {

    /**
     * Stays null until the first favourite result; while it is null, setAlbums calls change
     * nothing. Later updates clear and refill this same list object, which is the one handed to
     * super.setAlbums.
     */
    private List<MusicAlbum> favoriteAlbums = null;

    /**
     * Registered with playbackController in onCreateView; the source argument is not used.
     */
    AlbumLoader.FavoriteListener favoriteListener = (source, albums) -> onFavoriteLoaded(source, albums);

    public MusicFavoriteAlbumFragment() {
        super();
        setTitle(R.string.music_album_fond);
        albums = new ArrayList<>();
    }

    private void onFavoriteLoaded(String source, List<MusicAlbum> albums) {
        updateAlbums(albums);
    }

    @Override
    public void setAlbums(List<MusicAlbum> albums) {
        // The contents of the argument are never used; a non-null call only pushes favoriteAlbums
        // again.
        if (albums == null) {
            return;
        }
        notifyAlbumsChanged();
    }

    private void notifyAlbumsChanged() {
        if (favoriteAlbums == null) {
            return;
        }
        super.setAlbums(favoriteAlbums);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater,container,savedInstanceState);
        // Favourite results reach updateAlbums only after this registration.
        playbackController.setFavoriteListener(favoriteListener);
        return contentView;
    }

    /**
     * 更新收藏列表：仅当内容不同才刷新，相同时重新选中当前页
     */
    public void updateAlbums(List<MusicAlbum> albums) {
        if (albums == null) {
            return;
        }

        // For example, favourites A (total 3), B (total 0) and C (total 5) give filtered [A, C].
        List<MusicAlbum> filtered = new ArrayList<>();
        for (MusicAlbum a : albums) {
            if (a.getTotal() == 0) {
                continue;
            }
            filtered.add(a);
        }

        // Unchanged content is judged by List.equals, so order and MusicAlbum.equals both matter;
        // in that case the list is not pushed and only the adapter's current page is reselected.
        if (favoriteAlbums != null && favoriteAlbums.equals(filtered)) {
            if (albumAdapter != null) {
                selectAlbum(albumAdapter.getPage());
            }
            return;
        }

        if (favoriteAlbums == null) {
            favoriteAlbums = new ArrayList<>();
        } else {
            favoriteAlbums.clear();
        }
        favoriteAlbums.addAll(filtered);
        notifyAlbumsChanged();
    }

    @Override
    public boolean onEnterPressed() {
        // With focus in the content, Enter goes to the base handling; elsewhere it shows the
        // loading dialog and reloads favourites, and the result comes back through
        // favoriteListener.
        if (contentFragment != null && contentFragment.hasContentFocus()) {
            return super.onEnterPressed();
        } else {
            if (playbackController != null) {
                showLoadingDialog();
                playbackController.loadFavoriteAlbums();
                return true;
            } else {
                return super.onEnterPressed();
            }
        }
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();
        // Favourites are reloaded on each forceLoaded call made while attached.
        if (attached) {
            playbackController.loadFavoriteAlbums();
        }
    }
}
