/*
 * Plays a video through Vitamio's video view, driving playback, subtitle refresh and position
 * saving from messages posted to a shared handler. onResume posts message 0, which sets the URI
 * from the playback helper, starts playback, and schedules a one-second subtitle tick and, for
 * open types 0 and 1, a 30-second position save. Loader results arrive through handleDataMessage
 * and fill the subtitle, resolution and episode adapters. The menu key opens those adapters in a
 * full-screen popup, and the down key opens the episode panel. On completion the activity moves to
 * the next episode, offers the episode panel, or finishes.
 */
package com.melverel.box.video.play;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BaseActivity;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.util.ScreenUtils;
import com.melverel.box.androidclient.disk.model.MediaRequest;
import com.melverel.box.androidclient.movie.adapter.EpisodeAdapter;
import com.melverel.box.androidclient.movie.adapter.PanelAdapterManager;
import com.melverel.box.androidclient.movie.adapter.SelectionListener;
import com.melverel.box.androidclient.movie.model.Episode;
import com.melverel.box.androidclient.movie.model.EpisodeListResult;
import com.melverel.box.androidclient.movie.model.ResolutionItem;
import com.melverel.box.androidclient.movie.model.SubtitleItem;
import com.melverel.box.androidclient.movie.player.EpisodePanel;
import com.melverel.box.androidclient.movie.player.PlayerCallback;
import com.melverel.box.androidclient.movie.player.SubtitleListResult;
import com.melverel.box.androidclient.movie.player.SubtitleMapResult;
import com.melverel.box.androidclient.music.MusicPlayerManager;
import com.melverel.box.util.DialogUtils;
import com.melverel.box.util.ErrorReporter;
import com.melverel.box.util.Logger;
import com.melverel.box.view.PhotoScrollView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VitamioMediaController;
import io.vov.vitamio.widget.VitamioVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself as the player's prepared, buffering, error and completion listener and as the
 * helper's callback, so player events and loader results all reach this one instance.
 */
