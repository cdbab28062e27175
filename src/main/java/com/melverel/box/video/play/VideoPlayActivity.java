/*
 * Full-screen video player screen for remote files. The start methods put the movie and request
 * objects into MemoryCache and pass only their ids in the intent; onCreate takes them back out and
 * builds the play list. Playback moves forward through handler messages. playItemDelayed posts
 * MSG_ON_CREATE, which opens the item in the player. The player's onOpen callback then has
 * PlayState fetch play info on a worker thread, and that result comes back as MSG_ON_ERROR, which
 * checks the info and then prompts to continue, shows an error or calls startPlay. PlayState holds
 * one-shot markers (seek position, definition name, pending track index, push model) that decide
 * whether a reopen acts as a fresh start or as a switch that keeps the position and subtitles.
 */
package com.melverel.box.video.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.androidclient.movie.model.MovieSrtItem;
import com.melverel.box.androidclient.push.PushModel;
import com.melverel.box.androidclient.ui.UpgradeVipActivity;
import com.melverel.box.diskfile.DiskMediaVideoRequest;
import com.melverel.box.diskfile.SearchFileType;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.user.Account;
import com.melverel.box.video.nearlyrecord.NearlyRecordBusiness;
import com.melverel.box.video.trans.VideoTransInfoFragment;

import app.ui.BaseActivity;
import app.player2.ApiResult;
import app.player2.ContinuePlayPopup;
import app.player2.ExoVideoPlayer;
import app.player2.PlayInfoEvent;
import app.player2.PlayerReleaseEvent;
import app.player2.PrepareVideoPopup;
import app.files2.ActivityStack;
import app.files2.MediaUtil;
import app.files2.ThreadPools;
import app.movie.popup.PlayListAdapter;
import app.music2.MusicPlayerController;
import app.http.CancelHandle;
import app.http.HttpClient;
import app.crash.CrashLogException;
import app.crash.SceneCrashException;
import ui.popup.MessageDialog;
import app.event.PlayHistoryEvent;
import app.event.RefreshEvent;
import app.settings.UserSettings;
import app.util3.MemoryCache;
import app.util2.ClickThrottle;
import app.db.DebugLog;
import app.util2.DebugLog2;
import app.util2.DeviceUtil;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.TimeRecorder;
import app.util2.ToastUtil;
import app.util2.VipHelper;
import callback.ResultCallback;
import movie.subtitle.MovieSubWindow;
import permission.EventBusUtils;
import player.menu.MenuItem;
import device.ApiUrls;
import dialog.CommonDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playback.DownloadListener;
import playback.PlayList;
import playback.PlayerListener;
import playback.VideoItem;
import player.VideoPlayer;
import player.VideoPlayer.ErrorListener;

/**
 * Implements TransStateListener so the transcode info fragment can report back through
 * onStateChanged. Implements View.OnClickListener so the error view can trigger a retry.
 */
public class VideoPlayActivity extends BaseActivity implements VideoTransInfoFragment.TransStateListener, View.OnClickListener {
    private VideoMediaController mediaController;
    VideoView videoView;
    TextView errorView;
    VideoPlayer player;
    /**
     * Created in onCreate only on the videoType 0 path. Handlers that read it rely on that launch
     * path having run.
     */
    PlayState playState;
    ContinuePlayPopup continuePopup;
    PrepareVideoPopup preparePopup;
    PlayMenuPopup menuPopup;
    SrtSyncPopup srtSyncPopup;
    /**
     * Created lazily by ensureMovieWindow and set back to null by dismissMovieWindow, so each
     * opening after a dismiss builds a new window.
     */
    MovieSubWindow movieWindow = null;
    PlayList playList;
    SubtitleController subtitleController;
    /**
     * Collects timing marks for one playback attempt. playerListener.onStop writes them to
     * DebugLog when logging is enabled and then clears them.
     */
    TimeRecorder timeRecorder = new TimeRecorder("VideoPlay");
    /**
     * Uptime in milliseconds of the back press that started the current double-press window. Zero
     * means no earlier press.
     */
    private long lastBackPressTime = 0;
    private TextView subtitleView;
    private TextView systemTimeView;
    private TextView playTimeView;
    /**
     * Format for the system clock overlay, refreshed once per second by MSG_VIDEO_TIME.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Buffer that timeFormatter writes into. formatDuration empties it before each use because
     * Formatter appends to it.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    /**
     * The same object serves as the player's PlayList and as the adapter of the movie list window,
     * so selecting in the window and moving to the next item use one index.
     */
    private PlayListAdapter playListAdapter = null;
    private NearlyRecordBusiness nearlyRecordBusiness;
    /**
     * Handle of the most recent record update. saveHistory cancels it before it starts another, so
     * only the latest position update stays in flight.
     */
    private CancelHandle cancelHandle;
    /**
     * Set on the confirmed second back press. From then on handleMessage2 drops every message, so
     * no reopen, clock tick or error dialog can run while the screen closes.
     */
    private boolean exitRequested;

    /**
     * True when music was playing at creation. onPause then posts RefreshEvent.
     */
    public boolean musicWasPlaying;

    /**
     * Gate that every start method checks. As written it returns true for any context.
     */
    public static boolean canStartPlay(Context context) {
        return true;
    }

    /**
     * Plain launch. The movie and optional request travel as MemoryCache ids, which onCreate
     * removes from the cache, so each id can be used only once.
     */
    public static void startWithMovie(Context context, ApartOfMovie m, DiskMediaVideoRequest req) {
        if (canStartPlay(context)) {
            Intent intent = new Intent(context, VideoPlayActivity.class);
            intent.putExtra("videoType", 0);
            intent.putExtra("playcurrent", MemoryCache.put(m));
            if (req != null) {
                intent.putExtra("requestParam", MemoryCache.put(req));
            }
            context.startActivity(intent);
        }
    }

    /**
     * Launch that resumes at seekSeconds (seconds, not milliseconds). multimediaId, sort field and
     * order are passed so onCreate can load related files for the play list, but only when no
     * request object is present.
     */
    public static void startWithSeek(Context context, ApartOfMovie m, int multimediaId, int seekSeconds, String o, int asc) {
        if (canStartPlay(context)) {
            Intent intent = new Intent(context, VideoPlayActivity.class);
            intent.putExtra("videoType", 0);
            intent.putExtra("playcurrent", MemoryCache.put(m));
            intent.putExtra("seekPosition", seekSeconds);
            intent.putExtra("multimediaId", multimediaId);
            intent.putExtra("sortField", o);
            intent.putExtra("sortAsc", asc);
            context.startActivity(intent);
        }
    }

    /**
     * Like startWithMovie, but it also passes a resume point in seconds, which
     * PlayState.getSeekPosition turns into milliseconds.
     */
    public static void startWithRequest(Context context, ApartOfMovie m, DiskMediaVideoRequest req, int seekSeconds) {
        if (canStartPlay(context)) {
            Intent intent = new Intent(context, VideoPlayActivity.class);
            intent.putExtra("videoType", 0);
            intent.putExtra("playcurrent", MemoryCache.put(m));
            if (req != null) {
                intent.putExtra("requestParam", MemoryCache.put(req));
            }
            intent.putExtra("seekPosition", seekSeconds);
            context.startActivity(intent);
        }
    }

    /**
     * Launch from a push message. The movie is built from the push model, and the model itself is
     * also cached so its name and ptime can serve as the title and resume point.
     */
    public static void startWithPush(Context context, PushModel m) {
        if (canStartPlay(context)) {
            // Closes any running instance first so two players do not run at once.
            finishPreviousActivity();
            Intent intent = new Intent(context, VideoPlayActivity.class);
            intent.putExtra("videoType", 0);
            intent.putExtra("playcurrent", MemoryCache.put(new ApartOfMovie().fromVideoMode(m)));
            intent.putExtra("pushVideo", MemoryCache.put(m));
            context.startActivity(intent);
        }
    }

    /**
     * Finds a live instance by the class name fragment ".VideoPlayActivity" in the activity stack
     * and finishes it. Nothing happens when none is found.
     */
    public static void finishPreviousActivity() {
        Activity a = ActivityStack.findActivityContainingName(".VideoPlayActivity");
        if (a != null) {
            a.finish();
        }
    }

    /**
     * Each dismiss helper clears its field after dismissing, so the null check in the matching
     * show method can build a new popup next time.
     */
    final void dismissPreparePopup() {
        if (preparePopup != null) {
            preparePopup.dismiss();
            preparePopup = null;
        }
    }

    private void dismissContinuePopup() {
        if (continuePopup != null) {
            continuePopup.dismiss();
            continuePopup = null;
        }
    }

    private void dismissMenuPopup() {
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
    }

    private void dismissMovieWindow() {
        if (movieWindow != null) {
            movieWindow.dismiss();
            movieWindow = null;
        }
    }

    /**
     * Passes the player's error callback to onPlayerError, which turns only one code into a
     * visible error.
     */
    ErrorListener errorListener = (mp, arg1, what) -> onPlayerError(mp, arg1, what);

    /**
     * Sent by the media controller when playback reaches its end; onPlayEnd then saves position 0
     * and picks the next item.
     */
    VideoMediaController.OnPlayEndListener playEndListener = () -> onPlayEnd();

