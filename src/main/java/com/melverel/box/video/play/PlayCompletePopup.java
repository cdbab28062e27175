/*
 * Shows a full-screen end-of-playback popup that offers replay and, for a series, play-next with a
 * five-second countdown that plays the next item automatically. The static show method builds the
 * popup and displays it. A button click calls the listener and then dismisses the popup. Any other
 * dismissal finishes the host activity. The countdown timer, its button label and the
 * finishOnDismiss flag are state shared by the click, focus and dismiss handlers.
 */
package com.melverel.box.video.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.files2.MediaUtil;

public class PlayCompletePopup extends PopupWindow implements View.OnClickListener, View.OnFocusChangeListener, PopupWindow.OnDismissListener {
    Activity activity;
    final View contentView;
    final Context context;
    PlayCompleteListener listener;
    TextView playNextButton;
    TextView playbackEndText;
    CountDownTimer countDownTimer;
    /**
     * Cleared only by onClick, so any dismissal that does not come from a button click finishes
     * the activity.
     */
    boolean finishOnDismiss = true;

    public interface PlayCompleteListener {
        void onPlayNext();

        void onReplay();
    }

    /**
     * 取消倒计时
     */
    private void cancelCountDown() {
        // The null check makes repeat calls harmless, and the label loses its seconds suffix only
        // when a countdown was actually running.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
            playNextButton.setText(context.getString(R.string.play_next_one));
        }
    }

    /**
     * 创建一个播放完成弹出窗。
     *
     * @param activity 父控件
     * @return 返回一个新建的播放完成弹出窗对象。
     */
    public static PlayCompletePopup show(Activity activity, boolean isSeries, final PlayCompleteListener listener) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_of_video_play_complete, null);
        // The popup spans the whole screen, so it covers the player beneath it.
        int displayWidth = (int) MediaUtil.getScreenWidth(activity);
        int displayHeight = (int) MediaUtil.getScreenHeight(activity);
        PlayCompletePopup settings = new PlayCompletePopup(contentView, displayWidth, displayHeight, activity, isSeries, listener);
        // This is set here rather than in the constructor, and both the countdown's onFinish and
        // onDismiss read it, which only happens after show returns.
        settings.activity = activity;
        settings.setOutsideTouchable(true);
        settings.update();
        settings.setTouchable(true);
        settings.setFocusable(true);
        settings.setBackgroundDrawable(new BitmapDrawable());
        settings.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return settings;
    }

    private PlayCompletePopup(View contentView, int width, int height, Context context, boolean isSeries, final PlayCompleteListener listener) {
        super(contentView, width, height);
        this.context = context;
        this.contentView = contentView;
        this.listener = listener;
        playNextButton = (TextView) contentView.findViewById(R.id.btn_play_next);
        playbackEndText = (TextView) contentView.findViewById(R.id.tv_current_video_playback_end);
        TextView play_replay = (TextView) contentView.findViewById(R.id.btn_replay);
        play_replay.setOnFocusChangeListener(this);
        play_replay.setOnClickListener(this);
        if (!isSeries) {
            play_replay.requestFocus();
            playNextButton.setVisibility(View.GONE);
        } else {
            playNextButton.setOnFocusChangeListener(this);
            playNextButton.setText(context.getString(R.string.play_next_one_s, 5));
            playNextButton.setOnClickListener(this);
            playNextButton.requestFocus();

            // Five seconds, ticking every second; the label shows whole seconds left, so 4999 ms
            // remaining shows 4 because of integer division.
            countDownTimer = new CountDownTimer(5 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    playNextButton.setText(PlayCompletePopup.this.context.getString(R.string.play_next_one_s, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Takes the same path as pressing play-next: onPlayNext runs and the popup
                    // closes without finishing the activity.
                    if (!PlayCompletePopup.this.activity.isFinishing()) {
                        PlayCompletePopup.this.onClick(playNextButton);
                    }
                }
            };
            countDownTimer.start();
        }

        super.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than play-next counts as replay.
        if (v.getId() == playNextButton.getId()) {
            listener.onPlayNext();
        } else {
            listener.onReplay();
        }
        cancelCountDown();
        // Must be cleared before dismiss(), which leads to onDismiss; otherwise the activity would
        // be finished right after the listener started the chosen action.
        this.finishOnDismiss = false;
        dismiss();
    }

    @Override
    public void onDismiss() {
        // Stops the timer so it cannot fire onClick after the popup is gone.
        cancelCountDown();
        if (finishOnDismiss && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.btn_play_next || v.getId() == R.id.btn_replay) {
            ((TextView) v).setShadowLayer(hasFocus ? context.getResources().getInteger(R.integer.textview_shadow_radius_big) : 0.0f, 0.0f, 0.0f, context.getResources().getColor(R.color.shadow_setting));
        }
        // This runs whether the button gains or loses focus, so any remote-control navigation
        // stops the automatic play-next and leaves the choice to the user.
        cancelCountDown();
    }
}
