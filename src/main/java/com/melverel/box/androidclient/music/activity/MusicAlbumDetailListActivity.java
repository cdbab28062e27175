/*
 * Shows one album's track list on a remote-driven screen. launch stashes the album in
 * BaseActivity's shared value store under "album", onCreate reads it back, and finish removes it.
 * The list lives in a MusicListFragment inside R.id.container, and the mini player is visible only
 * while the player controller has a current song. 200 ms after creation, the songs are either
 * loaded through AlbumLoader or, when the album already carries them, used directly; both paths
 * position the list on the album and clear focus. dispatchKeyEvent moves focus between the
 * fragment's play-all control and the mini player before passing keys to the fragment.
 */
package com.melverel.box.androidclient.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import music.MusicAlbum;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.fragment.music.MusicListFragment;
import com.melverel.box.leanback.view.MusicMiniPlayerView;

import music.player.PlaybackObserver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.BaseActivity;

import app.music2.AlbumLoader;
import app.music2.MusicPlayerController;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;

public class MusicAlbumDetailListActivity extends BaseActivity {

    /**
     * Read from the shared value store in onCreate; a missing value finishes the activity before
     * any use.
     */
    private MusicAlbum album;

    /**
     * Newly added to R.id.container or, after recreation, looked up from it; key handling, load
     * callbacks and the playback observer all reach the list through this field.
     */
    MusicListFragment listFragment;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mini_player)
    MusicMiniPlayerView miniPlayerView;

    /**
     * Each callback refreshes the list adapter so the shown play state follows the player, but
     * skips the refresh once the activity is finishing.
     */
    private PlaybackObserver playerStateListener = new PlaybackObserver() {
        @Override
        public void onStart() {
            if (!isFinishing()) {
                listFragment.contentAdapter.refresh();
            }
        }

        @Override
        public boolean onBeforeStart() {
            if (!isFinishing()) {
                listFragment.contentAdapter.refresh();
            }
            return true;
        }

        @Override
        public void onStop() {
            if (!isFinishing()) {
                listFragment.contentAdapter.refresh();
            }
        }
    };
    protected AlbumLoader albumLoader;

    /**
     * Forwards AlbumLoader results to onAlbumLoaded; the lambda's album parameter shadows the
     * field.
     */
    private AlbumLoader.AlbumSongsLoadListener loadListener = (album, songList) -> onAlbumLoaded(album, songList);

    public static void launch(Context context, MusicAlbum album) {
        Intent intent = new Intent(context, MusicAlbumDetailListActivity.class);
        BaseActivity.putValue("album", album);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events trigger the focus moves below; key-up events of the same keys fall
        // through to the fragment and the default dispatch.
        boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean handle = false;
        boolean consume = false;
        RemoteKeyMapper.KeyAction action = RemoteKeyMapper.fromKeyCode(event.getKeyCode());
        switch (action) {
            case LEFT:
                if (isKeyDown) {
                    // LEFT and UP from play-all go to the mini player when it is visible, and are
                    // consumed even when it is hidden, so focus stays on play-all.
                    if (listFragment.hasPlayAllFocus()) {
                        if (miniPlayerView.getVisibility() == View.VISIBLE) {
                            miniPlayerView.requestFocus();
                        }
                        return true;
                    } else if (miniPlayerView.hasFocus()) {
                        listFragment.setPlayAllFocus(true);
                        return true;
                    }
                }
                break;
            case RIGHT:
                if (isKeyDown) {
                    // RIGHT and DOWN from play-all clear content focus and repeat the back-key
                    // hint toast.
                    if (listFragment.hasPlayAllFocus()) {
                        listFragment.clearContentFocus();
                        ToastUtil.showToast(this, getString(R.string.press_back_tip));
                        return true;
                    } else if (miniPlayerView.hasFocus()) {
                        return true;
                    }
                }
                break;
            case DOWN:
                if (isKeyDown) {
                    if (listFragment.hasPlayAllFocus()) {
                        listFragment.clearContentFocus();
                        ToastUtil.showToast(this, getString(R.string.press_back_tip));
                        return true;
                    } else if (miniPlayerView.hasFocus()) {
                        listFragment.setPlayAllFocus(true);
                        return true;
                    }
                }
                break;
            case UP:
                if (isKeyDown) {
                    if (listFragment.hasPlayAllFocus()) {
                        if (miniPlayerView.getVisibility() == View.VISIBLE) {
                            miniPlayerView.requestFocus();
                        }
                        return true;
                    } else if (miniPlayerView.hasFocus()) {
                        return true;
                    }
                }
                break;
            case BACK:
                // BACK skips the fragment and goes straight to the default dispatch only when the
                // fragment reports its first content item.
                if (listFragment.isAtFirstContentItem()) {
                    return super.dispatchKeyEvent(event);
                }
                break;
            default:
                break;
        }
        // consume is passed as false; the event counts as handled if either the fragment or the
        // default dispatch handles it.
        if (listFragment != null) {
            handle = listFragment.onKey2(event, consume);
        }
        if (handle || super.dispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Dropping the value here means launch must store the album again before each new start.
        BaseActivity.removeValue("album");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_album_detail_list_layout);
        ButterKnife.bind(this);
        album = (MusicAlbum) BaseActivity.getValue("album");
        // Without an album the rest of onCreate cannot run, so the screen finishes immediately.
        if (album == null) {
            finish();
            return;
        }
        tvTitle.setText(album.getName());

        // After recreation the fragment manager has already restored the fragment in
        // R.id.container, so it is looked up instead of adding a second one.
        if (savedInstanceState == null) {
            listFragment = new MusicListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, listFragment)
                    .commit();
        } else {
            listFragment = (MusicListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        miniPlayerView.initView();
        miniPlayerView.setOnClickListener(this::onMiniPlayerClick);
        miniPlayerView.setOnFocusChangeListener(this::onMiniPlayerFocusChange);
        miniPlayerView.setVisibility(MusicPlayerController.getInstance().getCurrentSong() != null ? View.VISIBLE : View.GONE);
        // Registered here and removed in onDestroy, so refreshes happen only between those two
        // calls.
        MusicPlayerController.getInstance().addListener(playerStateListener);
        ToastUtil.showToast(this, getString(R.string.press_back_tip));

        // Load the album content shortly after the page is shown
        Observable.timer(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(delay -> onDelayedStart(delay), Throwable::printStackTrace);
    }

    /**
     * 切换页面到焦点状态完成后加载数据
     */
    private void onDelayedStart(Long delay) {
        // The timer still fires after the activity starts finishing, so this guard prevents
        // loading for a closed screen.
        if (isFinishing()) {
            return;
        }
        // A null or empty track list starts a load whose result arrives in onAlbumLoaded;
        // otherwise the same final steps run immediately.
        if (album.getMusicList() == null || album.getMusicList().size() == 0) {
            albumLoader = new AlbumLoader(this);
            albumLoader.setAlbumSongsLoadListener(loadListener);
            albumLoader.prepare();
            albumLoader.load(album);
        } else {
            listFragment.findAlbumPosition(album);
            miniPlayerView.clearFocus();
            listFragment.clearContentFocus();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Focus is cleared from both the mini player and the content once creation completes, and
        // again after the songs are in place.
        miniPlayerView.clearFocus();
        listFragment.clearContentFocus();
    }

    private void onMiniPlayerClick(View v) {
        // Opening the full player requires a network connection; without one, only an error toast
        // is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            MusicPlayActivity.start(this, true);
        } else {
            ToastUtil.showNetworkErrorAlt(this);
        }
    }

    private void onMiniPlayerFocusChange(View v, boolean hasFocus) {
        if (isFinishing()) {
            return;
        }
        miniPlayerView.setAnimationFocus(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicPlayerController.getInstance().removeListener(playerStateListener);
    }

    /**
     * 专辑加载完成
     */
    private void onAlbumLoaded(MusicAlbum album, List songList) {
        // The loader may report after finishing has begun; in that case the list is left
        // untouched.
        if (isFinishing()) {
            return;
        }
        // Ends the loading state, then positions the list and clears focus in the same way as
        // onDelayedStart.
        dismissLoading();
        listFragment.findAlbumPosition(album);
        miniPlayerView.clearFocus();
        listFragment.clearContentFocus();
    }
}