    /**
     * Reports subtitle events from SubtitleController and gives it the current playback clock.
     */
    SubtitleController.SubtitleCallback subtitleCallback = new SubtitleController.SubtitleCallback() {

        @Override
        public void onLoadFailed(Object media, String sourceName) {
            // A failed subtitle source is reported only while the player exists, so no toast
            // appears after onDestroy has cleared it.
            if (player != null) {
                ToastUtil.showToast(VideoPlayActivity.this, sourceName);
            }
        }

        @Override
        public void onSrtLoaded(Object media, String enc) {
            // Announces the detected encoding only while playing or preparing, not for loads that
            // finish after playback stops.
            if (player != null && (player.isPlaying() || player.isPreparing())) {
                ToastUtil.showToast(VideoPlayActivity.this, getString(R.string.video_load_subtitle, enc));
            }
        }

        @Override
        public void onLinesLoaded(Object media) {
            if (player != null) {
                // Skips the toast when another one was shown within 1500 ms, so several subtitle
                // lines loading together produce one toast.
                if (ClickThrottle.isFrequentTap(1500)) {
                    return;
                }
                ToastUtil.showToast(VideoPlayActivity.this, getString(R.string.video_load_subtitle_finish));
            }
        }

        @Override
        public int getPosition(Object media) {
            // Returns 0 once the player has been released, so the subtitle timer can keep asking
            // without a null check.
            if (player == null) {
                return 0;
            }
            return player.getCurrentPosition();
        }
    };

    /**
     * Feeds download speed into the prepare popup. showPreparePopup attaches it and
     * onPrepareDismissed detaches it.
     */
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onSpeedChanged(int speed) {
            // Speed updates can still arrive after the popup was cleared, so the null check is
            // needed.
            if (preparePopup != null) {
                preparePopup.setSpeed(speed);
            }
        }