public class VitamioPlayActivity extends BaseActivity implements
        PlayerCallback, MessageCallback, OnBufferingUpdateListener,
        OnCompletionListener, OnPreparedListener, OnErrorListener {

    private final String tag = "VitamioPlayActivity";

    /**
     * Static, so the value is shared by every instance of this activity; handleBackPress reads it
     * to tell a first back press from a second.
     */
    static boolean backPressedOnce = false;

    VitamioVideoView videoView;

    private VitamioMediaController mediaController;// 播放控制器

    private View bufferingLayout;// 缓冲布局

    TextView subtitleView;// 字幕

    PhotoScrollView resolutionListView;

    PhotoScrollView screenScaleListView;

    PhotoScrollView subtitleListView;

    PanelAdapterManager adapterManager;


    /**
     * Created in onCreate; the message handlers, lifecycle methods and listeners dereference it
     * without checks, so it must exist before initViews or any posted message runs.
     */
    PlaybackHelper playbackHelper = null;

    MediaRequest mediaRequest = null;

    EpisodeAdapter episodeAdapter = null;

    /**
     * Decides whether the down key opens the episode panel or shows the "no episodes" dialog.
     */
    private AtomicBoolean hasEpisodes = new AtomicBoolean(false);

    EpisodePanel episodePanel = null;

    PopupWindow panelWindow = null;

    /**
     * Maps a whole second of play time to the subtitle HTML shown from that second on; replaced as
     * a whole when subtitle content arrives.
     */
    private Map<Integer, String> subtitleMap = new HashMap<Integer, String>();;

    /**
     * Gates updateSubtitleText: while false the subtitle view is cleared on every tick.
     */
    AtomicBoolean hasSubtitles = new AtomicBoolean(false);

    /**
     * When true, the next subtitle content load also stores the matched subtitle id in the helper;
     * it is reset after every such load.
     */
    boolean selectSubtitleOnLoad = false;

    public VitamioPlayActivity() {
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages 0 and 2 (re)open the URL and restart both timers; messages 1 and 55555
        // reschedule themselves, so each keeps running until removed.
        switch (msg.what) {
            case 0:
                // start playback
                Logger.debug(tag, "robin===adr==" + playbackHelper.getPlayUrl());
                videoView.setVideoURI(Uri.parse(playbackHelper.getPlayUrl()));
                videoView.start();

                // Pending saves are removed before a new one is scheduled, so repeated message 0
                // (one per onResume) never leaves two save loops running.
                if (handler.hasMessages(55555))
                    handler.removeMessages(55555);
                // Periodic position saving runs only for open types 0 and 1; other types get no
                // save loop from this path.
                if (playbackHelper.getOpenType() == 0 || 1 == playbackHelper.getOpenType()) {
                    handler.sendEmptyMessageDelayed(55555, 30000);
                }
                if (handler.hasMessages(1))
                    handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                break;
            case 1:
                // subtitle timer, ticks every second
                int time = (int) videoView.getCurrentPosition();
                // Rescheduled before the update, and the milliseconds are cut to whole seconds to
                // match subtitleMap keys, e.g. 12,750 ms looks up key 12.
                handler.sendEmptyMessageDelayed(1, 1000);
                updateSubtitleText(time / 1000);
                break;
            case 55555:
                // periodically save the play position
                int currentPosition = (int) videoView.getCurrentPosition();
                // A position at or past the duration counts as finished, so the saved position is
                // reset to 0, and only once, because it is skipped while the stored value is
                // already 0.
                if (currentPosition + 1 > videoView.getDuration()) {
                    if (playbackHelper.getLastPosition() != 0) {
                        playbackHelper.savePlayPosition(0, false);
                        playbackHelper.setLastPosition(0);
                    }
                } else {
                    int currentTime = (currentPosition)/ 1000;
                    // Saves only after moving more than 15 seconds past the last saved time: with
                    // 60 stored, 76 is saved but 75 is not, and seeking backwards never saves.
                    if (playbackHelper.getLastPosition() + 15 < currentTime) {
                        playbackHelper.savePlayPosition(currentTime, false);
                        playbackHelper.setLastPosition(currentTime);
                    }
                }

                handler.sendEmptyMessageDelayed(55555, 30000);
                break;
            // Unlike message 0, this reopen always starts the save loop regardless of open type,
            // and delays the first subtitle tick by 200 ms.
            case 2:
                // reopen the video
                videoView.setVideoURI(Uri.parse(playbackHelper.getPlayUrl()));
                videoView.start();

                if (handler.hasMessages(55555))
                    handler.removeMessages(55555);
                handler.sendEmptyMessageDelayed(55555, 30000);

                if (handler.hasMessages(1))
                    handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 200);
                break;
            // Refreshes the title and reloads subtitles from scratch; passing false skips the
            // local subtitle query for open type 1.
            case 9:
                videoView.setTitleText(playbackHelper.getTitle());
                hasSubtitles.set(false);
                subtitleMap.clear();
                loadSubtitles(false);
                break;
        }

    }

    @Override
    protected boolean isKeepScreenOn() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when the Vitamio library check fails, before the layout, helper and views
        // are set up.
        if (!LibsChecker.checkVitamioLibs(this)) {
            return;
        }

        // Background music is paused unless the settings allow it to keep playing alongside video.
        if (!MusicPlayerManager.getInstance().getSettings().isPlayWithVideo()) {
            if (MusicPlayerManager.getInstance().getPlayer().isPlaying()) {
                MusicPlayerManager.getInstance().getPlayer().pause();
            }
        }
        setContentView(R.layout.vitamio_play_layout);

        // The media request is optional and is only handed on to the episode panel.
        if (getIntent().hasExtra("media_request_param")) {
            mediaRequest = (MediaRequest) getIntent().getSerializableExtra("media_request_param");
        }
        adapterManager = new PanelAdapterManager(this);

        playbackHelper = new PlaybackHelper(this, getIntent(), handler);

        // Open type 0 takes its episode list from the application object; here one entry is enough
        // to enable the episode panel.
        if (playbackHelper.getOpenType() == 0) {
            episodeAdapter = new EpisodeAdapter(this, DiskApplication.getInstance().getEpisodeList());

            episodeAdapter.setCurrentFileId(playbackHelper.getFileId());
            if (episodeAdapter.getCount() > 0) {
                hasEpisodes.set(true);
            } else {
                hasEpisodes.set(false);
            }
        }

        playbackHelper.setCallback(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting message 0 on every resume reopens the URL; onPrepared then seeks to the last
        // saved position.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the position in seconds but saves it only when positive, so pausing before
        // playback moves does not write 0 over a saved position.
        int time = (int) (videoView.getCurrentPosition()/1000);
        playbackHelper.setLastPosition(time);
        if (time>0) {
            playbackHelper.savePlayPosition(time, false);
        }

        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    private void initViews() {
        videoView = (VitamioVideoView) findViewById(R.id.videoview);

        bufferingLayout = findViewById(R.id.buffering_layout);
        videoView.setMediaBufferingIndicator(bufferingLayout);
        videoView.setOnPreparedListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);

        mediaController = new VitamioMediaController(this);
        videoView.setMediaController(mediaController);
        // The continue-play offset is given in milliseconds, so a saved 90 seconds becomes 90,000.
        if (playbackHelper.getLastPosition() > 0)
            mediaController.setContinuePlay(playbackHelper.getLastPosition() * 1000);

        videoView.setMediaController(mediaController);
        Logger.debug(tag, "robin====getmlastpos="+ playbackHelper.getLastPosition());
        videoView.setTitleText(playbackHelper.getTitle());

        subtitleView = (TextView) findViewById(R.id.movie_srt);
        // The first load passes true so open type 1 also queries local subtitles.
        loadSubtitles(true);

    }

    /**
     * Open type 0 queries by file id alone, open type 1 also passes the file path, and any other
     * type loads no subtitles.
     */
    private void loadSubtitles(boolean selectFinish) {
        if (playbackHelper.getOpenType() == 0) {
            playbackHelper.getSubtitleLoader().querySubtitles(playbackHelper.getFileId(), null);
        } else if (playbackHelper.getOpenType() == 1) {

            if (selectFinish)
                playbackHelper.getSubtitleLoader().queryLocalSubtitles(playbackHelper.getFilePath());

            playbackHelper.getSubtitleLoader().querySubtitles(playbackHelper.getFileId(),
                    playbackHelper.getFilePath());
        }
    }

    @Override
    public void handleDataMessage(Message msg) {

        // Results can arrive after the activity has started closing; they are dropped then so no
        // adapters or dialogs are touched.
        if (isFinishing()){
            return;
        }
        switch (msg.what) {
            case 8:
                // subtitle names loaded
                SubtitleListResult subtitleLoader = (SubtitleListResult) msg.obj;
                // The flag is cleared first; the default subtitle is downloaded when the list is
                // non-empty, but the flag is set here only for more than one entry.
                hasSubtitles.set(false);
                if (subtitleLoader.isSuccess()) {
                    if (subtitleLoader.getSubtitles().size() > 0) {
                        adapterManager.getSubtitleAdapter().setData(subtitleLoader.getSubtitles());
                        loadSubtitle(subtitleLoader.getDefaultSubtitle());
                    }

                    if (subtitleLoader.getSubtitles().size()>1)
                        hasSubtitles.set(true);
                }

                break;
            case 7:
                // episodes loaded
                EpisodeListResult episodeLoader = (EpisodeListResult) msg.obj;
                // Stops at the first episode whose id equals the helper's episode id and shows its
                // title; an empty helper episode id matches nothing.
                for (Episode mEpisode : episodeLoader.getEpisodes()) {
                    if (!TextUtils.isEmpty(playbackHelper.getEpisodeId()) && playbackHelper.getEpisodeId().equals(mEpisode.getId())) {
                        playbackHelper.setTitle(mEpisode.getTitle());
                        videoView.setTitleText(playbackHelper.getTitle());
                        break;
                    }
                }
                // More than one episode is needed to enable the panel; the adapter is created here
                // when onCreate did not make one, then updated with the list and current file.
                if (episodeLoader.getEpisodes().size() > 1) {
                    hasEpisodes.set(true);
                    if (episodeAdapter == null) {
                        episodeAdapter = new EpisodeAdapter(this, episodeLoader.getEpisodes());
                    }
                    episodeAdapter.setEpisodes(episodeLoader.getEpisodes());
                    episodeAdapter.setCurrentFileId(playbackHelper.getFileId());
                } else {
                    hasEpisodes.set(false);
                }
                break;
            case -120:
                hasSubtitles.set(false);
                DialogUtils.showMessage(this, (String) msg.obj);
                break;
            case 9:
                // subtitle content loaded
                SubtitleMapResult subtilesLoader = (SubtitleMapResult) msg.obj;

                // The loader's map replaces the previous one, and the flag is set true even when
                // the subtitle list had only one entry.
                subtitleMap = subtilesLoader.getSubtitleMap();

                hasSubtitles.set(true);
                if (adapterManager.getSubtitleAdapter() != null) {
                    // The selected position falls back to 0 when the loaded subtitle id is empty
                    // or matches no item in the adapter list.
                    int selection = 0;
                    String cur = subtilesLoader.getSubtitleId();
                    if (!TextUtils.isEmpty(cur)) {
                        List<SubtitleItem> srtList = adapterManager.getSubtitleAdapter().getData();
                        for (int i = 0; i < srtList.size(); i++)
                        {
                            if (cur.equals(srtList.get(i).getId()))
                            {
                                if (selectSubtitleOnLoad) {
                                    playbackHelper.setSubtitleId(srtList.get(i).getId());
                                }
                                selection = i;
                                break;
                            }
                        }
                    }

                    adapterManager.getSubtitleAdapter().setSelectedPosition(selection);
                }
                selectSubtitleOnLoad = false;

                Toast.makeText(this, R.string.video_load_subtitle_finish, Toast.LENGTH_SHORT).show();
                break;
            case 9999:
                // Refreshes the resolution list from the helper's resolution info.
                adapterManager.getResolutionAdapter().setData(playbackHelper.getResolutionInfo().getResolutions());
                break;
            case 5:
                // play urls for the selected resolution loaded
                int resolution = 0;
                if (msg.obj != null) {
                    ResolutionItem item = (ResolutionItem) msg.obj;
                    try{
                        resolution = Integer.parseInt(item.getCode());
                    }catch (Exception e){
                        Log.d("VitamioPlayActivity",e.getMessage());
                    }
                }
                playbackHelper.setResolution(resolution);
                playbackHelper.requestPlayUrl();
                break;
            // Subtitle failures clear the flag so ticks blank the subtitle view, then show the
            // message.
            case -119:
                hasSubtitles.set(false);
                DialogUtils.showMessage(this, (String) msg.obj);
                break;
            case -121:
                hasEpisodes.set(false);
                showDialog((String)msg.obj);
                break;
            // Re-requests the play URL with the helper's current settings.
            case -123:
                playbackHelper.requestPlayUrl();
                break;
            case 9998:
                PlayErrorInfo flockFailInfor = (PlayErrorInfo) msg.obj;
                DialogUtils.showMessage(this, flockFailInfor.getMessage());
                break;
        }
    }

    /**
     * A null item is ignored; otherwise the subtitle's name is toasted and it is downloaded by id,
     * URL and format.
     */
    private void loadSubtitle(SubtitleItem item) {
        if (item != null) {
            Toast.makeText(this, getString(R.string.video_load_subtitle, item.getName()), 0).show();
            playbackHelper.getSubtitleLoader().downloadSubtitle(item.getId(), item.getUrl(), item.getFormat());
        }
    }

    private void showDialog(String info) {
        DialogUtils.showDialog(this, info, 4661);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("keyevent", "VitamioPlayActivity onKeyDown:" + keyCode);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    handleBackPress();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (hasEpisodes.get()) {
                        showEpisodePanel();
                    } else {
                        showDialog("该影片暂无剧集");
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    togglePanel();
                    break;
                default:
                    // The empty branch means the controller consumed the key, which then reaches
                    // the return of true.
                    if (mediaController != null && mediaController.onProgressBarKeyDown(keyCode, event)) {
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                    break;
            }
            return true;
        }
        if (mediaController != null && mediaController.onProgressBarKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the episode panel once and reuses it, with the adapter and media request current at
     * creation time.
     */
    public void initEpisodePanel() {
        if (episodePanel == null) {
            episodePanel = new EpisodePanel(this, episodeAdapter, new EpisodeSelectListener(this));
            episodePanel.setMediaRequest(mediaRequest);
        }
    }

    public void showEpisodePanel() {
        initEpisodePanel();

        if (!episodePanel.isShowing()) {
            episodePanel.show((Activity) this);
        }
    }

    /**
     * The popup is built once, sized to the whole screen. Every call then refreshes the three
     * adapters and their checked items, and either shows the popup after pausing playback or
     * dismisses it if it is already showing.
     */
    private void togglePanel() {
        if (panelWindow == null) {

            View contentView = getLayoutInflater().inflate(R.layout.layout_of_movie_panel_window, null);
            int width = (int) ScreenUtils.getScreenWidth(this);
            int height = (int) ScreenUtils.getScreenHeight(this);
            panelWindow = new PopupWindow(contentView, width, height);
            panelWindow.setOutsideTouchable(true);
            panelWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            panelWindow.update();
            panelWindow.setTouchable(true);
            panelWindow.setFocusable(true);
            panelWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_music_playmode_change));

            resolutionListView = (PhotoScrollView) contentView.findViewById(R.id.resolution_listview);
            screenScaleListView = (PhotoScrollView) contentView.findViewById(R.id.screenscale_listview);
            subtitleListView = (PhotoScrollView) contentView.findViewById(R.id.moviesrt_listview);


            // Scroll and check positions are taken straight from the stored screen-scale setting,
            // so the order of these five labels must match the stored values.
            List<String> data = new ArrayList<String>();
            data.add("原始比例");
            data.add("自动全屏");
            data.add("1:1");
            data.add("4:3");
            data.add("16:9");
            screenScaleListView.setAdapter(adapterManager.getScreenScaleAdapter());
            adapterManager.getScreenScaleAdapter().setData(data);
            resolutionListView.setAdapter(adapterManager.getResolutionAdapter());
            adapterManager.getResolutionAdapter().setData(playbackHelper.getResolutionInfo().getResolutions());
            adapterManager.getResolutionAdapter().setCheckable(true);
            subtitleListView.setAdapter(adapterManager.getSubtitleAdapter());

            adapterManager.getSubtitleAdapter().notifyDataSetChanged();

            adapterManager.getSubtitleAdapter().setOnItemSelectListener(new SubtitleSelectListener(this));
            adapterManager.getScreenScaleAdapter().setOnItemSelectListener(new ScreenScaleSelectListener(this));
            adapterManager.getResolutionAdapter().setOnItemSelectListener(new ResolutionSelectListener(this));
            adapterManager.setSelectionListener(selectionListener);
            panelWindow.setOnDismissListener(new PanelDismissListener(this));

        }

        adapterManager.getResolutionAdapter().notifyDataSetChanged();
        adapterManager.getSubtitleAdapter().notifyDataSetChanged();
        adapterManager.getScreenScaleAdapter().notifyDataSetChanged();

        // Resolution is checked by code, while subtitles are checked and scrolled by the adapter's
        // selected position.
        adapterManager.getResolutionAdapter().setCheckedItem(playbackHelper.getCurrentResolution().getCode());
        adapterManager.getScreenScaleAdapter().setCheckedItem(DiskApplication.getInstance().getSettings().getScreenScale());
        screenScaleListView.scrollToPosition(DiskApplication.getInstance().getSettings().getScreenScale());
        adapterManager.getSubtitleAdapter().setCheckedItem(adapterManager.getSubtitleAdapter().getSelectedPosition());
        subtitleListView.scrollToPosition(adapterManager.getSubtitleAdapter().getSelectedPosition());

        if (!panelWindow.isShowing()) {
            pauseIfPlaying();
            panelWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            panelWindow.dismiss();
        }
    }

    private SelectionListener selectionListener = new PanelSelectionListener(this);

    /**
     * Pauses with the pause icon turned off, unlike a user pause; resumeIfPaused turns it back on
     * when starting again.
     */
    private void pauseIfPlaying() {
        if (videoView.isPlaying()) {
            videoView.setShowPauseIcon(false);
            videoView.pause();
        }
    }

    /**
     * Package-visible so listener classes in this package can restart playback, for example after
     * the panel closes.
     */
    final void resumeIfPaused() {
        if (!videoView.isPlaying()) {
            videoView.setShowPauseIcon(true);
            videoView.start();
        }
    }

    /**
     * Text changes only when the map has an entry for this exact second, so a line stays on screen
     * until the next keyed second; HTML in the entries is rendered.
     */
    private void updateSubtitleText(int time) {
        if (hasSubtitles.get()) {
            if (subtitleMap.containsKey(time)) {
                subtitleView.setText(Html.fromHtml(subtitleMap.get(time)));
            }
        } else {
            subtitleView.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        if (playbackHelper != null) {
            playbackHelper.release();
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        DiskApplication.getInstance().onPlayerDestroy();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Seeks only when a saved position exists and the video is longer than 5 minutes (300,000
        // ms); e.g. a saved 120 seconds seeks to 120,000 ms.
        int lastPos = playbackHelper.getLastPosition();
        if (lastPos > 0 && mp.getDuration() > (5 * 60 * 1000)) {
            mp.seekTo(lastPos * 1000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.debug("play video","========onCompletion========");
        if (playbackHelper == null || handler == null)
            return;
        // The finished video's saved position is reset to 0 before choosing what plays next.
        playbackHelper.savePlayPosition(0, true);
        playbackHelper.setLastPosition(0);
        if (episodeAdapter != null) {
            Episode mNextEpisode = episodeAdapter.getNextEpisode();
            if (mNextEpisode != null)
            {
                episodeAdapter.setCurrentFileId(mNextEpisode.getFileId());

                // Open type 0 switches episode and requests a new URL; other types hand the
                // episode to the helper's playEpisode.
                if (playbackHelper.getOpenType() == 0)
                {
                    playbackHelper.setEpisode(mNextEpisode);
                    playbackHelper.requestPlayUrl();
                }
                else
                {
                    playbackHelper.playEpisode(mNextEpisode);
                }
            }
            else
            {
                // With no next episode, types other than 0 finish; type 0 offers the episode panel
                // and finishes only when the panel declines to show.
                if (playbackHelper.getOpenType() != 0)
                {
                    finish();
                    return;
                }

                initEpisodePanel();
                if (episodePanel.showOnPlayEnd((PlayerCallback) this))
                {
                    return;
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {}

    @Override
    public void onCancel() {}

    @Override
    public void playNext(Episode next) {
        Logger.debug("play video", "========playNext========");
        if (next != null) {
            episodeAdapter.setCurrentFileId(next.getFileId());
            playbackHelper.setEpisode(next);
            playbackHelper.requestPlayUrl();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError(what, extra);
        DialogUtils.showToast(getApplicationContext(), "播放错误(" + what + "," + extra + ")");
        // Returning false tells the player this listener did not handle the error.
        return false;
    }

    private void reportError(int what, int extra) {
        // Device details are always included; playback details are read inside a try so the report
        // is still sent with the device part if reading them fails.
        String playInfor="";
        String device = String.format("<<[m:%s,d:%s,os:%s,sdk:%s,app:%s]>>",
                android.os.Build.MODEL, android.os.Build.DEVICE,
                android.os.Build.VERSION.RELEASE,
                android.os.Build.VERSION.SDK_INT, "1.6.9");
        if (playbackHelper!=null){
            try{
                playInfor = "["+
                        playbackHelper.getOpenType()+
                        ","+playbackHelper.getFileId()+
                        ","+playbackHelper.getPlayUrl()+"]";
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        ErrorReporter.report(tag+":onError("+what+","+extra+")==="+device+playInfor);
    }

    /**
     * A first press shows the controller and a tip and schedules a task two seconds later; a press
     * while the flag is still set leaves through the default back handling.
     */
    private void handleBackPress() {
        if (!backPressedOnce) {
            backPressedOnce = true;
            if (mediaController != null) {
                mediaController.show();
            }
            Toast.makeText(VitamioPlayActivity.this, R.string.double_click_exit_video_play_tip,Toast.LENGTH_SHORT).show();
            final TimerTask resetTask = new ResetBackPressTask(this);
            final Timer resetTimer = new Timer();
            resetTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        resetTask.run();
                    } finally {
                        // The timer is cancelled in finally so its thread ends after the single
                        // run even if the task throws.
                        resetTimer.cancel();
                    }
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }
}
