/*
 * Dialog with a seek bar and two time labels that follows the shared music controller while shown
 * and lets a remote change position or track. show registers an observer on the controller and
 * dismiss removes it. The observer resets the bar when a track is about to start or its URL is
 * ready, and moves it on each progress callback. Dragging the bar updates only the current-time
 * label until the drag ends, when the final value is sent as a seek.
 */
package com.melverel.box.androidclient.music.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.view.MediaSeekBar;

import music.player.PlaybackObserver;

import app.util2.ToastUtil;

import app.music2.MusicPlayerController;

public class MusicProgressDialog extends Dialog {


    @BindView(R.id.play_seekbar)
    MediaSeekBar playSeekbar;
    @BindView(R.id.current_time)
    TextView currentTime;
    @BindView(R.id.total_time)
    TextView totalTime;

    protected MediaSeekBar.ProgressCallback seekBarCallback = new MediaSeekBar.ProgressCallback() {
        @Override
        public void onProgress(int progressState, int value) {
            // 1、2：拖动中，3：拖动结束
            if (progressState == 1
                    || progressState == 2) {
                // Values are in ms and are divided by 1000 for formatTime, so 125000 shows 02:05.
                currentTime.setText(formatTime(value / 1000));
            } else if (progressState == 3) {
                // Only the end of a drag seeks, so intermediate positions never reach the
                // controller.
                MusicPlayerController.getInstance().seekTo(value);
            }
        }
    };

    /**
     * Set once a held left or right key repeats, so its release goes on to the default handling
     * instead of switching track; cleared on that release.
     */
    boolean seekingKey;
    /**
     * Only onProgress, onBeforeStart and onPlayUrlReady add work here; the other overrides just
     * call the base behaviour.
     */
    protected PlaybackObserver playerListener = new PlaybackObserver() {
        @Override
        public void onProgress(int percent) {
            updateProgress(percent);
            super.onProgress(percent);
        }

        @Override
        public boolean onBeforeStart() {
            resetProgress();
            return super.onBeforeStart();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public boolean onError(int what, int extra) {
            return super.onError(what, extra);
        }

        @Override
        public void onPlayUrlReady(String url, MediaPlayer player) {
            resetProgress();
            super.onPlayUrlReady(url, player);
        }
    };
    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    public MusicProgressDialog(Context context) {
        this(context, R.style.AppTheme);
    }

    public MusicProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }


    private void initView() {
        final View view = View.inflate(getContext(), R.layout.dialog_music_progress, null);
        // Binding comes before any field use, since playSeekbar stays null until ButterKnife fills
        // it.
        ButterKnife.bind(this, view);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        playSeekbar.setCallback(seekBarCallback);
    }

    /**
     * The duration is in ms from the controller: the bar's max uses ms and the labels use seconds,
     * so 240000 shows a total of 04:00.
     */
    private void resetProgress() {
        int duration = MusicPlayerController.getInstance().getDuration();

        currentTime.setText(formatTime(0));
        totalTime.setText(formatTime(duration/1000));
        playSeekbar.updateMax(duration);
        playSeekbar.setProgress(0);
        playSeekbar.setSecondaryProgress(0);
    }

    private void updateProgress(int percent) {
        int duration = MusicPlayerController.getInstance().getDuration();
        // The value is compared with the duration, so it is treated as a ms position. It is
        // clamped when it overshoots and forced to 0 when the duration is 0; duration 180000 and
        // value 181000 give 180000.
        if (duration > 0 && percent > duration || duration == 0) {
            percent = duration;
        }

        // The total-time label is written each time: a next song of the same length leaves the max as it was.
        playSeekbar.updateMax(duration);
        totalTime.setText(formatTime(duration/1000));

        playSeekbar.setProgress(percent);
    }

    @Override
    public void show() {
        // Wrap-content size and centring are applied on every show, and the observer is added just
        // before the dialog appears.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
        }

        MusicPlayerController.getInstance().addListener(playerListener);
        super.show();
    }

    @Override
    public void dismiss() {
        MusicPlayerController.getInstance().removeListener(playerListener);
        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Both flags can be false for other actions, and then only the icon hiding below runs.
        boolean isDown = (event.getAction() == KeyEvent.ACTION_DOWN);
        boolean isUp = (event.getAction() == KeyEvent.ACTION_UP);
        if(!isDown) {
            // Every non-down event hides the icon, so it stays visible only while a left or right
            // key is pressed.
            ivIcon.setVisibility(View.INVISIBLE);
        }
        RemoteKeyMapper.KeyAction action = RemoteKeyMapper.fromKeyCode(event.getKeyCode());

        switch (action) {
            case LEFT:
                if(isDown) {
                    ivIcon.setVisibility(View.VISIBLE);
                    ivIcon.setImageResource(R.drawable.music_fast_rewind);
                    // The first down is consumed and the choice waits for release; a repeat marks
                    // a hold, sets seekingKey and falls through to the default dispatch.
                    if( 0 == event.getRepeatCount()) {
                        return true;
                    }
                    seekingKey = true;
                } else if(isUp) {
                   // A release with no repeat before it counts as a short press: it calls stop on
                   // the controller, shows a toast and consumes the event.
                   if(!seekingKey) {
                       MusicPlayerController.getInstance().stop();
                       ToastUtil.showToast(getContext(), "切换上一首");
                      return true;
                   }
                    seekingKey = false;
                }
                break;
            // UP falls through to DOWN, so either key closes the dialog on press.
            case UP:

            case DOWN:
                if(isDown) {
                    dismiss();
                    return true;
                }
                break;
            case RIGHT:
                if (isDown) {
                    ivIcon.setVisibility(View.VISIBLE);
                    ivIcon.setImageResource(R.drawable.music_fast_forward);
                    if( 0 == event.getRepeatCount()) {
                        return true;
                    }
                    seekingKey = true;
                } else if(isUp) {
                    // A short right press moves the controller to the next track.
                    if(!seekingKey) {
                        MusicPlayerController.getInstance().next();
                        ToastUtil.showToast(getContext(), "切换下一首");
                        return true;
                    }
                    seekingKey = false;
                }
                break;
            default:
                break;
        }
        // Unconsumed events, including held-key repeats and their release, reach the default
        // dialog dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Formats whole seconds as mm:ss with two-digit padding and no cap on minutes, so 3725 gives
     * 62:05 and 59 gives 00:59.
     */
    public String formatTime(int seconds) {
        String text = "";
        int minutes = seconds / 60;
        text = text + (minutes < 10 ? "0" + minutes : "" + minutes) + ":";
        seconds = seconds % 60;
        text = text + (seconds < 10 ? "0" + seconds : "" + seconds);

        return text;
    }

}