        @Override
        public void onEnd(int speedKB, int avgKB) {
        }
    };

    /**
     * Back must be pressed twice within 2000 ms to leave. For example, a first press at 10000
     * shows the tip, and a second at 11500 is 1500 ms later, so playback exits. A second press at
     * 12500 would instead start a new window.
     */
    private void handleBackPress() {
        long now = SystemClock.uptimeMillis();

        if (now - lastBackPressTime > 2000) {
            lastBackPressTime = now;
            ToastUtil.showToast(this, getString(R.string.double_click_exit_video_play_tip));
        } else {
            // Set before the player is stopped so queued messages are ignored during the exit.
            this.exitRequested = true;
            // The Exo player is paused and stopped first, and the finish is delayed. Other players
            // finish right away.
            if (player instanceof ExoVideoPlayer) {
                stopExoPlayback();
            } else {
                this.finish();
            }
        }
    }

    /**
     * Message ids handled by handleMessage2. MSG_ON_ERROR is also the step that receives
     * successfully fetched play info, not only failures.
     */
    private static final int MSG_ON_CREATE = 21000;
    private static final int MSG_ON_ERROR = 21001;
    private static final int MSG_MEDIA_ERROR = 21002;
    private static final int MSG_PLAYER_ERROR = 21003;
    private static final int MSG_RECORDPOS = 21004;
    public static final int MSG_VIDEO_TIME = 23116;

    /**
     * Main-thread dispatcher for the play cycle. Every message is dropped once the screen is
     * finishing or exit was requested.
     */
    @Override
    public void handleMessage2(Message msg) {
        if (isFinishing() || exitRequested) {
            return;
        }
        switch (msg.what) {
            case MSG_VIDEO_TIME:
                // Clock tick. It redraws the system time and the remaining time, then schedules
                // itself again in 1000 ms. onPause, onCompletion and onStop break the loop by
                // removing the message.
                showSystemTime();
                // Passes duration minus current position, so the overlay counts down the remaining
                // time rather than the time played.
                showPlayTime(formatDuration(player.getDuration(), player.getDuration() - player.getCurrentPosition()));
                handler.sendEmptyMessageDelayed(MSG_VIDEO_TIME, 1000);
                break;
            // Opens the item carried in msg.obj. The current player is stopped first, and the play
            // list's current index moves to this item before opening.
            case MSG_ON_CREATE:
                if (player == null) {
                    return;
                }
                try {
                    errorView.setVisibility(View.INVISIBLE);
                    player.stop();
                    VideoItem media = (VideoItem) msg.obj;
                    timeRecorder.addRecord("Play:" + media.getTitle() + "/" + media.getPickCode());
                    playList.setCurrent(media);
                    // The loading popup is shown unless the opened flag is set.
                    if (!playState.isOpenedFlag()) {
                        showPreparePopup();
                    }
                    timeRecorder.addRecord("BeginOpen");
                    player.open(media);
                    // Subtitles are reloaded only on a fresh open. A definition switch sets
                    // defName and a track switch sets pendingIndex, and both keep the subtitles
                    // already loaded.
                    if (!playState.hasDefName() && !playState.hasPendingIndex()) {
                        subtitleController.loadMovie(media);
                    }
                    mediaController.setTitle(media.getTitle());
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    showPlayError(false, "MSG_INITPLAY");
                }

                break;
            // Runs after PlayState.openInternal has fetched play info. It checks the info in
            // order: present, transcoding, allowed, has a URL, needs a resume prompt. Only then
            // does playback start.
            case MSG_ON_ERROR:
                if (player == null) {
                    return;
                }
                VideoPlayOnline video = playState.onlineVideo;
                // No play info at all is shown with error number -2.
                if (video == null) {
                    showPlayError(false,
                            getString(R.string.video_error_get_detail_errno, -2));
                    return;
                }
                VideoPlayOnline.TransCoding transCoding = video == null ? null : video.getTransCoding();
                // While transcoding is pending, the transcode info fragment replaces playback and
                // the controller is suspended. onStateChanged reopens the item when the state
                // becomes 2.
                if (transCoding != null && playState.isTranscoding()) {
                    dismissPreparePopup();
                    VideoTransInfoFragment.addFragment(getSupportFragmentManager(), R.id.trans_info_frame, transCoding);
                    mediaController.setSuspended(true, true);
                    return;
                }
                // The server refused playback. Two error numbers send the user to the upgrade
                // screen and close the player. Any other refusal shows a dialog whose only button
                // closes the player.
                if (!playState.onlineVideo.isState()) {
                    dismissPreparePopup();

                    int errno2 = playState.onlineVideo.getErrno2();
                    if (errno2 == 406 || errno2 == 190022) {
                        UpgradeVipActivity.start(this);
                        finish();
                        return;
                    }

                    CommonDialog.Builder dialog = new CommonDialog.Builder(this);
                    String err = playState.onlineVideo.getErrorMessage();
                    // When the server gave no message, the fallback text includes the error
                    // number.
                    if (TextUtils.isEmpty(err)) {
                        err = String.format(ResourceUtil.getString(R.string.video_cannot_play), playState.onlineVideo.getErrno2());
                    }
                    dialog.setTitle(ResourceUtil.getString(R.string.video_tips)).setMessage(err).setCancelable(false)
                            .setNegativeButton(null, null)
                            .setPositiveButton(ResourceUtil.getString(R.string.video_known), this::finishOnDialogOk);

                    // The dialog is shown only while the activity can still host it, and a failure
                    // to show it is logged instead of thrown.
                    if (!isFinishing() && !isDestroyed()) {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            DebugLog2.error("VideoPlayActivity", "Failed to show error dialog", e);
                        }
                    }
                    return;
                }
                VideoItem currentItem = playList.getCurrentItem();
                // Copies the URL of the chosen definition into the play list item, which startPlay
                // and player.play then read.
                currentItem.setUrl(playState.onlineVideo.getSelectedUrl().getUrl());

                // The server may hand back a lower definition than requested. The user is told
                // once and the flag is cleared, so a later reopen does not repeat the toast.
                if (playState.onlineVideo.isDowngraded()) {
                    ToastUtil.showToast(this, getString(R.string.video_4k_need_year_vip));
                    playState.onlineVideo.clearDowngrade();
                }

                // A missing URL after selection is shown with error number -4.
                if (TextUtils.isEmpty(currentItem.getUrl())) {
                    showPlayError(false,
                            getString(R.string.video_error_get_detail_errno, -4));
                    return;
                }
                // The resume prompt appears only on a fresh open (no push, definition or track
                // switch) and only when the resume point is over 1000 ms. getSeekPosition consumes
                // the one-shot seek value. For example, seekPosition 90 gives 90000 ms, so the
                // prompt offers 90 seconds.
                if (!playState.isOpenedFlag() && !playState.hasPushModel()
                        && !playState.hasDefName() && !playState.hasPendingIndex() && playState.getSeekPosition() > 1000) {
                    showContinuePlay(playState.getSeekPosition() / 1000);
                    return;
                }
                // The seek value was already consumed above, so this call returns the position
                // stored in the play info.
                playState.startPlay(playState.getSeekPosition());
                break;
            // Handles download errors by code in arg1. One code shows a network-style error, one
            // is ignored, one retries the current item, and any other code saves the position,
            // stops and shows a download error with that code.
            case MSG_MEDIA_ERROR:
                switch (msg.arg1) {
                    case -10001:
                        showPlayError(true, getString(R.string.video_error_get_detail_errno,
                                msg.arg1));
                        break;
                    case -10002:
                        break;
                    case -10004:
                        retryCurrent();
                        break;
                    default:
                        playState.saveCurrentPosition();
                        player.stop();
                        showPlayError(true, getString(R.string.video_error_download_errno,
                                msg.arg1));
                }

                break;
            // Player failure from playerListener.onError. The position is saved before stopping so
            // a retry can resume near the same point.
            case MSG_PLAYER_ERROR:
                timeRecorder.addRecord("MediaError-" + msg.arg1);
                playState.saveCurrentPosition();
                player.stop();
                mediaController.hide();
                showPlayError(false, getString(R.string.video_error_mediaplay, msg.arg1));
                break;
            // Progress checkpoint. While playing it saves the position locally and to history and
            // repeats every 30000 ms. Once paused the chain stops until onPlaying starts it again.
            case MSG_RECORDPOS:
                if (player.isPlaying()) {
                    playState.savePosition(player.getCurrentPosition(), player.getDuration());
                    saveHistory(playList.getCurrentItem(), player.getCurrentPosition());
                    handler.sendEmptyMessageDelayed(MSG_RECORDPOS, 30000);
                }
                break;
        }
    }

    /**
     * Returning true makes the base activity provide the handler that delivers messages to
     * handleMessage2.
     */
    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the recreate check, so the unconditional unregister in onDestroy
        // always has a matching registration.
        EventBusUtils.register(this);

        // Setup continues only when restartIfRecreated returns true. Otherwise player stays null,
        // and onDestroy skips its cleanup that depends on the player.
        if (!restartIfRecreated(savedInstanceState)) {
            return;
        }

        // Remembers whether music was playing before MusicPlayerController.resume is called, so
        // onPause can post a refresh for the music side.
        musicWasPlaying = MusicPlayerController.getInstance().isPlaying();
        MusicPlayerController.resume();

        setContentView(R.layout.activity_of_video_play);

        errorView = findViewById(R.id.play_err_retry);
        // The error view doubles as a retry button through onClick and starts hidden.
        errorView.setOnClickListener(this);
        errorView.setVisibility(View.GONE);

        videoView = findViewById(R.id.videoview2);
        // Keeps the display awake while this view is attached.
        videoView.setKeepScreenOn(true);
        videoView.setActivity(this);

        // Hover events open the play menu only on Sony devices.
        if (DeviceUtil.isSonyDevice()) videoView.setOnHoverListener((v, event) -> onHover(v, event));

        timeBuilder = new StringBuilder();
        // Formatter bound to timeBuilder. formatDuration reuses it for each clock tick instead of
        // allocating a new string builder.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        systemTimeView = findViewById(R.id.tv_system_time);
        playTimeView = findViewById(R.id.tv_play_time);

        // The player belongs to the video view. Later code may replace it through resetPlayer, so
        // it is always read back from the view.
        player = videoView.getMediaPlayer();

        mediaController = new VideoMediaController(this, true);
        // The controller reports the end of playback through playEndListener and passes key and
        // click events back to this activity.
        mediaController.setCallbacks(playEndListener, this);
        mediaController.setBottomSeekbar(findViewById(R.id.bottom_progress_line));
        // The thin bottom progress bar follows the saved setting and can be toggled from the
        // options menu.
        mediaController.setBottomBarVisible(TvSettingsModel.getInstance().isVideoBottomProgress());
        mediaController.setOClockView(findViewById(R.id.oclock_systemtime));
        mediaController.setPlayNextTip(findViewById(R.id.playnext_tip));

        videoView.setMediaController(mediaController);
        videoView.setBufferingView(findViewById(R.id.loadingprogressbar));

        subtitleView = findViewById(R.id.movie_srt);
        // The subtitle controller draws into movie_srt and reads the playback position through
        // subtitleCallback.getPosition.
        subtitleController = new SubtitleController(this, subtitleView, subtitleCallback);
        player.setOnErrorListener(errorListener);

        // The error listener and the player listener must be attached before the first open; the
        // shared-file branch below attaches them again to the new player.
        player.setPlayerListener(playerListener);

        // Uses the fully qualified callback.ResultCallback because the simple name inside this
        // class refers to the nested ResultCallback interface.
        nearlyRecordBusiness = new NearlyRecordBusiness(new callback.ResultCallback(handler));

        IntentFilter screenOnFilter = new IntentFilter();
        screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Listens for screen off and on. It is unregistered in onDestroy under the same player !=
        // null condition that held when it was registered.
        registerReceiver(receiver, screenOnFilter);

        Intent intent = getIntent();
        int videoType = intent.getIntExtra("videoType", -1);
        // Only videoType 0 is handled. Any other value, including a missing extra (-1), closes the
        // screen.
        if (videoType == 0) {
            // removeById takes the objects out of the cache, so a recreated intent with the same
            // ids cannot get them again. With neither object there is nothing to play and the
            // screen closes.
            ApartOfMovie movie = (ApartOfMovie) MemoryCache.removeById(intent.getIntExtra("playcurrent", -1));
            DiskMediaVideoRequest req = (DiskMediaVideoRequest) MemoryCache.removeById(intent.getIntExtra("requestParam", -1));

            if (movie == null && req == null) {
                finish();
                return;
            }

            playState = new PlayState();
            playState.pushModel = (PushModel) MemoryCache.removeById(intent.getIntExtra("pushVideo", -1));
            // Resume point in seconds from the intent, or -1 when absent. getSeekPosition uses it
            // once and then resets it.
            playState.seekPosition = intent.getIntExtra("seekPosition", -1);
            playState.shareId = req != null ? req.getShareId() : null;
            // Shared files get a fresh player instance, and because the listeners belong to the
            // old instance they are attached again here.
            if (!TextUtils.isEmpty(playState.shareId)) {
                this.videoView.resetPlayer();
                this.player = videoView.getMediaPlayer();
                this.player.setOnErrorListener(errorListener);
                this.player.setPlayerListener(playerListener);
            }
            int multimediaId = intent.getIntExtra("multimediaId", 0);
            String sortField = intent.getStringExtra("sortField");
            int sortAsc = intent.getIntExtra("sortAsc", 1);
            // Related files default to sorting by file name. sortAsc defaults to 1 when the extra
            // is absent.
            if (sortField == null) {
                sortField = "file_name";
            }

            if (req == null) {
                PushModel pushModel = playState.pushModel;
            }

            this.playListAdapter = new PlayListAdapter(this, this, movie, req);
            // Related files are fetched only for a positive multimediaId and only when no request
            // object was passed. They replace the play list contents later on the UI thread.
            if (multimediaId > 0) {
                if (req == null) {
                    this.loadRelatedFilesAsync(multimediaId, movie.getPickCode(), sortField, sortAsc);
                }
            }
            this.playList = this.playListAdapter;
            this.player.setPlayList(this.playList);
            // The first open is delayed by one second.
            this.playItemDelayed(playListAdapter.getCurrentItem(), 1000L);
        } else {
            finish();
        }
    }

    /**
     * The player reported a release. After 150 ms the current item is reopened at its current
     * position; the delay lets the release finish.
     */
    public void onEventMainThread(PlayerReleaseEvent event) {
        if (isFinishing()) {
            return;
        }
        try {
            if (videoView == null) {
                return;
            }

            final long delay = 150L;
            videoView.postDelayed(this::restartCurrent, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the current item as a switch rather than a fresh start. pendingIndex 0 keeps the
     * subtitles and skips the resume prompt, and the current position is copied into the play info
     * so the reopen resumes there.
     */
    private void restartCurrent() {
        if (isFinishing()) {
            return;
        }

        if (playState != null && playState.onlineVideo != null) {
            playState.pendingIndex = 0;
            playState.onlineVideo.setPlayPosition(player.getCurrentPosition());
        }

        if (playList != null) {
            playItemDelayed(playList.getCurrentItem(), 0);
        }
    }

    /**
     * Arrives after an audio track change was sent to the server on a worker thread. Null,
     * incomplete or failed results are ignored and playback goes on unchanged.
     */
    public void onEventMainThread(PlayInfoEvent event) {
        if (event == null) {
            return;
        }
        ApiResult result = event.result;
        app.player2.VideoItem item = event.item;
        if (result == null || item == null) {
            return;
        }
        if (!result.success) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        try {
            // Stores the chosen track index for this pick code before the reopen, so later opens
            // can use the same track.
            MediaUtil.saveAudioTrackIndex(this, playState.pickCode, event.item.index);

            // Pauses first and reopens after 150 ms for the Exo player and 15 ms for others.
            player.pause();
            long delay = player instanceof ExoVideoPlayer ? 150 : 15;
            if (videoView != null) {
                videoView.postDelayed(() -> applyPlayInfo(event), delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the reopen as a track switch with the chosen index and resumes from the current
     * position.
     */
    private void applyPlayInfo(PlayInfoEvent event) {
        if (isFinishing()) {
            return;
        }

        playState.pendingIndex = event.item.index;
        playState.onlineVideo.setPlayPosition(player.getCurrentPosition());
        playItemDelayed(playList.getCurrentItem(), 0);
    }

    @Override
    public void onClick(View view) {
        // Retry is allowed only with a network connection. Without one a network toast is shown
        // and the error stays visible.
        if (view.getId() == errorView.getId()) {
            if (NetworkUtils.isConnected(this)) {
                errorView.setVisibility(View.GONE);
                retryCurrent();
            } else {
                ToastUtil.showNetworkError(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a touch down, the controller is shown when hidden; when already showing, its progress
        // is refreshed instead.
        if (event.getAction() == MotionEvent.ACTION_DOWN && player != null) {
            if (mediaController.isShowing()) {
                mediaController.updateProgress();
            } else {
                mediaController.showWithTimeout();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Audio focus is requested on every resume and given up in onPause, so it is held only
        // while the screen is in front.
        requestAudioFocus();

        if (player != null) {
            if (mediaController != null) {
                mediaController.refreshTimers();
            }
            if (videoView != null) {
                videoView.resumeFromBackground();
            }
        }

        // If music is still playing, the music controller is told not to release on stop.
        if (MusicPlayerController.getInstance().isPlaying()) {
            MusicPlayerController.getInstance().disableReleaseOnStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        abandonAudioFocus();

        // Posts a refresh for the music side only when music had been playing before the video
        // started.
        if (musicWasPlaying) {
            RefreshEvent.post();
        }

        // Pauses the view and stops the controller timers and the clock tick, so nothing refreshes
        // while the screen is in the background.
        videoView.pauseForBackground();
        mediaController.cancelTimers();
        if (handler != null) {
            handler.removeMessages(MSG_VIDEO_TIME);
        }

        // Leaving while the resume prompt is open closes the player 50 ms later instead of keeping
        // a half-started session.
        if (continuePopup != null) {
            handler.postDelayed(this::finishAfterContinue, 50L);
        }
        dismissMenuPopup();
    }

    /**
     * Popup windows are dismissed before the activity stops. A failure is logged so it cannot
     * block onStop.
     */
    @Override
    protected void onStop() {
        try {
            dismissMovieWindow();
            dismissContinuePopup();
            dismissPreparePopup();
        } catch (Exception e) {
            DebugLog2.error("VideoPlayActivity", "Error dismissing windows in onStop", e);
        }

        super.onStop();
    }

    /**
     * Cleanup runs only when a player exists, which matches the setup path that registered the
     * receiver. It stops the player, detaches the listener and display, removes pending open
     * messages, and then clears the reference that other callbacks check.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            this.unregisterReceiver(receiver);
            try {
                dismissMovieWindow();
                dismissContinuePopup();
                dismissPreparePopup();
            } catch (Exception e) {
                DebugLog2.error("VideoPlayActivity", "Error dismissing windows in onDestroy", e);
            }
            try {
                player.stop();
                player.removePlayerListener(playerListener);
                player.setDisplay(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removes queued open and play-info messages so none reaches a released player.
            handler.removeMessages(MSG_ON_CREATE);
            handler.removeMessages(MSG_ON_ERROR);
            this.player = null;
        }
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * Key routing in priority order: an open movie list window gets all keys. Back, menu, up and
     * down are always consumed here. Enter and center go to an open menu popup. The error view or
     * transcode fragment get default handling. Everything else goes to the media controller.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (movieWindow != null && movieWindow.isShowing()) {
            return super.dispatchKeyEvent(event);
        }
        DebugLog2.verbose("HH", "VideoPlayActivity dispatchKeyEvent ..." + event.getAction());
        // Only the first down event counts, so holding a key does not open menus or press back
        // again.
        boolean actionDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (actionDown) {
                    handleBackPress();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_UP:
                // The play menu needs fetched play info and is not shown while the transcode
                // fragment is on screen.
                if (actionDown && playState.onlineVideo != null &&
                        !VideoTransInfoFragment.hasFragment(getSupportFragmentManager())) {
                    showPlayMenu();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (actionDown) {
                    // With an empty play list a tip is shown instead of the list window.
                    if (playListAdapter.getCount() <= 0) {
                        ToastUtil.showToast(this, ResourceUtil.getString(R.string.video_movie_no_sort));
                    } else {
                        showMovieWindow();
                    }
                }
                return true;
        }

        if (menuPopup != null && menuPopup.isShowing()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return super.dispatchKeyEvent(event);
            }
        }

        // While the error view or transcode fragment is showing, keys go to normal view focus so
        // the retry view and fragment buttons can be reached.
        if (errorView.getVisibility() == View.VISIBLE || VideoTransInfoFragment.hasFragment(getSupportFragmentManager())) {
            return super.dispatchKeyEvent(event);
        }
        return mediaController.dispatchKeyEvent(event);
    }

    /**
     * Guards against a second finish when several delayed callbacks end the activity.
     */
    private void finishActivity() {
        if (isFinishing()) {
            return;
        }
        this.finish();
    }

    /**
     * Exit path for the Exo player. It pauses, stops through onStopped, drops queued open and info
     * messages, and finishes 100 ms later from the view's message queue.
     */
    private void stopExoPlayback() {
        if (isFinishing()) {
            return;
        }
        try {
            player.pause();
            ((ExoVideoPlayer) player).onStopped();
            if (handler != null) {
                handler.removeMessages(MSG_ON_CREATE);
                handler.removeMessages(MSG_ON_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoView != null) {
            videoView.postDelayed(this::finishActivity, 100L);
        }
    }

    private void showMovieWindow() {
        ensureMovieWindow();

        if (!movieWindow.isShowing()) {
            movieWindow.show(this);
        }
    }

    /**
     * Created on first use with the shared play list adapter, so the window shows the same items
     * and order that playback uses.
     */
    private void ensureMovieWindow() {
        if (movieWindow == null) {
            movieWindow = new MovieSubWindow(this, this.playListAdapter, this::onMovieItemClick);
        }
    }

    /**
     * Picking the item already playing only closes the window. Any other item opens at once as a
     * fresh start.
     */
    private void onMovieItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        dismissMovieWindow();
        if (playListAdapter != null) {
            VideoItem folder = (VideoItem) playListAdapter.getItem(position);
            if (folder == null) {
                return;
            }
            if (playState.getCurrentItem() == null || !playState.getCurrentItem().equals(folder)) {
                playItemDelayed(folder, 0);
            }
        }
    }

    /**
     * OK handler of the playback refused dialog. It closes the player.
     */
    private void finishOnDialogOk(DialogInterface dialog, int which) {
        this.finish();
    }

    /**
     * At most one loading popup exists. It shows the display title and the pending definition
     * name, and the download listener forwards speed to it while open.
     */
    private void showPreparePopup() {
        if (preparePopup != null) {
            return;
        }

        preparePopup = PrepareVideoPopup.show(this, getDisplayTitle(), playState.defName);
        preparePopup.setOnDismissListener(this::onPrepareDismissed);
        videoView.setOnDownloadListener(downloadListener);
    }

    /**
     * Always detaches the speed listener. If the user dismissed the loading popup with a key, the
     * player closes instead of continuing to load.
     */
    private void onPrepareDismissed() {
        videoView.setOnDownloadListener(null);

        if (preparePopup.isDismissedByKey()) {
            finish();
        }
    }

    /**
     * Title order is the push model name, then the current item's title, then a single space so
     * the popup always gets non-empty text. The result is passed through decodeTitle, and if that
     * fails or yields nothing the undecoded text is kept.
     */
    private String getDisplayTitle() {
        String displayTitle = playState.getPushName();
        if (TextUtils.isEmpty(displayTitle)) {
            VideoItem currentItem = playList == null ? null : playList.getCurrentItem();
            if (currentItem != null) {
                displayTitle = currentItem.getTitle();
            }
        }
        if (TextUtils.isEmpty(displayTitle)) {
            displayTitle = " ";
        }
        if (!TextUtils.isEmpty(displayTitle)) {
            String decoded = null;
            try {
                decoded = decodeTitle(displayTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(decoded)) {
                displayTitle = decoded;
            }
        }
        return displayTitle;
    }

    /**
     * Shown only when the play time setting is on. Otherwise the view is hidden, so turning the
     * setting off takes effect on the next tick.
     */
    private void showPlayTime(String text) {
        if (playTimeView != null) {
            if (TvSettingsModel.getInstance().isVideoShowPlayTime()) {
                playTimeView.setText(text);
                playTimeView.setVisibility(View.VISIBLE);
            } else {
                playTimeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same setting-driven visibility as the play time view, using the HH:mm format.
     */
    private void showSystemTime() {
        if (systemTimeView != null) {
            if (TvSettingsModel.getInstance().isVideoShowSystemTime()) {
                systemTimeView.setText(timeFormat.format(new Date()));
                systemTimeView.setVisibility(View.VISIBLE);
            } else {
                systemTimeView.setVisibility(View.GONE);
            }
        }
    }

    // Hours are only shown when the total duration reaches one hour
    private String formatDuration(int duration, int position) {
        // Splits the millisecond value into parts. For example, 3723000 ms gives 3723 s, which is
        // 1 h 2 min 3 s.
        int totalSeconds = position / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        timeBuilder.setLength(0);
        // duration decides the format, not position. For example, with a 90 minute duration the
        // value 3723000 shows as 01:02:03, while with a 30 minute duration 125000 shows as 02:05.
        if (duration / 1000 / 3600 > 0) {
            return timeFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Builds the play menu from the fetched play info and the current subtitle state. Each
     * listener method returns whether the menu should close after the choice.
     */
    @SuppressWarnings("rawtypes")
    private void showPlayMenu() {
        // The share flag is passed to the menu.
        boolean isShare = !TextUtils.isEmpty(playState.shareId);
        menuPopup = PlayMenuPopup.showPlayMenu(this, playState.onlineVideo, playState.pickCode, subtitleController, new PlayMenuPopup.PlayMenuListener() {

            @Override
            public boolean onSubtitleSelected(MenuItem<MovieSrtItem> item) {
                MenuItem.Option option = item.getOwner();
                // A subtitle file entry is selected by its sid, and an entry without a sid is
                // ignored. The on/off entry flips the controller, and the sync entry opens the
                // offset popup.
                if (option == MenuItem.Option.SRT_FILENAME) {
                    String sid = item.getValue().getSrt_sid();
                    if (!TextUtils.isEmpty(sid)) {
                        subtitleController.selectSrtById(sid);
                    }
                } else if (option == MenuItem.Option.SRT_ONOFF) {
                    subtitleController.setEnabled(!subtitleController.isEnabled());
                } else if (option == MenuItem.Option.SRT_SYNC_SET) {
                    showSrtSync();
                }
                return true;
            }

            @Override
            public boolean onSpeedSelected(MenuItem item) {
                MenuItem.Option option = item.getOwner();
                // Speeds not listed below fall back to 1.0. The chosen speed is applied to the
                // player, saved in settings for later sessions, and passed to the subtitle timer
                // so the lines keep pace.
                float speed = 1.0f;
                switch (option) {
                    case SPEED_0_5:
                        speed = 0.5f;
                        break;
                    case SPEED_0_75:
                        speed = 0.75f;
                        break;
                    case SPEED_1_25:
                        speed = 1.25f;
                        break;
                    case SPEED_1_5:
                        speed = 1.5f;
                        break;
                    case SPEED_1_75:
                        speed = 1.75f;
                        break;
                    case SPEED_2:
                        speed = 2.0f;
                        break;
                    default:
                }
                if (player != null) {
                    player.setSpeed(speed);
                    TvSettingsModel.getInstance().setVideoSpeed(speed);
                    if (subtitleController != null) {
                        subtitleController.setPlaybackRate(speed);
                    }
                }
                return true;
            }

            @Override
            public boolean onResolutionSelected(final VideoPlayOnline.VideoUrls item) {
                // Every early exit returns true so the menu closes even when nothing changes.
                if (isFinishing()) {
                    return true;
                }

                // Definition 5 needs the yearly membership that hasYearVip checks. Without it a
                // tip is shown and the definition stays as it is.
                if (item.getDefinition() == 5 && !hasYearVip()) {
                    ToastUtil.showToast(VideoPlayActivity.this, getString(R.string.video_4k_need_year_vip));
                    return true;
                }

                // Definition switching needs fetched play info, and choosing the definition
                // already playing does nothing.
                if (!playState.isOpened()) {
                    return true;
                }
                int selectedDefinition = playState.onlineVideo.getSelectedUrl().getDefinition();
                if (selectedDefinition == item.getDefinition()) {
                    return true;
                }

                // Pauses, then switches after 150 ms for the Exo player or 15 ms for others, like
                // the track change path.
                try {
                    player.pause();
                    long delay = player instanceof ExoVideoPlayer ? 150 : 15;
                    if (videoView != null) {
                        videoView.postDelayed(() -> onDefinitionSwitched(item), delay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onAudioTrackSelected(app.player2.VideoItem item) {
                // Track changes need fetched play info. The server call runs on a worker thread
                // and its result arrives as a PlayInfoEvent on the main thread.
                if (!playState.isOpened()) {
                    return false;
                }
                ThreadPools.submit("PlayMenuWindow.onAudioTrackItemClick", () -> onPlaySourceItem(item));
                return true;
            }

            @Override
            public boolean onOptionItemSelected(MenuItem item) {
                // Play mode is saved for playNextOrLoop to read. Rotation is applied to the view,
                // stored in the play info so onPrepare reapplies it after a reopen, pushed for
                // this pick code, and keeps the menu open.
                switch (item.getOwner()) {
                    case PLAYMODE:
                        TvSettingsModel.getInstance().setVideoPlayMode(item.getIndex());
                        break;
                    case ROTATE: {
                        int rotation = videoView.rotate(item.getIndex());
                        playState.onlineVideo.user_rotate = rotation;
                        VideoPlayRequest.pushRotation(playState.pickCode, rotation);
                        return false;
                    }
                    default:
                }
                return true;
            }

            @Override
            public boolean onPlaySourceSelected(MenuItem item) {
                // Rotation behaves as in the other menu paths. Any other entry sets the video
                // layout from the option's own value and closes the menu.
                if (item.getOwner() == MenuItem.Option.ROTATE) {
                    int rotation = videoView.rotate(item.getIndex());
                    playState.onlineVideo.user_rotate = rotation;
                    VideoPlayRequest.pushRotation(playState.pickCode, rotation);
                    return false;
                }
                videoView.setVideoLayout(item.getOwner().getValue());
                return true;
            }

            // Returns the dismiss flag, so rotation, scaling and play mode keep the menu open for
            // more changes while the toggles close it.
            @Override
            public boolean onOptionSelected(MenuItem item) {
                boolean dismiss = true;
                switch (item.getOwner()) {
                    case ROTATE:
                        int rotation = videoView.rotate(item.getIndex());
                        playState.onlineVideo.user_rotate = rotation;
                        VideoPlayRequest.pushRotation(playState.pickCode, rotation);
                        dismiss = false;
                        break;
                    case SCALE_SIZE:
                        videoView.setVideoLayout(item.getIndex());
                        dismiss = false;
                        break;
                    case VIDEO_SYSTEM_TIME: {
                        // Each toggle flips its saved setting and confirms with a toast. The clock
                        // views read the setting on their next tick, and the bottom bar is updated
                        // right away.
                        boolean show = !TvSettingsModel.getInstance().isVideoShowSystemTime();
                        TvSettingsModel.getInstance().setVideoShowSystemTime(show);
                        ToastUtil.showToast(VideoPlayActivity.this, getString(show ? R.string.video_option_state_open : R.string.video_option_state_close, getString(R.string.video_option_show_system_time)));
                    }
                    break;
                    case VIDEO_PLAY_TIME: {
                        boolean show = !TvSettingsModel.getInstance().isVideoShowPlayTime();
                        TvSettingsModel.getInstance().setVideoShowPlayTime(show);
                        ToastUtil.showToast(VideoPlayActivity.this, getString(show ? R.string.video_option_state_open : R.string.video_option_state_close, getString(R.string.video_option_show_play_time)));
                    }
                    break;
                    case VIDEO_BOTTOM_PROGRESS: {
                        boolean show = !TvSettingsModel.getInstance().isVideoBottomProgress();
                        TvSettingsModel.getInstance().setVideoBottomProgress(show);
                        mediaController.setBottomBarVisible(TvSettingsModel.getInstance().isVideoBottomProgress());
                    }
                    break;
                    case VIDEO_PLAYER:
                        // Switching the player type asks for confirmation. OK runs onAudioPause,
                        // which toggles the setting and closes the player so the next start uses
                        // the other one.
                        boolean isLocal = UserSettings.getInstance().isVideoPlayerLocal();
                        int tip = isLocal ? R.string.video_switch_player_system : R.string.video_switch_player_yyw;
                        new MessageDialog().setTitle(ResourceUtil.getString(tip))
                                .setMessage(ResourceUtil.getString(R.string.video_switch_player_msg))
                                .setPositive(R.string.ok, view -> onAudioPause(view)).setIcon(null).setFocusButton(AlertDialog.BUTTON_NEGATIVE).showMessage(VideoPlayActivity.this);
                        break;
                    case PLAYMODE:
                        TvSettingsModel.getInstance().setVideoPlayMode(item.getIndex());
                        dismiss = false;
                        break;
                    default:
                }
                return dismiss;
            }

            // Saves the toggled player choice, pauses, and after the usual 150 ms or 15 ms delay
            // shows a toast and closes the screen.
            private void onAudioPause(View view) {
                if (isFinishing()) {
                    return;
                }
                try {
                    UserSettings.getInstance().toggleVideoPlayer();
                    if (player != null) {
                        player.pause();
                    }
                    long delay = player instanceof ExoVideoPlayer ? 150 : 15;
                    if (videoView != null) {
                        videoView.postDelayed(this::onRetry, delay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void onRetry() {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showToast(VideoPlayActivity.this, "请重新播放");
                finishActivity();
            }


            // Reopens the current item at the current position in the new definition. defName
            // marks the reopen as a switch. definition is kept in PlayState so openInternal
            // applies it to the freshly fetched info once and then resets it to 0.
            private void onDefinitionSwitched(final VideoPlayOnline.VideoUrls item) {
                if (isFinishing()) {
                    return;
                }
                playState.defName = item.getDefName();
                playState.onlineVideo.setPlayPosition(player.getCurrentPosition());

                int definition = item.getDefinition();
                VideoPlayRequest.pushDefinition(definition);
                playState.onlineVideo.setUserDef(definition);
                playState.definition = definition;
                MediaUtil.setPlayerOption(VideoPlayActivity.this, item.getDefinition());
                playItemDelayed(playList.getCurrentItem(), 0);
            }


            // Runs on a worker thread. It sends the track index to the server synchronously and
            // posts the result with the chosen item, and onEventMainThread(PlayInfoEvent) finishes
            // the switch.
            private void onPlaySourceItem(app.player2.VideoItem item) {
                PlayInfoEvent.post(playState.fetchSyncInfo(playState.pickCode, String.valueOf(item.index), null), item);
            }

        }, isShare);

        // Clearing the field lets key and hover handlers tell whether a menu is open.
        menuPopup.setOnDismissListener(() -> onMenuDismissed());
        // Selects the menu's default entry 5 ms later.
        videoView.postDelayed(() -> selectMenuDefault(), 5);
    }

    private void onMenuDismissed() {
        menuPopup = null;
    }

    /**
     * The checks skip the selection when the menu was closed or the screen is finishing during
     * that delay.
     */
    private void selectMenuDefault() {
        if (!isFinishing() && videoView != null && menuPopup != null) {
            menuPopup.selectDefaultItem();
        }
    }

    /**
     * True when either the card info's resolved level or the account mark's resolved level is in
     * the allowed set. Without card info or account it is false.
     */
    private static boolean hasYearVip() {
        UserCardInfo pks = DiskApplication.getInstance().getUserCardInfo();
        if (pks != null) {
            int level = VipHelper.resolveVipLevel(pks.mark3, pks.vip_mark, pks.privilege);
            if (isVipLevelAllowed(level)) {
                return true;
            }
        }

        Account account = DiskApplication.getInstance().getAccount();
        if (account != null) {
            int mark = account.getMark();
            // A negative mark is skipped without being resolved.
            if (mark >= 0 && hasVipMark(mark)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fixed set of resolved levels accepted by hasYearVip.
     */
    private static boolean isVipLevelAllowed(int vipLevel) {
        return vipLevel == 2 || vipLevel == 66 || vipLevel == 67 || vipLevel == 4 || vipLevel == 3
                || vipLevel == 8 || vipLevel == 1048575;
    }

    /**
     * Resolves a bare account mark with no extra flags before checking the allowed set.
     */
    private static boolean hasVipMark(int vipMark) {
        return isVipLevelAllowed(VipHelper.resolveVipLevel(vipMark, 0, null));
    }

    /**
     * Only one sync popup at a time. Each offset change goes straight to the subtitle controller,
     * and dismissing clears the field so the menu can open it again.
     */
    private void showSrtSync() {
        if (srtSyncPopup == null) {
            srtSyncPopup = SrtSyncPopup.show(this, subtitleController, this::onSrtOffsetChanged);
            srtSyncPopup.setOnDismissListener(this::onSrtSyncDismissed);
        }
    }

    private void onSrtSyncDismissed() {
        srtSyncPopup = null;
    }

    private void onSrtOffsetChanged(int offset) {
        subtitleController.setOffset(offset, true);
    }

    /**
     * Replaces any queued open with this one, so quick repeated selections open only the last
     * item.
     */
    private void playItemDelayed(VideoItem media, long delay) {
        handler.removeMessages(MSG_ON_CREATE);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_ON_CREATE, media), delay);
    }

    /**
     * Runs loadRelateFiles on a worker thread so the network call stays off the main thread.
     */
    private void loadRelatedFilesAsync(final int multimediaId, final String currentPickCode, final String kk, final int order) {
        ThreadPools.submit("LoadMyWatchRelateFiles", () -> loadRelateFiles(multimediaId, kk, order, currentPickCode));
    }

    /**
     * Fetches up to 500 related files in the given sort order and turns each list entry into a
     * movie. A state=false reply is logged with its error text, and every exception is logged and
     * swallowed, so playback goes on with the original list.
     */
    private void loadRelateFiles(int multimediaId, String kk, int order, final String currentPickCode) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("multimedia_id", String.valueOf(multimediaId));
            params.put("o", kk);
            params.put("asc", String.valueOf(order));
            params.put("limit", "500");
            params.put("offset", "0");

            String result = HttpClient.executeForString(
                    HttpClient.newRequest("https://webapi.storage.example/multimedia/relate_file", params));
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                boolean state = jsonObject.optBoolean("state", false);
                if (state) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        JSONArray list = dataObject.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            List<ApartOfMovie> movies = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject mapDataObject = list.optJSONObject(i);
                                if (mapDataObject != null) {
                                    ApartOfMovie m = new ApartOfMovie();
                                    m.setFileId(mapDataObject.optString("file_id"));
                                    m.setFileName(mapDataObject.optString("file_name"));
                                    m.setPickCode(mapDataObject.optString("pick_code"));
                                    m.setFileSha1(mapDataObject.optString("sha1"));
                                    try {
                                        // A missing or non-numeric file_size becomes 0 instead of
                                        // dropping the entry.
                                        m.setFileSize(Long.parseLong(mapDataObject.optString("file_size", "0")));
                                    } catch (NumberFormatException e) {
                                        m.setFileSize(0L);
                                    }
                                    movies.add(m);
                                }
                            }

                            // Non-empty results are applied on the UI thread because the adapter
                            // backs a visible list.
                            if (!movies.isEmpty() && playListAdapter != null) {
                                runOnUiThread(() -> appendRelatedFiles(movies, currentPickCode));
                            }
                        }
                    }
                } else {
                    String error = jsonObject.optString("error");
                    Log.e("VideoPlayActivity", "loadMyWatchRelateFiles state=false, error=" + error);
                }
            }
        } catch (Exception e) {
            Log.e("VideoPlayActivity", "loadMyWatchRelateFiles error", e);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list contents and passes the playing pick code, so the current index can stay
     * on the item that is playing.
     */
    private void appendRelatedFiles(List<ApartOfMovie> files, String playingPickCode) {
        playListAdapter.replaceItems(files, playingPickCode);
    }

    /**
     * Reopens the current item with no delay.
     */
    private void retryCurrent() {
        playItemDelayed(playState.getCurrentItem(), 0);
    }

    /**
     * Clears the transcode fragment before the prompt. The prompt appears after 200 ms, and a call
     * while one is already assigned is ignored.
     */
    private void showContinuePlay(final int seekSecond) {
        VideoTransInfoFragment.removeFragment(getSupportFragmentManager());
        if (continuePopup != null) {
            return;
        }
        handler.postDelayed(() -> showContinuePopup(seekSecond), 200L);
    }

    /**
     * Builds the resume prompt for a position in seconds.
     */
    private void showContinuePopup(int seekSecond) {
        if (isFinishing()) {
            return;
        }
        continuePopup = ContinuePlayPopup.show(this, seekSecond);
        continuePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The popup's position decides what happens. Negative means the user declined, so
                // the screen closes. Otherwise playback starts there, converted to milliseconds
                // (for example 90 gives 90000), and 0 starts from the beginning.
                int position = continuePopup == null ? -1 : continuePopup.getPosition();
                if (position < 0) {
                    dismissPreparePopup();
                    finish();
                } else {
                    timeRecorder.addRecord("Continue=" + position);
                    playState.startPlay(position > 0 ? position * 1000 : 0);
                }
                // Cleared after use so onPause and later prompts see no open prompt.
                continuePopup = null;
            }
        });
    }

    private void finishAfterContinue() {
        finish();
    }

    /**
     * Shows the retry view with a general tip, or a network tip when networkError is set or no
     * connection exists, plus the detail message on a second line. Any loading or resume popup is
     * closed first, and the view takes focus so the OK key triggers onClick and a retry.
     */
    void showPlayError(boolean networkError, String msg) {
        dismissPreparePopup();
        dismissContinuePopup();

        String csk;
        final boolean networkGood = NetworkUtils.isConnected(this);
        if (!networkError && networkGood) {
            csk = getString(R.string.video_play_on_error_tip);
        } else {
            csk = getString(R.string.video_play_on_error_network_tip);
        }
        if (TextUtils.isEmpty(msg)) {
            errorView.setText(csk);
        } else {
            errorView.setText(csk + "\n" + msg);
        }
        errorView.bringToFront();
        errorView.setVisibility(View.VISIBLE);
        errorView.requestFocus();
        // Every displayed error is also sent to reportError.
        reportError(csk + "<->" + msg);
    }

    /**
     * Only code -20001 reaches the user. Every error is marked handled by returning true. Other
     * failures show up through playerListener.onError instead.
     */
    private boolean onPlayerError(VideoPlayer mp, int arg1, int what) {
        if (arg1 == -20001) {
            showPlayError(false, getString(R.string.video_error_mediaplay, arg1));
        }
        return true;
    }

    /**
     * Sends a scene report with the user id, message, player kind, URL, encoded title and
     * position. No report is sent when ensureAccount returns null.
     */
    public void reportError(String error) {
        Account account = DiskApplication.getInstance().ensureAccount();
        if (account == null) {
            return;
        }
        CrashLogException exception = new SceneCrashException(this);
        exception.addExtra("UserId", account.getUserId());
        exception.addExtra("Msg", error);
        if (videoView != null) {
            // Reports "builtin" for the hardware player and "system" otherwise.
            String playerName = videoView.isHardwarePlayer() ? "builtin" : "system";
            exception.addExtra("Player", playerName);
        }
        if (playState != null && playState.getCurrentItem() != null) {
            exception.addExtra("Url", playState.getCurrentItem().getUrl());
            exception.addExtra("Title", URLEncoder.encode(getDisplayTitle()));
        }
        if (player != null) {
            exception.addExtra("Position", player.getCurrentPosition() + "/" + player.getDuration());
        }
        exception.report();
    }

    /**
     * Marks the stop as user-driven so saveHistory records it, saves position 0 so the next open
     * starts from the beginning, and then picks the next item.
     */
    private void onPlayEnd() {
        playState.userStopped = true;
        if (player != null) {
            playState.savePosition(0, player.getDuration());
            player.stop();
        }
        playNextOrLoop(true, false, true);
    }

    /**
     * Picks what follows by the saved play mode. Mode 1 keeps the index and replays at once. Mode
     * 2 steps and wraps, for example 5 items with current 4 stepping down gives 5, which wraps to
     * 0; it plays at once if the list has one item, otherwise it asks. Mode 3 uses index -1. Any
     * other mode steps without wrapping. isValid, passed to the completion popup, is true when an
     * item exists at the index or showDialog is false.
     */
    private boolean playNextOrLoop(boolean lookDown, boolean forceLoop, boolean showDialog) {
        int index = playList.getCurrent();
        int modeInt = TvSettingsModel.getInstance().getVideoPlayMode();
        boolean isValid = false;
        if (modeInt != 1) {
            if (modeInt != 2) {
                if (modeInt != 3) {
                    if (lookDown) {
                        index++;
                    } else {
                        index--;
                    }
                    forceLoop = false;
                } else {
                    index = -1;
                }
                // Every mode except 1 and 2 forces the completion popup.
                showDialog = true;
            } else {
                if (lookDown) {
                    index++;
                } else {
                    index--;
                }
                forceLoop = true;
            }
        }

        // Wraps in both directions: below 0 goes to the last item, and past the end goes to 0.
        if (forceLoop) {
            if (index < 0) {
                index = playList.getCount() - 1;
            } else if (index >= playList.getCount()) {
                index = 0;
            }
        }

        final VideoItem item = playList.get(index);
        if (item != null || !showDialog) {
            isValid = true;
        }
        // Mode 1, and mode 2 with a one-item list, replay without a prompt. All other cases show
        // the completion popup, which offers the next item or a replay of the current one.
        if (modeInt == 2 && playList.getCount() == 1 || modeInt == 1) {
            playItemDelayed(item, 0);
            return true;
        }
        PlayCompletePopup.show(this, isValid, new PlayCompletePopup.PlayCompleteListener() {
            @Override
            public void onPlayNext() {
                playItemDelayed(item, 0);
            }

            @Override
            public void onReplay() {
                retryCurrent();
            }
        });
        return true;
    }


    /**
     * Rewrites the title character by character. A 0xd835 char is dropped and arms a flag, and the
     * next char is swapped for its map entry. Unmapped pairs are written back unchanged. For
     * example, 0xd835 followed by 0xddd4 becomes 'A' with the default map. All other chars are
     * copied as they are.
     */
    public String decodeTitle(String chars) {
        if (TextUtils.isEmpty(chars)) {
            return "";
        }

        // Uses the application's map when one is set, otherwise the built-in default.
        Map<Character, Character> charMap = DiskApplication.getInstance().getCharMap();
        if (charMap == null) {
            charMap = createDefaultCharMap();
        }

        StringBuilder sb = new StringBuilder();
        boolean transform = false;
        for (char ch : chars.toCharArray()) {
            if (0xd835 == ch) {
                transform = true;
                continue;
            }
            if (transform) {
                transform = false;
                if (charMap.containsKey(ch)) {
                    sb.append(charMap.get(ch));
                } else {
                    sb.append((char) 0xd835);
                    sb.append(ch);
                }
            } else {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * Builds the default map: two runs of 26 values each map to 'A'..'Z', two to 'a'..'z', and two
     * runs of 10 map to '0'..'9'. For example, 0xdfec + 3 maps to '3'.
     */
    public Map<Character, Character> createDefaultCharMap() {
        Map<Character, Character> charMap = new HashMap<>();

        for (int i = 0; i < 26; i++) {
            charMap.put((char) (0xddd4 + i), (char) ('A' + i));
            charMap.put((char) (0xddee + i), (char) ('a' + i));

            charMap.put((char) (0xde08 + i), (char) ('A' + i));
            charMap.put((char) (0xde22 + i), (char) ('a' + i));
        }

        for (int i = 0; i < 10; i++) {
            charMap.put((char) (0xdfec + i), (char) ('0' + i));
            charMap.put((char) (0xdff6 + i), (char) ('0' + i));
        }

        return charMap;
    }

    /**
     * Sony hover handler. An action with either bit of 6 set opens the play menu when none is open
     * and play info exists, and consumes the event. Other hover actions are passed on.
     */
    private boolean onHover(View v, MotionEvent event) {
        if ((event.getAction() & 6) != 0) {
            if (menuPopup == null && playState.onlineVideo != null) {
                showPlayMenu();
            }
            return true;
        }
        return false;
    }

    private static void onRequestFocus(int focusChange) {
    }


    /**
     * Request built on API 26 and later. It is kept so abandonAudioFocus can release the same
     * request object.
     */
    private AudioFocusRequest audioFocusRequest;

    /**
     * One listener instance, so the legacy abandon call matches the listener used in the legacy
     * request.
     */
    private final AudioManager.OnAudioFocusChangeListener legacyFocusListener = focusChange -> onRequestFocusLegacy(focusChange);

    /**
     * Requests full focus with a builder on API 26 and later, or transient focus on the music
     * stream on older versions. A missing audio service makes the call do nothing.
     */
    public void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setOnAudioFocusChangeListener(focusChange -> onRequestFocus(focusChange)).build();
            audioFocusRequest = mAudioFocusRequest;
            if (audioManager != null) {
                audioManager.requestAudioFocus(mAudioFocusRequest);
            }
        } else {
            if (audioManager != null) {
                audioManager.requestAudioFocus(legacyFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }

    private static void onRequestFocusLegacy(int focusChange) {
    }

    /**
     * Releases the request saved by requestAudioFocus. On API 26 and later nothing happens if no
     * request was built.
     */
    public void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioManager != null && audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        } else {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(legacyFocusListener);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Per-launch playback state shared by the message handlers, the menu and the player listener.
     * pickCode, onlineVideo and the one-shot markers are read on the main thread and written by
     * openInternal on a worker thread.
     */
    class PlayState {
        /**
         * Pick code of the item being opened. open sets it before the background fetch, so
         * openInternal compares it with the previous code.
         */
        String pickCode;
        /**
         * Play info from the last successful fetch. It holds the selected URL, definition,
         * rotation, stored position and server error fields.
         */
        VideoPlayOnline onlineVideo;
        /**
         * Resume point in seconds from the launch intent, or -1. It is consumed by the first
         * getSeekPosition call.
         */
        int seekPosition = -1;
        VideoPlayRequest request = new VideoPlayRequest();
        /**
         * Name of a definition chosen from the menu, shown in the loading popup. Non-null marks
         * the reopen as a definition switch, and startPlay clears it.
         */
        String defName;
        /**
         * Definition chosen from the menu, waiting to be applied to the next fetched info. 0 means
         * none.
         */
        int definition = 0;
        /**
         * Audio track index of a pending track switch, or -1. Any value of 0 or more marks a
         * reopen that keeps the subtitles and skips the resume prompt.
         */
        int pendingIndex = -1;
        PushModel pushModel = null;
        /**
         * Reset to 3 when a different pick code is opened and decremented on every open.
         */
        int retries = 3;
        boolean opened = false;
        /**
         * Set when playback ended through onPlayEnd and cleared by startPlay. saveHistory records
         * the position whenever this is set.
         */
        boolean userStopped = false;
        String shareId;

        /**
         * Starts a play info fetch for item. The previous pick code goes to the worker so it can
         * tell a reopen of the same item from a new one.
         */
        void open(final VideoItem item, final ResultCallback callback) {
            final String lastPickCode = pickCode;
            if (lastPickCode == null || !lastPickCode.equals(item.getPickCode())) {
                retries = 3;
            }
            retries--;
            opened = false;
            pickCode = item.getPickCode();

            ThreadPools.submit("VideoPlayActivity.open", () -> {
                openInternal(item, lastPickCode, callback);
            });
        }

        /**
         * Worker-thread fetch. When the same pick code is reopened, the position stored in the old
         * info is carried into the new info, so switches resume where they were. Success calls
         * back with null. Failures call back with a message: JSON errors with a detail text, I/O
         * errors with number -1, and anything else with -3.
         */
        private void openInternal(final VideoItem item, String lastPickCode, final ResultCallback callback) {
            try {
                long recordPos = onlineVideo != null ? onlineVideo.getPlayPosition() : -1;
                onlineVideo = request.requestPlay(item.getPickCode(), shareId);
                if (recordPos >= 0 && !TextUtils.isEmpty(lastPickCode) && lastPickCode.equals(pickCode)) {
                    onlineVideo.setPlayPosition(recordPos);
                }
                if (onlineVideo != null) {
                    // With more than one track the player gets a 4000 ms start delay, otherwise
                    // none.
                    long delay = onlineVideo.getTracks().size() > 1 ? 4000 : 0;
                    player.setStartDelay(delay);
                }
                timeRecorder.addRecord("GetInfo(pickCode)");
                // Applies a pending menu definition to the new info once, then clears it so later
                // opens use the server's choice.
                if (definition > 0) {
                    onlineVideo.setUserDef(definition);
                    definition = 0;
                }
                callback.onResult(null);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(getString(R.string.video_error_get_detail));
            } catch (IOException e) {
                e.printStackTrace();
                callback.onResult(getString(R.string.video_error_get_detail_errno, -1));
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(getString(R.string.video_error_get_detail_errno, -3));
            }
        }

        /**
         * Clears the one-shot switch markers first, so the next open is treated as fresh. It plays
         * the current item from position in milliseconds once play info and a URL are present.
         */
        final void startPlay(int position) {
            defName = null;
            pendingIndex = -1;
            pushModel = null;
            if (player == null) {
                return;
            }

            // Without play info, an error is shown only when an instance of this activity is still
            // in the activity stack.
            if (onlineVideo == null) {
                Activity topActivity = ActivityStack.findActivityByClassName(VideoPlayActivity.class.getName());
                if (topActivity != null) {
                    showPlayError(false, getString(R.string.video_error_get_detail));
                }
                return;
            }

            timeRecorder.addRecord("startPlay");
            VideoItem item = getCurrentItem();
            // An empty URL at this point is shown with error number -5.
            if (TextUtils.isEmpty(item.getUrl())) {
                showPlayError(false, getString(R.string.video_error_get_detail_errno, -5));
                return;
            }
            userStopped = false;
            player.play(getCurrentItem(), position);
        }

        /**
         * Returns the resume point in milliseconds. The intent seek value takes priority over the
         * push model's ptime, and both are in seconds. A value of 0 or more overwrites the stored
         * position; otherwise the stored position stands. For example, seekPosition 90 stores and
         * returns 90000, and the next call returns the stored position.
         */
        int getSeekPosition() {
            int seekSeconds = pushModel == null ? -1 : pushModel.ptime;
            if (this.seekPosition >= 0) {
                seekSeconds = seekPosition;
                seekPosition = -1;
            }
            if (seekSeconds >= 0) {
                onlineVideo.setPlayPosition((long) seekSeconds * 1000);
            }
            return (int) onlineVideo.getPlayPosition();
        }

        String getPushName() {
            return pushModel == null ? "" : pushModel.name;
        }

        /**
         * Synchronous server call that switches the audio track for a pick code, with an optional
         * sync time. Call it off the main thread. An I/O failure gives null, which the event
         * handler ignores.
         */
        public ApiResult fetchSyncInfo(String pickCode, String track, String extendInfo) {
            ApiResult result;
            HashMap<String, String> params = new HashMap<>();
            params.put("pick_code", pickCode);
            params.put("track_id", track);
            if (!TextUtils.isEmpty(extendInfo)) {
                params.put("sync_time", extendInfo);
            }

            try {
                result = ApiResult.parse(HttpClient.executeSync(
                        HttpClient.newRequest(ApiUrls.HistoryUrls.getMultitrackUrl(), params)));
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        /**
         * Copies the player's current position into the play info so a retry or reopen of the same
         * item resumes there.
         */
        void saveCurrentPosition() {
            if (onlineVideo != null && player != null) {
                onlineVideo.setPlayPosition(player.getCurrentPosition());
            }
        }

        /**
         * Stores only the position. The duration argument is not used.
         */
        void savePosition(long postion, long duration) {
            if (onlineVideo != null) {
                onlineVideo.setPlayPosition(postion);
            }
        }

        VideoItem getCurrentItem() {
            return playList.getCurrentItem();
        }

        /**
         * "Opened" here means play info has been fetched, not that the opened flag is set.
         */
        boolean isOpened() {
            return onlineVideo != null;
        }

        boolean hasDefName() {
            return defName != null;
        }

        boolean hasPendingIndex() {
            return pendingIndex >= 0;
        }

        boolean isOpenedFlag() {
            return opened;
        }

        boolean hasPushModel() {
            return pushModel != null;
        }

        /**
         * True only when play info exists and reports a pending transcode.
         */
        boolean isTranscoding() {
            return onlineVideo != null && onlineVideo.isTranscodePending();
        }

    }

    /**
     * Called by the transcode info fragment. State 2 reopens the current item, and every other
     * state leaves the fragment on screen.
     */
    @Override
    public void onStateChanged(int state, VideoPlayOnline.TransCoding trans) {
        if (2 == state) {
            playItemDelayed(playList.getCurrentItem(), 0);
        }
    }

    /**
     * Player lifecycle callbacks that connect the player to the message cycle, progress saving,
     * subtitles and overlays.
     */
    PlayerListener playerListener = new PlayerListener() {
        // Saves position 0 so reopening this item starts at the beginning, stops the clock and
        // hides its views, then picks what plays next.
        @Override
        public void onCompletion(VideoItem media) {
            timeRecorder.addRecord("onCompletion");
            if (playState != null) {
                playState.savePosition(0L, player.getDuration());
            }
            player.stop();
            handler.removeMessages(MSG_VIDEO_TIME);
            systemTimeView.setVisibility(View.GONE);
            playTimeView.setVisibility(View.GONE);
            playNextOrLoop(true, false, true);
        }

        // Stops the 30-second checkpoint chain and saves the paused position at once. Errors are
        // swallowed so a pause during teardown cannot crash the screen.
        @Override
        public void onPaused() {
            try {
                DebugLog2.verbose("HH", "onPaused");
                handler.removeMessages(MSG_RECORDPOS);
                playState.savePosition(player.getCurrentPosition(), player.getDuration());
                saveHistory(playList.getCurrentItem(), player.getCurrentPosition());
                subtitleController.cancelScheduled();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Restarts the 30-second checkpoint chain from now, so a resume does not inherit an old
        // timer. It then syncs subtitles and progress and starts the clock tick.
        @Override
        public void onPlaying() {
            DebugLog2.verbose("HH", "onPlaying");
            handler.removeMessages(MSG_RECORDPOS);
            handler.sendEmptyMessageDelayed(MSG_RECORDPOS, 30000);

            subtitleController.onProgress(player.getCurrentPosition());
            mediaController.updateProgress();
            handler.sendEmptyMessage(MSG_VIDEO_TIME);
        }

        // Playback is ready. It reapplies the saved rotation and speed, since a reopen gives a new
        // video, shows the controller briefly, syncs subtitles, closes the loading popup and
        // starts the clock.
        @Override
        public void onPrepare() {
            videoView.rotate(playState.onlineVideo.getUserRotate());

            final float speed = TvSettingsModel.getInstance().getVideoPlaySpeed();
            videoView.getMediaPlayer().setSpeed(speed);
            subtitleController.setPlaybackRate(speed);

            mediaController.showWithTimeout();

            timeRecorder.addRecord("onPrepare");
            subtitleController.onProgress(player.getCurrentPosition());

            dismissPreparePopup();

            handler.sendEmptyMessage(MSG_VIDEO_TIME);
        }

        @Override
        public void onProgress(int position) {
            if (subtitleController != null) {
                subtitleController.onProgress(player.getCurrentPosition());
            }
        }

        // Ends one playback attempt. It writes and clears the timing log, closes the menu, stops
        // checkpoints and the clock, saves history for the stopped position, turns rendering off,
        // clears the subtitle text and hides the overlays.
        @Override
        public void onStop(VideoItem item, long position) {
            DebugLog2.verbose("HH", "onStop,media=" + item + ", pos=" + position);
            if (DebugLog.isEnabled()) {
                if (!timeRecorder.isEmpty()) {
                    timeRecorder.addRecord("Stop");
                    DebugLog.log("VIDEO", timeRecorder.toString());
                }
            }
            timeRecorder.clear();
            dismissMenuPopup();
            handler.removeMessages(MSG_RECORDPOS);
            saveHistory(item, position);
            videoView.setRenderOn(false);
            subtitleController.clearSubtitle();
            mediaController.hide();
            handler.removeMessages(MSG_VIDEO_TIME);
            systemTimeView.setVisibility(View.GONE);
            playTimeView.setVisibility(View.GONE);
        }

        // Moves player errors onto the main thread as MSG_PLAYER_ERROR with what as arg1 and extra
        // as arg2.
        @Override
        public void onError(int what, int extra) {
            Message.obtain(handler, MSG_PLAYER_ERROR, what, extra).sendToTarget();
        }

        // First step after the player opens an item. It removes any transcode fragment, fails fast
        // with a network error when offline, turns rendering on and starts the play info fetch.
        @Override
        public void onOpen(VideoItem media) {
            timeRecorder.addRecord("onOpen");

            VideoTransInfoFragment.removeFragment(getSupportFragmentManager());

            if (!NetworkUtils.isConnected(VideoPlayActivity.this)) {
                showPlayError(true, "");
                return;
            }
            videoView.setRenderOn(true);
            // The callback runs on the worker thread. Success goes through the handler as
            // MSG_ON_ERROR, and a failure message goes to showPlayError on the UI thread.
            playState.open(media, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    if (result == null) {
                        handler.sendMessage(Message.obtain(handler, MSG_ON_ERROR, playState.onlineVideo));
                    } else {
                        runOnUiThread(() -> onOpenFailed(result));
                    }
                }

                private void onOpenFailed(Object result) {
                    final String msg = (String) result;
                    showPlayError(false, msg);
                }
            });
        }

    };

    /**
     * Saves a position in milliseconds. Negative positions are ignored. A save happens when the
     * stop is user-driven, when there is no player, or when the player is prepared, or otherwise
     * only for positions of 1000 ms or more. For example, 65400 ms is saved as 65 seconds. The
     * local record, a history event and the server report all get the same seconds.
     */
    private void saveHistory(VideoItem media, long postion) {
        if (postion >= 0) {
            if ((player == null ? 0 : player.getBufferedPercentage()) != 0) {
                return;
            }
            boolean record = playState.userStopped || player == null || player.isPrepared();
            if (record || postion >= 1000) {
                // Cancels the previous local update so a slow earlier write cannot land after this
                // one.
                if (cancelHandle != null) {
                    cancelHandle.cancel();
                }
                cancelHandle = new CancelHandle();
                int seconds = (int) postion / 1000;
                nearlyRecordBusiness.updateRecord(SearchFileType.VIDEO, media.getPickCode(),
                        seconds, record, cancelHandle);
                PlayHistoryEvent.post(media.getPickCode(), record, seconds);
                reportPlayHistory(media.getPickCode(), seconds);
            }
        }
    }

    /**
     * Skips items without a pick code and sends the report on a worker thread.
     */
    private void reportPlayHistory(final String pickCode, final int postion) {
        if (pickCode == null || pickCode.isEmpty()) {
            return;
        }
        ThreadPools.submit("ReportPlayHistoryWebApi", () -> postPlayHistory(pickCode, postion));
    }

    /**
     * Posts the position in seconds as a history update. Every failure is ignored, so the report
     * cannot disturb playback.
     */
    private static void postPlayHistory(final String pickCode, final int position) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("pick_code", pickCode);
            params.put("op", "update");
            params.put("time", String.valueOf(position));
            params.put("category", "1");
            HttpClient.executeSync(HttpClient.newRequest("https://webapi.storage.example/files/history", params));
        } catch (Exception ignored) {
        }
    }

    /**
     * Receiver for the screen on and off broadcasts registered in onCreate. Its onReceive has an
     * empty body.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Result callback of PlayState.open. Null means success, and a String is an error message to
     * show. It shadows the imported callback.ResultCallback inside this class.
     */
    interface ResultCallback {
        void onResult(Object result);
    }

}
