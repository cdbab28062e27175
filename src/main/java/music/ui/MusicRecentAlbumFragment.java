/*
 * Shows recent albums merged with playable albums. setAlbums keeps the special albums with songs
 * as recentAlbums. The controller's albums listener feeds results whose source is "1" into
 * playableAlbums. syncAlbums waits until both lists exist, then shows the recent albums followed
 * by the playable albums added through UniqueCollector with albums compared by id. Enter outside
 * the content reloads recent albums after a short delay, while forceLoaded reloads them at once.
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
import app.util2.UniqueCollector;
import music.MusicAlbum;

/**
 * 近期播放专辑：展示前合并近期专辑与可播放专辑。
 */
public class MusicRecentAlbumFragment extends MusicAlbumBaseFragment {

    /**
     * Null until the first setAlbums call with a list; syncAlbums shows nothing while either list
     * is null.
     */
    private List<MusicAlbum> recentAlbums = null;
    private List<MusicAlbum> playableAlbums = null;

    AlbumLoader.AlbumsListener albumListener = (source, albums) -> onAlbumsResult(source, albums);

    public MusicRecentAlbumFragment() {
        super();
        setTitle(R.string.music_album_recnet);
        albums = new ArrayList<>();
    }

    private void onAlbumsResult(String source, List<MusicAlbum> albums) {
        // Only results with source "1" are used; results from other sources are ignored.
        if (source.equals("1")) {
            updatePlayableAlbums(albums);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        playbackController.setAlbumsListener(albumListener);
        return contentView;
    }

    /**
     * 专辑列表刷新
     */
    @Override
    public void setAlbums(List<MusicAlbum> albums) {
        if (albums == null) {
            return;
        }
        // For example, [S1 (special, 3), S2 (special, 0), A (5)] keeps only [S1].
        List<MusicAlbum> specialAlums = new ArrayList<>();
        for (MusicAlbum album : albums) {
            if (album.isSpecial() && album.getTotal() != 0) {
                specialAlums.add(album);
            }
        }

        // Unchanged recent content means no merge and no refresh.
        if (recentAlbums != null && specialAlums.equals(recentAlbums)) {
            return;
        }

        if (recentAlbums == null) {
            recentAlbums = new ArrayList<>();
        } else {
            recentAlbums.clear();
        }
        recentAlbums.addAll(specialAlums);

        syncAlbums();
    }

    private void syncAlbums() {
        if (recentAlbums == null || playableAlbums == null) {
            return;
        }
        List<MusicAlbum> merged = new ArrayList<>();
        merged.addAll(recentAlbums);
        // Duplicates are judged by id equality rather than MusicAlbum.equals, so a playable album
        // with the same id as a recent album is matched against it.
        new UniqueCollector<MusicAlbum>(merged) {
            @Override
            protected boolean isEqual(MusicAlbum a, MusicAlbum b) {
                return a.getId().equals(b.getId());
            }
        }.addAllUnique(playableAlbums);
        // Calls the base setAlbums, because this class's own override would filter the merged list
        // back down to special albums.
        super.setAlbums(merged);
    }

    private void refreshAlbums() {
        // Runs from a delayed post, so it first checks that the activity still exists and is not
        // finishing.
        if (getActivity() == null || getActivity().isFinishing()){
            return;
        }
        if (playbackController != null) {
            playbackController.loadRecentAlbums();
        }
    }

    /**
     * 可播放专辑刷新：内容未变时只重新选中当前页
     */
    public void updatePlayableAlbums(List<MusicAlbum> albums) {
        if (albums == null) {
            return;
        }

        List<MusicAlbum> filtered = new ArrayList<>();
        for (MusicAlbum a : albums) {
            if (a.getTotal() == 0) {
                continue;
            }
            filtered.add(a);
        }

        // Unchanged playable content only reselects the current page; otherwise the list is
        // refilled and the merge runs again.
        if ((playableAlbums != null) && playableAlbums.equals(filtered)) {
            if (albumAdapter != null) {
                selectAlbum(albumAdapter.getPage());
            }
            return;
        } 

        if (playableAlbums == null) {
            playableAlbums = new ArrayList<>();
        } else {
            playableAlbums.clear();
        }
        playableAlbums.addAll(filtered);
        syncAlbums();
    }


    @Override
    public boolean onEnterPressed() {

        if (contentFragment != null && contentFragment.hasContentFocus()) {
            return super.onEnterPressed();
        } else {
            // 延迟重新加载近期专辑
            if (playbackController != null && albumListview != null) {
                showLoadingDialog();
                // The loading dialog appears immediately, while refreshAlbums runs 500 ms later.
                albumListview.postDelayed(() -> refreshAlbums(), 500);
                return true;
            } else {
                return super.onEnterPressed();
            }
        }
    }


    @Override
    public void forceLoaded() {
        super.forceLoaded();
        if (attached) {
            playbackController.loadRecentAlbums();
        }
    }

}
