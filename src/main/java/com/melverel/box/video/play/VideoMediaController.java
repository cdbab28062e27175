/*
 * Shows video playback controls over an anchor view, in a PopupWindow by default, and keeps them
 * in step with a VideoPlayer. Key, touch and seek-bar input start, pause and seek the player.
 * Every show restarts a hide timer and a one-second refresh loop on the shared handler. The flags
 * shown, hidden and suspended decide what the loop updates and which parts are visible. When the
 * full controls are hidden, a separate bottom seek bar, a clock that appears every half hour and a
 * play-next countdown take over. setAnchorView must run before show, hide or setTitle, because it
 * binds the view fields and the formatter that those methods use.
 */
package com.melverel.box.video.play;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.view.MediaSeekBar;

import app.files2.MediaUtil;
import app.ui.MessageHost;
import app.ui.WeakHandler;
import app.util2.DebugLog2;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import player.VideoPlayer;

/**
 * Implements MessageHost so the WeakHandler below can deliver its messages to handleMessage2 and
 * ask isActive whether the owner still wants them.
 */
@TargetApi(14)
public class VideoMediaController extends FrameLayout implements MessageHost {

    private Context context;
    private View anchorView;

    private boolean fullscreen;
    /**
     * Stays false unless changed elsewhere; while false, the controls live in popupWindow and
     * show/hideController open and dismiss it.
     */
    private boolean inline = false;
    /**
     * Formats the 24-hour hour:minute text that MSG_REFRESH_CLOCK writes into clockView.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private VideoPlayer mediaPlayer;
    private View rootView;

    private PopupWindow popupWindow;
    private int animationStyle;
    private MediaSeekBar progressBar;
    private TextView totalTime;
    private TextView currentTime;
    StringBuilder formatBuilder;
    Formatter formatter;
    private View titleView;
    private TextView titleText;
    private TextView playTimeText;
    private TextView systemTimeText;
    private WindowManager.LayoutParams layoutParams;
    private OnPlayEndListener playEndListener = null;
    /**
     * True only between the popup being shown and hideController; it differs from hidden, which
     * controls the refresh loop.
     */
    private boolean shown;
    /**
     * Delay in ms for MSG_HIDE_CNTL; scheduleHide posts nothing when this is zero or negative, so
     * -1 keeps the controls up.
     */
    private int hideTimeout = -1;

    private SeekBar bottomSeekBar;
    private TextView clockView;
    private View playNextTip;
    private boolean bottomBarVisible = true;
    /**
     * While true, MSG_REFRESH_DISPLAY stops reposting itself; only show clears it and only hide
     * sets it.
     */
    boolean hidden = true;
    /**
     * While true, show keeps the controls invisible with no hide timer, and updateProgress returns
     * 0 without touching the player.
     */
    boolean suspended = false;
    /**
     * Counts consecutive refresh ticks with position past duration; the sixth and each later one
     * call onPlayEnd.
     */
    int endCount = 0;
    private View centerPauseTip;
    /**
     * Set while the user drags the seek bar so updateProgress doesn't overwrite the dragged
     * position.
     */
    private boolean seeking;
    private View controlContainer;
    private MessageHost ownerCallback;

    /**
     * Views are not bound here; setAnchorView must follow before the controller can be shown.
     */
    public VideoMediaController(Context context, boolean fullscreen) {
        super(context);
        this.context = context;
        this.fullscreen = fullscreen;
        initWindowParams();
        initPopup();
    }

    public void setCallbacks(OnPlayEndListener playEndCallback, MessageHost owner) {
        this.playEndListener = playEndCallback;
        this.ownerCallback = owner;
    }

    /**
     * With show true this goes through show, which reads the new flag, so a suspended controller
     * stays invisible and gets no hide timeout.
     */
    public void setSuspended(boolean suspended, boolean show) {
        this.suspended = suspended;
        if (show) {
            showWithTimeout();
        }
    }

