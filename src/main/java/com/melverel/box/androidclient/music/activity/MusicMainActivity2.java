/*
 * Drives the music home screen. Albums load asynchronously through AlbumLoader, and those with no
 * tracks are dropped before the rest fill a PhotoFlowView carousel. Settling on an album loads its
 * songs into the grid and, on a worker thread, derives the screen background from its cover. A
 * bottom bar mirrors MusicPlayerController through a PlaybackObserver registered in onResume and
 * removed in onPause, showing time, progress and the current lyric line. Each loader callback
 * checks the current selection or current song, so late results for anything no longer shown are
 * dropped. MENU opens an AlbumPopupWindow, and its choice moves the carousel.
 */
package com.melverel.box.androidclient.music.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import app.ui4.MusicListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.widget.PhotoFlowView;

import app.files2.MediaUtil;
import app.files2.ThreadPools;

import music.LyricSheet;
import music.MusicAlbum;
import music.Song;
import music.SongInfo;

import app.music2.AlbumLoader;
import app.music2.MusicPlayerController;

import music.player.PlaybackObserver;

import app.settings.UserSettings;

import app.ui.BaseActivity;
import app.ui.LoadingDialog;

import app.util2.ActivityNavigator;
import app.util2.ScreenshotUtils;
import app.util2.ResourceUtil;
import app.util2.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.transform.RoundedCornersTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class MusicMainActivity2 extends BaseActivity {
    @BindView(R.id.background)
    ImageSwitcher background;
    @BindView(R.id.album_container)
    View album_container;
    @BindView(R.id.album_gallery)
    PhotoFlowView photoFlowView;
    @BindView(R.id.album_name)
    TextSwitcher album_name;
    @BindView(R.id.music_list)
    GridView gridView;
    @BindView(R.id.emptyView)
    View emptyView;

    @BindView(R.id.ll_playing)
    View ll_playing;
    @BindView(R.id.img_playing)
    ImageView img_playing;
    @BindView(R.id.musicname_playing)
    TextView musicname_playing;
    @BindView(R.id.info_playing)
    TextView info_playing;
    @BindView(R.id.lrcview)
    TextSwitcher lrcview;
    @BindView(R.id.bottom_progress_line)
    SeekBar progressBar;
    @BindView(R.id.globalEmptyView)
    View globalEmptyView;

    /**
     * Its three load callbacks are registered in onCreate. Each one ends up in the matching
     * on…Loaded method below.
     */
    private AlbumLoader musicController;
    /**
     * playingAlbum is the album handed to the player, while selectedAlbum is the one centred in
     * the carousel. They differ whenever the user browses away from the playing album.
     */
    private MusicAlbum playingAlbum;
    private MusicAlbum selectedAlbum;
    private MusicListAdapter songAdapter;
    /**
     * Holds only albums whose total is above zero, in the same order as the carousel items. This
     * lets a carousel or popup position index directly into it.
     */
    private ArrayList<MusicAlbum> albums = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();
    /**
     * Set to null whenever the playing bar refreshes for a song, and replaced once details for the
     * current song arrive.
     */
    private LyricSheet lyric;
    private LoadingDialog loadingDialog;
    AlbumPopupWindow albumPopup;
    private BitmapDrawable albumBackground;
    /**
     * Last lyric line pushed to lrcview, so the switcher animates only when the line actually
     * changes.
     */
    private String lastLyricText = "";
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Left and right are consumed for the whole activity before any view sees them. Each
     * ACTION_DOWN scrolls the carousel one step (-1 for left, +1 for right), and the matching
     * ACTION_UP is swallowed as well. So the D-pad never moves focus horizontally inside the song
     * grid. Every other key follows normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) {
                    int edge = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
                    photoFlowView.scrollBy(edge);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_main2);
        ButterKnife.bind(this);
        // Stays invisible until albums arrive. onAlbumsLoaded then either fades it in or hides it
        // in favour of the global empty view.
        album_container.setVisibility(View.INVISIBLE);
        loadingDialog = new LoadingDialog(this, false);
        musicController = new AlbumLoader(this);
        musicController.setAlbumsLoadListener(onAlbumsLoadedListener);
        musicController.setAlbumSongsLoadListener(onAlbumSongsLoadedListener);
        musicController.setLyricLoadListener(onLyricLoadedListener);
        lyric = new LyricSheet();
        photoFlowView.setImageWidthRate(1);
        photoFlowView.setOnChangedListener(albumFlowListener);
        Drawable shadow = getResources().getDrawable(R.mipmap.ic_of_music_album_shadow);
        // The cast requires this mipmap to be a nine-patch, otherwise onCreate throws
        // ClassCastException.
        photoFlowView.setShadow((NinePatchDrawable) shadow);
        album_name.setFactory(this::createAlbumTitleView);
        Animation album_name_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation album_name_out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        album_name.setInAnimation(album_name_in);
        album_name.setOutAnimation(album_name_out);
        background.setFactory(this::createBackgroundView);
        Animation background_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation background_out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        background.setInAnimation(background_in);
        background.setOutAnimation(background_out);
        // Default background shown until a selected album's cover, or main_bg again, is applied by
        // applyAlbumBackground.
        albumBackground = (BitmapDrawable) getResources().getDrawable(R.mipmap.main_bg);
        ((ImageView) background.getCurrentView()).setImageDrawable(albumBackground);
        lrcview.setFactory(this::createLyricView);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        lrcview.setInAnimation(in);
        lrcview.setOutAnimation(out);
        songAdapter = new MusicListAdapter(this, songs, null);
        gridView.setAdapter(songAdapter);
        gridView.setOnItemClickListener(songClickListener);
        // Loading is posted on the activity's handler with a 50 ms delay instead of running inline
        // in onCreate. The loading dialog is shown there and dismissed by onAlbumsLoaded.
        handler.postDelayed(this::loadAlbums, 50);
        ll_playing.setOnFocusChangeListener(this::onPlayingFocusChanged);
        MediaUtil.setViewsNotFocusable(ll_playing);
        ll_playing.setOnClickListener(this::onPlayingClick);
        progressBar.setPadding(0, 0, 0, 0);
        TextView emptyText = emptyView.findViewById(R.id.text);
        emptyText.setText(ResourceUtil.getString(R.string.message_music_no_find));
        ImageView img = emptyView.findViewById(R.id.img);
        img.setImageResource(R.mipmap.listempty_icon_music);
    }

    @Override
    protected void onDestroy() {
        // The popup is closed and the reference dropped so it cannot outlive the activity's
        // window.
        bitmapCache.clear();
        if (albumPopup != null) {
            albumPopup.hidePopup();
            albumPopup = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    /**
     * MENU opens the popup only when none is open, preselecting the playing album if there is one
     * and otherwise the carousel's selection. onPopupDismissed clears the field, so the next MENU
     * creates a fresh popup. The key is still passed to super in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (albumPopup == null) {
                    MusicAlbum show = null;
                    if (playingAlbum != null) {
                        show = playingAlbum;
                    } else {
                        show = selectedAlbum;
                    }
                    albumPopup = AlbumPopupWindow.create(this, albums, show);
                    albumPopup.setOnDismissListener(this::onPopupDismissed);
                    albumPopup.setAlbumSelectListener(this::onPopupAlbumSelected);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removing the observer stops progress callbacks while the screen is hidden. The selected
     * album's id, or an empty string when none is selected, is saved for updateAlbumSelection to
     * restore later. Clearing albumBackground means the same-bitmap check in applyAlbumBackground
     * cannot skip the next update.
     */
    @Override
    protected void onPause() {
        MusicPlayerController.getInstance().removeListener(playbackListener);
        UserSettings.getInstance().setMusicAlbumShow(selectedAlbum == null ? "" : selectedAlbum.getId());
        super.onPause();
        albumBackground = null;
    }

    @Override
    protected void onResume() {
        // Re-registers the observer and resyncs album selection and playing bar, deferred 10 ms
        // through the handler.
        super.onResume();
        handler.postDelayed(this::syncPlayback, 10);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {

        }
    }

    /**
     * Relies on List.equals, which needs the same size and pairwise equal elements in order. The
     * result therefore depends on how MusicAlbum and Song define equals.
     */
    private boolean isSameList(List list1, List list2) {
        return list1.equals(list2);
    }

    /**
     * Player times are divided by 1000 before formatting and joined as total/elapsed. For example,
     * duration 215000 and position 61000 become formatDuration(215) + "/" + formatDuration(61).
     * With no current song the text is empty.
     */
    private String getPlayTimeText() {
        MusicPlayerController play = MusicPlayerController.getInstance();
        Song song = play.getCurrentSong();
        if (song == null) {
            return "";
        }
        return TimeUtils.formatDuration(play.getDuration() / 1000) + "/" + TimeUtils.formatDuration(play.getPosition() / 1000);
    }

    AlbumLoader.AlbumsLoadListener onAlbumsLoadedListener = this::onAlbumsLoaded;
    AlbumLoader.AlbumSongsLoadListener onAlbumSongsLoadedListener = this::onAlbumSongsLoaded;
    AlbumLoader.LyricLoadListener onLyricLoadedListener = this::onLyricLoaded;

    /**
     * The progress line is hidden while the playing bar has focus and shown again when focus
     * leaves.
     */
    private void onPlayingFocusChanged(View view, boolean hasFocus) {
        progressBar.setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Clicking the song that is already playing, matched by song id, just opens the player screen
     * without restarting it. Any other song is started through playSong before the player screen
     * opens.
     */
    private AdapterView.OnItemClickListener songClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            Song data = (Song) adapterView.getItemAtPosition(index);
            if (data == null) {
                return;
            }
            Song playing = MusicPlayerController.getInstance().getCurrentSong();
            if (playing != null && data.getSongId().equals(playing.getSongId())) {
                MusicPlayActivity.start(MusicMainActivity2.this, true);
                return;
            }
            //点击歌曲，开始播放，然后切换到播放界面
            playSong(data);

            ActivityNavigator.startActivity(MusicMainActivity2.this, MusicPlayActivity.class);
        }
    };

    private void onPopupDismissed() {
        albumPopup = null;
    }

    /**
     * The popup was built from the same albums list as the carousel, so its index maps straight to
     * a carousel position.
     */
    private void onPopupAlbumSelected(int index, MusicAlbum album) {
        photoFlowView.moveTo(index, 0);
    }

    /**
     * A negative position means no item is current, so the selection and song grid are cleared.
     * Only a moveAction of 1 commits a new selection. That path shows the loading dialog, which
     * onAlbumSongsLoaded dismisses, starts the song load and starts the background update. Any
     * other value leaves everything unchanged.
     */
    private void onAlbumFlowChanged(int oldPosition, int position, int moveAction) {
        if (position < 0) {
            selectedAlbum = null;
            songs.clear();
            songAdapter.notifyDataSetChanged();
            return;
        }
        if (moveAction == 1) {
            loadingDialog.show();
            selectedAlbum = albums.get(position);
            album_name.setText(selectedAlbum.getName());
            musicController.loadAlbumSongs(albums.get(position));
            AlbumItem item = (AlbumItem) photoFlowView.getItem(position);
            onAlbumSelectChanged(item);
        }
    }

    private void onAlbumSelectChanged(AlbumItem item) {
        // The possibly slow crop in applyAlbumBackground runs on the thread pool, and its result
        // is posted back to the main thread.
        ThreadPools.submit("MusicMainActivity2.onAlbumSelectChanged", () -> applyAlbumBackground(item));
    }

    private PhotoFlowView.OnChangedListener albumFlowListener = this::onAlbumFlowChanged;

    /**
     * The parameter shadows the field. Inside the first block the local albums is replaced by a
     * filtered copy without albums whose total is zero or less, while this.albums stays the
     * carousel's list until the change check. A null result, or one where every album is empty,
     * shows the global empty view and hides the carousel container.
     */
    private void onAlbumsLoaded(List<MusicAlbum> albums) {
        loadingDialog.dismiss();
        if (albums != null && albums.size() >= 0) {
            List<MusicAlbum> list = new ArrayList<>();
            for (MusicAlbum music : albums) {
                if (music.getTotal() <= 0) {
                    continue;
                }
                list.add(music);
            }
            albums = list;
        }
        if (albums == null || albums.isEmpty()) {
            globalEmptyView.setVisibility(View.VISIBLE);
            album_container.setVisibility(View.GONE);
            return;
        }
        globalEmptyView.setVisibility(View.GONE);
        if (album_container.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            album_container.startAnimation(animation);
            album_container.setVisibility(View.VISIBLE);
        }
        // The carousel is rebuilt only when the filtered list differs from what is shown. An
        // identical reload therefore keeps the current position and selection.
        boolean changed = !isSameList(albums, this.albums);
        if (changed) {
            this.albums.clear();
            photoFlowView.clearItems();
            if (!albums.isEmpty()) {
                this.albums.addAll(albums);
            }
            for (MusicAlbum album : this.albums) {
                photoFlowView.addItem(-1, new AlbumItem(album));
            }
            // After a rebuild, selection is restored to the playing album or the last saved one.
            updateAlbumSelection();
        }
    }

    /**
     * Runs on a worker thread. The item's album is compared with the selection on the main thread
     * after the possibly slow crop. If the selection moved on in between, the result is dropped. Without a loaded
     * cover, main_bg is used. If the bitmap is the same object as the current background, nothing
     * is posted.
     */
    private void applyAlbumBackground(AlbumItem item) {
        MusicAlbum album = item.album;
        Bitmap bmp;
        if (!item.imageLoaded) {
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.mipmap.main_bg);
            bmp = bd.getBitmap();
        } else {
            bmp = item.getBitmap();
            bmp = ScreenshotUtils.cropToScreenRatio(bmp, 30);
        }
        final Bitmap result = bmp;
        handler.post(() -> {
            if (selectedAlbum == null || !album.getId().equals(selectedAlbum.getId())) {
                return;
            }
            if (albumBackground != null && albumBackground.getBitmap() == result) {
                return;
            }
            // The new drawable goes to the ImageSwitcher, which fades out the previous background
            // view.
            albumBackground = new BitmapDrawable(result);
            refreshBackground();
        });
    }

    private void refreshBackground() {
        background.setImageDrawable(albumBackground);
    }

    /**
     * Factory the TextSwitcher calls for each of its views. The text size is read in pixels from
     * the dimension resource and applied as COMPLEX_UNIT_PX.
     */
    private View createAlbumTitleView() {
        TextView view = new TextView(this);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x30));
        view.setTextColor(0xffffffff);
        view.setMaxLines(2);
        view.setGravity(Gravity.CENTER);
        view.setShadowLayer(6, 5, 5, 0);
        return view;
    }

    /**
     * The black background fills behind any transparent area, and FIT_XY stretches the bitmap to
     * cover the whole switcher.
     */
    private View createBackgroundView() {
        ImageView view = new ImageView(this);
        view.setBackgroundColor(0xff000000);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    private View createLyricView() {
        TextView view = new TextView(this);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x30));
        view.setTextColor(0xff0091fe);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.setMaxLines(2);
        return view;
    }

    private void loadAlbums() {
        loadingDialog.show();
        musicController.loadAlbums();
    }

    /**
     * The dialog is dismissed first so it closes even when the result is dropped. Results with a
     * null album or list, or for an album other than the current selection, are ignored, because
     * the user has moved on.
     */
    private void onAlbumSongsLoaded(MusicAlbum musicAlbum, List<Song> songs) {
        loadingDialog.dismiss();
        if (musicAlbum == null) {
            return;
        }
        if (songs == null) {
            return;
        }
        if (selectedAlbum == null) {
            return;
        }
        if (!musicAlbum.getId().equals(selectedAlbum.getId())) {
            return;
        }
        // 这里可以更新真实歌曲列表
        if (!isSameList(this.songs, songs)) {
            this.songs.clear();
            if (!songs.isEmpty()) {
                this.songs.addAll(songs);
            }
            if (selectedAlbum != null) {
                selectedAlbum.setMusicList(new ArrayList<>(this.songs));
            }
            // 刷新 gridview
            songAdapter.setFilterKeyword(musicAlbum.getId());
            songAdapter.setAlbum(musicAlbum);
            songAdapter.notifyDataSetChanged();
            gridView.requestFocus();
            gridView.setSelection(songAdapter.findPlayingIndex());
        }
        // 控制空白提示
        emptyView.setVisibility(this.songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses the album to centre: the playing album's id if something is playing, otherwise the
     * id saved in onPause. An id that is missing from the list, such as a saved album that now has
     * no tracks, falls back to index 0. The carousel moves only when the target differs from the
     * current selection.
     */
    private void updateAlbumSelection() {
        if (albums.size() == 0) {
            return;
        }
        playingAlbum = MusicPlayerController.getInstance().getPlaylist();
        //显示播放的专辑
        String id;
        if (playingAlbum != null) {
            id = playingAlbum.getId();
        } else {
            //返回后显示上次选择的
            id = UserSettings.getInstance().getMusicAlbumShow();
        }
        if (selectedAlbum == null || !selectedAlbum.getId().equals(id)) {
            int index = -1;
            for (int i = 0; i < albums.size(); i++) {
                if (albums.get(i).getId().equals(id)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                index = 0;
            }
            selectedAlbum = albums.get(index);
            photoFlowView.selectItem(index);
        }
        if (photoFlowView.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            photoFlowView.startAnimation(animation);
            photoFlowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onProgress resets the bar's maximum to the player's duration on every tick before setting
     * the position. So a song change never leaves a stale range. onBeforeStart refreshes the whole
     * playing bar for the new song.
     */
    private PlaybackObserver playbackListener = new PlaybackObserver() {
        @Override
        public void onProgress(int position) {
            MusicPlayerController play = MusicPlayerController.getInstance();
            int duration = play.getDuration();
            info_playing.setText(getPlayTimeText());
            progressBar.setMax(duration);
            progressBar.setProgress(position);
            updateLyric(position);
        }

        @Override
        public boolean onBeforeStart() {
            refreshPlayingBar();
            return true;
        }
    };

    /**
     * Registering here pairs with the removal in onPause. The selection is realigned only when a
     * playlist is active, so browsing an album while nothing plays keeps that album selected.
     */
    private void syncPlayback() {
        MusicPlayerController play = MusicPlayerController.getInstance();
        play.addListener(playbackListener);
        playingAlbum = play.getPlaylist();
        if (playingAlbum != null) {
            updateAlbumSelection();
        }
        refreshPlayingBar();
    }

    /**
     * If the player already holds the selected album, the track is switched by title within it.
     * Otherwise the selected album and the song list stored in onAlbumSongsLoaded are handed to
     * the player, starting at the clicked song. selectedAlbum must be non-null here; a loaded song
     * list implies that.
     */
    private void playSong(Song song) {
        if (playingAlbum != null && playingAlbum.getId().equals(selectedAlbum.getId())) {
            MusicPlayerController.getInstance().playTrackByKey(song.getTitle());
            return;
        }
        playingAlbum = selectedAlbum;
        MusicPlayerController.getInstance().addListener(playbackListener);
        MusicPlayerController.getInstance().playAlbum(playingAlbum, playingAlbum.getMusicList(), song);
    }

    private void onPlayingClick(View view) {
        Song song = MusicPlayerController.getInstance().getCurrentSong();
        if (song == null) {
            return;
        }
        MusicPlayActivity.start(this, true);
    }

    /**
     * Without a current song the bar is hidden and nothing else changes. Otherwise up/down focus
     * is linked between bar and grid, the grid is redrawn, and the cover, title, time and progress
     * are set. The lyric is cleared until loadSongDetail reports back through onLyricLoaded.
     */
    private void refreshPlayingBar() {
        MusicPlayerController play = MusicPlayerController.getInstance();
        Song song = play.getCurrentSong();
        ll_playing.setVisibility(song == null ? View.GONE : View.VISIBLE);
        if (song == null) {
            return;
        }

        ll_playing.setNextFocusDownId(gridView.getId());
        gridView.setNextFocusUpId(ll_playing.getId());
        songAdapter.notifyDataSetChanged();
        Glide.with(this).load(song.getSourceTag())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.ic_of_music_song_default_icon)
                .placeholder(R.mipmap.ic_of_music_song_default_icon)
                .dontAnimate()
                .bitmapTransform(new RoundedCornersTransformation(this, 10, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(img_playing);

        play.getPlayMode();
        musicname_playing.setText(song.getBaseName());
        info_playing.setText(getPlayTimeText());
        progressBar.setMax(play.getDuration());
        progressBar.setProgress(play.getPosition());
        lrcview.setText("");
        lyric = null;
        musicController.loadSongDetail(song);
    }

    /**
     * Does nothing while lyric is null, for example between a song change and the arrival of its
     * details.
     */
    private void updateLyric(int position) {
        if (lyric != null) {
            String txt = lyric.textAt(position);
            if (!lastLyricText.equals(txt)) {
                lrcview.setText(txt);
                lastLyricText = txt;
            }
        }
    }

    /**
     * Drops details unless they belong to the song currently playing, matched by song id. The
     * lyric is read from the song's own details; the detail argument only has to be non-null.
     */
    private void onLyricLoaded(Song song, SongInfo detail) {
        if (song == null) {
            return;
        }
        if (detail == null) {
            return;
        }
        Song playing = MusicPlayerController.getInstance().getCurrentSong();
        if (playing == null) {
            return;
        }
        if (!playing.getSongId().equals(song.getSongId())) {
            return;
        }
        SongInfo songDetail = song.getDetails();
        if (songDetail != null) {
            lyric = songDetail.getLyrics();
        }
    }

    /**
     * Carousel item for one album. It starts with a bundled bitmap chosen by isIdOne, isIdMinusOne
     * or neither, and loads the cover from its URL with Glide when one is set. When the cover
     * arrives, the bitmap is replaced, the visible item is redrawn, and the background is
     * recomputed if this album is still selected.
     */
    class AlbumItem extends PhotoFlowView.Photo {
        protected AlbumItem(MusicAlbum album) {
            this.album = album;
            int resId;
            if (album.isIdOne()) {
                resId = R.mipmap.music_album_recent2;
            } else if (album.isIdMinusOne()) {
                resId = R.mipmap.music_album_star2;
            } else {
                resId = R.mipmap.ic_of_music_play_default_icon2;
            }
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resId);
            this.bitmap = drawable.getBitmap();
            if (!TextUtils.isEmpty(album.getCoverImageUrl())) {
                Glide.with(MusicMainActivity2.this)
                        .load(album.getCoverImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.mipmap.ic_of_music_play_default_icon2)
                        .into(imageLoadListener);
            }
        }

        /**
         * Stays false until the cover loads, and applyAlbumBackground uses main_bg instead of the
         * cover while it is false.
         */
        boolean imageLoaded;
        MusicAlbum album;
        private SimpleTarget<GlideDrawable> imageLoadListener = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable result, GlideAnimation<? super GlideDrawable> glideAnimation) {
                imageLoaded = true;
                bitmap = ((GlideBitmapDrawable) result).getBitmap();
                photoFlowView.refreshIfVisible(photoFlowView.getCurrent());
                if (selectedAlbum != null && selectedAlbum.getId().equals(album.getId())) {
                    onAlbumSelectChanged(AlbumItem.this);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
            }
        };
    }
}
