/*
 * A seek bar for media playback that reports each progress change through ProgressCallback and
 * lets a run of user key seeks grow its step size over time. While a run is active, keyStartTime
 * is non-zero and setProgress calls from code are ignored, so playback updates do not pull the
 * thumb back. Each user change reposts a delayed SeekHandler message. Once changes stop for 500
 * ms, the handler ends the run and, when a callback is set, restores the default step and reports
 * mode 3 with the last position. Applying a new max also ends any run.
 */
package com.melverel.box.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.melverel.box.androidclient.R;

import java.lang.ref.WeakReference;

import player.VideoPlayer;

public class MediaSeekBar extends SeekBar {
    VideoPlayer videoPlayer;

    /**
     * mode: 1 progress changed by code, 2 changed by the user,
     * 3 user seeking has settled
     */
    public interface ProgressCallback {

        void onProgress(int mode, int progress);
    }

    ProgressCallback callback = null;

    /**
     * Uptime in ms at which the current run of user seeking began; 0 means no run is active.
     */
    private long keyStartTime = 0;

    /**
     * Per-mille factor applied to the computed step, so 100 keeps one tenth of it.
     */
    private int keyIncrementScale = 100;

    private boolean isVideo = false;

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setProgress(0);
        this.setKeyProgressIncrement(1);
        this.setOnSeekBarChangeListener(seekListener);
        applyDrawables();
    }

    private void applyDrawables() {
        setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.media_seekbar_progress_selector));
        setThumb(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.media_seekbar_thumb_selector));
    }

    /**
     * Calls super.setMax because setMax is overridden to come here. A non-positive or unchanged
     * max returns false and changes nothing; otherwise the key step goes back to its default and
     * any seeking run ends.
     */
    public synchronized boolean updateMax(int max) {
        if (max > 0 && getMax() != max) {
            super.setMax(max);
            setKeyProgressIncrement(isVideo ? 20000 : 10000);
            keyStartTime = 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing any key other than D-pad left or right drops the pending settle message and
        // ends the run without a mode 3 report.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT &&
                keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            keyStartTime = 0;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public synchronized void setMax(int max) {
        updateMax(max);
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (keyStartTime != 0) {
            return;
        }
        super.setProgress(progress);
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress > getMax()) {
                progress = getMax();
            }
            if (null != callback) {
                callback.onProgress(fromUser ? 2 : 1, progress);
            }
            if (!fromUser) return;
            long now = SystemClock.uptimeMillis();
            if (keyStartTime == 0) {
                keyStartTime = now;
            }
            // the longer the user keeps seeking, the larger each key step
            long duration = now - keyStartTime;
            // Step base by run length: up to 1 s it is 20000; up to 3 s it is the larger of 5% of
            // max and 20000; after that it is the larger of 10% of max and 25000.
            float min = 20000;
            if (duration > 1000) {
                if (duration <= 1000 * 3) {
                    min = Math.max(getMax() * 0.05f, min);
                } else {
                    min = Math.max(getMax() * 0.1f, 25000.0f);
                }
            }
            // Example: max 600000 at 2 s into the run gives max(30000, 20000) = 30000, scaled to a
            // step of 3000.
            min = (min * keyIncrementScale) / 1000f;
            MediaSeekBar.this.setKeyProgressIncrement((int)min);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            // Each change replaces the pending message, so the settle report fires only 500 ms
            // after the last change and carries that change's progress in arg1.
            handler.sendMessageDelayed(android.os.Message.obtain(
                    handler, MSG_UPDATE_PROGRESS, progress, 0
            ), 500);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private static final int MSG_UPDATE_PROGRESS = 2101;

    /**
     * Holds the bar weakly so queued messages do not keep a detached view alive; if the bar is
     * gone, all queued messages are dropped.
     */
    private static class SeekHandler extends Handler {

        private WeakReference<MediaSeekBar> viewRef;

        SeekHandler(MediaSeekBar span) {
            viewRef = new WeakReference<>(span);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            MediaSeekBar span = viewRef.get();
            if (null == span) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (msg.what == MSG_UPDATE_PROGRESS) {
                span.keyStartTime = 0;
                if (null != span.callback) {
                    // The default step is restored only when a callback is set; keyStartTime is
                    // cleared either way.
                    span.setKeyProgressIncrement(span.isVideo ? 20000 : 10000);
                    span.callback.onProgress(3, msg.arg1);
                }
            }
        }
    }

    private Handler handler = new SeekHandler(this);

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }
}