    /**
     * The popup itself never takes focus, while this view is focusable with
     * FOCUS_AFTER_DESCENDANTS, so key events can reach dispatchKeyEvent here or a focused child
     * such as the seek bar.
     */
    private void initPopup() {
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);
        animationStyle = android.R.style.Animation;
        final int focusability = ViewGroup.FOCUS_AFTER_DESCENDANTS;
        this.setFocusable(true);
        setFocusableInTouchMode(true);
        MediaUtil.setViewsNotFocusable(this);
        setDescendantFocusability(focusability);
        requestFocus();
    }

    /**
     * The window type is set by reflection and every exception is only printed, including a null
     * anchorView, so on failure the popup keeps its default type.
     */
    @TargetApi(16)
    public void setWindowOverlay() {
        try {
            anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            Method method = PopupWindow.class.getMethod("setWindowLayoutType", int.class);
            method.invoke(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-height, top-left, translucent panel layout that doesn't block touches outside
     * it.
     */
    @TargetApi(11)
    private void initWindowParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        layoutParams.token = null;
        layoutParams.windowAnimations = 0;
    }


    /**
     * Each call in popup mode inflates a new layout, makes it the popup content and rebinds every
     * view field. Existing references to old child views become stale.
     */
    public void setAnchorView(View view) {
        anchorView = view;
        if (!inline) {
            removeAllViews();
            rootView = inflateView();
            popupWindow.setContentView(rootView);
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        }
        bindViews(rootView);
    }


    /**
     * Hides the center icon while playing and shows it when paused only if showPauseIcon is set;
     * otherwise it leaves the icon's visibility unchanged.
     */
    private void updatePauseTip() {
        if (rootView != null && centerPauseTip != null && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                centerPauseTip.setVisibility(View.GONE);
            } else if (showPauseIcon) {
                centerPauseTip.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isShowing() {
        return shown;
    }

    public void showWithTimeout() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * The popup is opened only when the controller is not already shown and the anchor is attached
     * to a window. Later calls just reset visibility and the timers, so show(5000) while shown
     * pushes the hide back by another 5 seconds.
     */
    public void show(int timeout) {
        if (!shown && anchorView != null && anchorView.getWindowToken() != null) {
            progressBar.setVideoPlayer(mediaPlayer);
            progressBar.setMax(mediaPlayer != null ? mediaPlayer.getDuration() : 0);

            if (bottomSeekBar != null) {
                // The bottom bar is hidden while the full controls are visible, but its max and
                // progress are synced now so it is current when hideController reveals it.
                bottomSeekBar.setVisibility(View.GONE);
                if (mediaPlayer != null) {
                    bottomSeekBar.setMax(mediaPlayer.getDuration());
                    Log.i("bin", "bottomProgressLine.setProgress position=" + mediaPlayer.getCurrentPosition());
                    bottomSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                } else {
                    bottomSeekBar.setMax(0);
                    bottomSeekBar.setProgress(0);
                }
            }

            if (inline) {
                setVisibility(View.VISIBLE);
            } else {
                int[] location = new int[2];

                anchorView.getLocationOnScreen(location);
                Rect anchorRect =
                        new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                                + anchorView.getHeight());
                popupWindow.setAnimationStyle(animationStyle);
                setWindowOverlay();
                // Placed at the anchor's bottom-left screen position with match_parent size.
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom);
            }
            shown = true;
            // Focus on the seek bar lets DPAD left/right presses that reach it seek directly.
            progressBar.requestFocus();
        }

        hidden = false;
        // A suspended controller keeps its window but empties it, and timeout -1 makes
        // scheduleHide cancel any pending hide without posting a new one.
        if (suspended) {
            centerPauseTip.setVisibility(View.INVISIBLE);
            controlContainer.setVisibility(INVISIBLE);
            timeout = -1;
        } else {
            controlContainer.setVisibility(VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            updatePauseTip();
        }
        // Removing before sending keeps a single refresh chain; repeated shows would otherwise
        // each start another one-second loop.
        handler.removeMessages(MSG_REFRESH_DISPLAY);
        handler.sendEmptyMessage(MSG_REFRESH_DISPLAY);
        hideTimeout = timeout;
        scheduleHide();
    }

    /**
     * The bottom bar may appear only while the full controls are not showing; an unchanged value
     * returns early.
     */
    public void setBottomBarVisible(boolean bottomBarVisible) {
        if (bottomBarVisible == this.bottomBarVisible) {
            return;
        }

        this.bottomBarVisible = bottomBarVisible;
        if (bottomSeekBar != null) {
            boolean visible = bottomBarVisible && !isShowing();
            bottomSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Stops the refresh loop and marks the controller suspended, so later shows stay empty until
     * setSuspended(false). It does not dismiss the popup, and it needs playNextTip to be set.
     */
    public void hide() {
        hidden = true;
        suspended = true;
        endCount = 0;
        handler.removeMessages(MSG_REFRESH_DISPLAY);

        if (bottomSeekBar != null) {
            bottomSeekBar.setVisibility(View.GONE);
        }
        hideClock();
        playNextTip.setVisibility(View.GONE);
    }

    /**
     * Refreshes the bar bounds and both time labels from the player before the title; a null title
     * keeps the current text.
     */
    public void setTitle(String title) {
        if (mediaPlayer != null) {
            progressBar.setMax(mediaPlayer.getDuration());
            progressBar.setProgress(mediaPlayer.getCurrentPosition());
        } else {
            progressBar.setMax(0);
            progressBar.setProgress(0);
        }
        totalTime.setText(formatTime(progressBar.getMax()));
        currentTime.setText(formatTime(progressBar.getProgress()));
        if (title != null) {
            titleText.setText(title);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        DebugLog2.verbose("HH", "MediaControll dispatchKeyEvent ..." + event.getAction());
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN acts. Repeats and the matching ACTION_UP are still consumed,
        // so a held key toggles once.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (uniqueDown) {
                togglePlayPause();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (uniqueDown) {
                boolean canPause = (mediaPlayer != null && mediaPlayer.isPlaying());
                if (canPause) {
                    mediaPlayer.pause();
                    updatePauseTip();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hideController();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (!isShowing()) {
                showWithTimeout();
                return true;
            }
            return progressBar.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            show(DEFAULT_TIMEOUT);
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(DEFAULT_TIMEOUT);
        return true;
    }


    /**
     * Returns false so the trackball event continues to other handlers after showing the controls.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(DEFAULT_TIMEOUT);
        return false;
    }

    /**
     * A down touch while shown hides the controls; returning false lets the touched view still
     * handle the event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && shown) {
                hideController();
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePlayPause();
        }
    };

    /**
     * Codes 1 and 2 update only the labels, and code 2 also starts seeking and restarts the hide
     * countdown. Code 3 commits the seek on mediaPlayer, which must be set. For example, max
     * 3,600,000 with position 3,700,000 shows 1:00:00.
     */
    protected MediaSeekBar.ProgressCallback seekCallback = new MediaSeekBar.ProgressCallback() {

        @Override
        public void onProgress(int what, int position) {
            switch (what) {
                case 1:
                case 2:
                    if (what == 2) {
                        seeking = true;
                        scheduleHide();
                    }
                    if (position > progressBar.getMax()) {
                        position = progressBar.getMax();
                    }

                    //show totaltime
                    if (totalTime != null) {
                        totalTime.setText(formatTime(progressBar.getMax()));
                    }

                    if (currentTime != null) {
                        currentTime.setText(formatTime(position));
                    }
                    break;
                case 3:
                    // seek to the chosen position
                    seeking = false;
                    mediaPlayer.seekTo(position);
                    // A seek to or past the end counts as finishing playback.
                    if (position >= progressBar.getMax() && playEndListener != null) {
                        playEndListener.onPlayEnd();
                    }
                    break;
            }
        }
    };
    private boolean showPauseIcon = true;

    public void setBottomSeekbar(SeekBar seekbar) {
        this.bottomSeekBar = seekbar;
    }

    public void setOClockView(TextView oClockView) {
        this.clockView = oClockView;
    }

    public void setPlayNextTip(View view) {
        playNextTip = view;
    }


    /**
     * Runs every second from the refresh loop and returns the position in ms, or 0 when there is
     * no player, the user is seeking or the controller is suspended.
     */
    public int updateProgress() {
        if (mediaPlayer == null || seeking || suspended) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (position > duration) {
            endCount++;
            if (endCount > 5) {
                if (playEndListener != null) {
                    playEndListener.onPlayEnd();
                }
            }
        } else {
            endCount = 0;
        }
        // Only the visible bar is updated: the popup bar while shown, the bottom bar otherwise. A
        // zero duration skips both.
        if (shown) {
            if (progressBar != null) {
                if (duration > 0) {
                    Log.i("bin", "bottomProgressLine.setProgress setProgress position=" + mediaPlayer.getCurrentPosition());
                    progressBar.setProgress(position);
                }
            }
        } else {
            if (bottomBarVisible && bottomSeekBar != null) {
                if (duration > 0) {
                    Log.i("bin", "bottomProgressLine.setProgress1 setProgress position=" + mediaPlayer.getCurrentPosition());
                    bottomSeekBar.setProgress(position);
                }
            }
        }

        // The countdown applies only to media longer than 5 seconds and after playback has
        // started.
        if (duration > 5 * 1000 && position > 0) {
            // The window scales with speed: at 1.0 the tip appears with 4999 ms or less left, at
            // 2.0 with 9998 ms of media left, still about 5 seconds in real time.
            if (duration - position <= TvSettingsModel.getInstance().getVideoPlaySpeed() * 4999.0f) {
                int playMode = TvSettingsModel.getInstance().getVideoPlayMode();
                // mode 1 and mode 3 never show the tip, mode 2 always does, others only when a next item exists
                boolean playNext = playMode != 1;
                if (playNext) {
                    playNext = playMode == 2
                            || playMode != 3
                            && mediaPlayer.getPlaylist().getCurrent() + 1 < mediaPlayer.getPlaylist().getCount();
                }
                if (playNext) {
                    TextView tvSeconds = playNextTip.findViewById(R.id.tv_seconds);
                    // Real seconds left, plus one, truncated: 3500 ms left at speed 1.0 gives 3.5
                    // + 1, shown as 4.
                    tvSeconds.setText(context.getString(R.string.video_play_next_tip, (int) (((duration - position) / (TvSettingsModel.getInstance().getVideoPlaySpeed() * 1000f)) + 1)));
                    playNextTip.setVisibility(View.VISIBLE);
                }
            } else {
                // Inside the window but with no next item, the tip keeps its previous visibility;
                // it is hidden only here.
                playNextTip.setVisibility(View.GONE);
            }
        }

        return position;
    }

    /**
     * Integer division drops milliseconds: 3,725,000 gives 1:02:05, while 65,000 gives 01:05 with
     * no hour field.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }


    /**
     * Pausing brings up the controls with the default timeout, while resuming hides them at once.
     */
    private void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                show(DEFAULT_TIMEOUT);
            } else {
                mediaPlayer.start();
                hideController();
            }
            updatePauseTip();
        }
    }


    static final int MSG_REFRESH_DISPLAY = 2;
    static final int MSG_HIDE_CNTL = 1;
    private static final int MSG_REFRESH_CLOCK = 4;
    private static final int MSG_HIDE_CLOCK = 5;
    /**
     * Auto-hide delay in ms for the standard show paths.
     */
    static final int DEFAULT_TIMEOUT = 5000;


    /**
     * Messages posted here arrive in handleMessage2.
     */
    private Handler handler = new WeakHandler<>(this);

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_CNTL:
                // If the player asks to keep the controller, the timer is re-armed and only the
                // title and controls are hidden, so the popup stays open; mediaPlayer must be set.
                if (mediaPlayer.shouldKeepController()) {
                    scheduleHide();
                    hideTitleAndControls();
                } else {
                    hideController();
                }
                break;
            // Reposts itself every 1000 ms while not hidden; hide() both sets hidden and removes
            // the pending tick, which ends the loop.
            case MSG_REFRESH_DISPLAY:
                if (!hidden) {
                    updateProgress();
                    if (shown) {
                        refreshDisplay();
                    }
                    Message response =
                            handler.obtainMessage(MSG_REFRESH_DISPLAY);
                    handler.sendMessageDelayed(response, 1000);
                }
                break;
            // Shows the clock for 10 seconds, then MSG_HIDE_CLOCK hides it and schedules the next
            // half-hour display.
            case MSG_REFRESH_CLOCK:
                clockView.setText(timeFormat.format(new Date()));
                clockView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(MSG_HIDE_CLOCK, 10 * 1000);
                break;
            case MSG_HIDE_CLOCK:
                hideClock();
                scheduleClock();
                break;
        }
    }

    private void refreshDisplay() {

    }

    /**
     * The IllegalArgumentException catch covers dismissing a popup whose window is already gone.
     * The refresh loop keeps running because hidden is unchanged, so the revealed bottom bar keeps
     * moving.
     */
    public void hideController() {
        if (anchorView == null) {
            return;
        }
        if (shown) {
            try {
                if (inline) {
                    setVisibility(GONE);
                } else {
                    popupWindow.dismiss();
                }
            } catch (IllegalArgumentException ex) {
                DebugLog2.verbose("HH", "MediaController already removed");
            }
            shown = false;
        }
        if (bottomBarVisible && bottomSeekBar != null) {
            bottomSeekBar.setVisibility(View.VISIBLE);
        }
        scheduleClock();
    }

    public void hideTitleAndControls() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (controlContainer != null) {
            controlContainer.setVisibility(GONE);
        }
    }

    private void onEnabledChanged() {
    }

    /**
     * Restarts the refresh tick only while showing, and always re-arms the clock.
     */
    public void refreshTimers() {
        if (isShowing()) {
            handler.sendEmptyMessage(MSG_REFRESH_DISPLAY);
        }
        scheduleClock();
    }

    /**
     * Clears the refresh and clock messages; a pending MSG_HIDE_CNTL is left in place.
     */
    public void cancelTimers() {
        handler.removeMessages(MSG_REFRESH_DISPLAY);
        handler.removeMessages(MSG_REFRESH_CLOCK);
        handler.removeMessages(MSG_HIDE_CLOCK);
    }

    /**
     * Delays the clock until one second past the next half-hour mark. At 10:20:15: 3600 - 1200 -
     * 15 = 2385, which is 1800 or more, so 585 + 1 = 586 s, firing at 10:30:01.
     */
    private void scheduleClock() {
        if (clockView != null) {
            hideClock();
            Calendar calendar = Calendar.getInstance();
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            int totalSeconds = 60 * 60 - minute * 60 - second;
            if (totalSeconds >= 60 * 30) {
                totalSeconds -= 60 * 30;
            }
            totalSeconds += 1;

            handler.sendEmptyMessageDelayed(MSG_REFRESH_CLOCK, totalSeconds * 1000);
        }
    }

    private void hideClock() {
        if (clockView != null) {
            clockView.setVisibility(INVISIBLE);
            handler.removeMessages(MSG_REFRESH_CLOCK);
            handler.removeMessages(MSG_HIDE_CLOCK);
        }

    }


    /**
     * Always cancels the pending hide first, so each call restarts the countdown from hideTimeout.
     */
    private void scheduleHide() {
        handler.removeMessages(MSG_HIDE_CNTL);
        if (hideTimeout > 0) {
            Message msg = handler.obtainMessage(MSG_HIDE_CNTL);
            handler.sendMessageDelayed(msg, hideTimeout);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (rootView != null) {
            bindViews(rootView);
        }
    }

    /**
     * Inflating with a null parent means the layout root's layout_ attributes are not applied; the
     * popup's sizes are set in setAnchorView.
     */
    protected View inflateView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.vvc_media_controller,
                null);
    }

    /**
     * The seek bar starts with max 1000 until show or setTitle sets it to the media duration. A
     * new formatter is created on every bind.
     */
    private void bindViews(View root) {
        progressBar = (MediaSeekBar) root.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            progressBar.setCallback(seekCallback);
            progressBar.setMax(1000);
            progressBar.setIsVideo(true);
        }
        controlContainer = root.findViewById(R.id.rl_control_container);

        totalTime = (TextView) root.findViewById(butterknife.R.id.time);
        currentTime = (TextView) root.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        titleView = root.findViewById(R.id.title_view);
        titleText = (TextView) root.findViewById(R.id.title_tv);
        playTimeText = (TextView) root.findViewById(R.id.tv_play_time);
        systemTimeText = (TextView) root.findViewById(R.id.system_time_tv);
        centerPauseTip = root.findViewById(R.id.center_pause_tip_img);
        onViewsBound();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services.
        event.setClassName(VideoMediaController.class.getName());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoMediaController.class.getName());
    }

    private void onViewsBound() {

    }

    /**
     * Enables or disables the seek bar along with this view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        onEnabledChanged();
        super.setEnabled(enabled);
    }


    /**
     * Refreshes the pause icon immediately for the new player's state.
     */
    public void setMediaPlayer(VideoPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        updatePauseTip();
    }

    public void setShowPauseIcon(boolean showPauseIcon) {
        this.showPauseIcon = showPauseIcon;
    }

    public interface OnPlayEndListener {
        void onPlayEnd();
    }

    /**
     * Reports inactive when no owner is set; otherwise it follows the owner.
     */
    @Override
    public boolean isActive() {
        return ownerCallback != null && ownerCallback.isActive();
    }
}
