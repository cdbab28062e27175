/*
 * Shows a popup centered on an activity for adjusting subtitle timing. show inflates the layout
 * and stores the offset source and change listener before setting up the seek bar, which reads
 * both. Seek bar progress maps to whole-second offsets that go to the listener in milliseconds and
 * are echoed in a text label. Enter or D-pad center on the seek bar closes the popup. The auto
 * button flips the stored auto-adjust setting between 1 and -1, updates its label and reports the
 * new value to subtitle stats.
 */
package com.melverel.box.video.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.settings.UserSettings;
import stats.SubtitleStats;
import app.files2.MediaUtil;

/**
 * Popup for shifting the subtitle offset in one-second steps and toggling automatic subtitle sync.
 */
public class SrtSyncPopup extends PopupWindow {
    private Context context;
    private View rootView;
    /**
     * Assigned by show after construction and read once in setupSeekBar for the initial position.
     */
    SubtitleController offsetSource;
    /**
     * Receives every progress change as a millisecond offset.
     */
    OffsetChangeListener offsetListener;
    private SeekBar seekBar;

    private SrtSyncPopup(View contentView, int width, int height, Activity _activity) {
        super(contentView, width, height, true);
        this.context = _activity;
        this.rootView = contentView;

        // Focusing the auto button makes its name and value labels glow.
        contentView.findViewById(R.id.tv_srtsync_auto).setOnFocusChangeListener(this::onAutoFocusChanged);
    }

    private void setupSeekBar() {
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_srtsync);

        // progress 0..20 maps to an offset of -10..+10 seconds
        seekBar.setMax(20);
        seekBar.setKeyProgressIncrement(1);
        // Integer division truncates toward zero: an offset of 2500 ms gives progress 12 and -2500
        // ms gives 8. Offsets beyond 10 seconds either way are clamped by the SeekBar to 0..20.
        seekBar.setProgress(10 + offsetSource.getOffset() / 1000);
        updateOffsetInfo(seekBar.getProgress(), false);
        // The listener is attached after the initial setProgress, so opening the popup does not
        // report an offset change.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 13 sends 3000 ms and progress 7 sends -3000 ms.
                offsetListener.onOffsetChanged((progress - 10) * 1000);
                updateOffsetInfo(progress, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Drawable thumb = seekBar.getThumb();
        if (thumb instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) thumb).getBitmap();
            int widthOffset = bitmap.getWidth();
            seekBar.setThumbOffset(widthOffset);
        }
        seekBar.setOnKeyListener(this::onKeyDismiss);
    }

    private boolean onKeyDismiss(View v, int keyCode, KeyEvent event) {
        // Only a key-down of D-pad center or Enter closes the popup and consumes the key.
        // Returning false for other keys leaves the arrow keys to move the seek bar.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                dismiss();
                return true;
            }
        }
        return false;
    }

    private void onAutoFocusChanged(View v, boolean hasFocus) {
        TextView tv_srtsync_auto_name = (TextView) rootView.findViewById(R.id.tv_srtsync_auto_name);
        TextView tv_srtsync_auto_value = (TextView) rootView.findViewById(R.id.tv_srtsync_auto_value);
        int color = context.getResources().getColor(R.color.shadow_blue);
        // A shadow radius of 25 draws the glow while the button is focused, and 0 removes it.
        tv_srtsync_auto_name.setShadowLayer(hasFocus ? 25 : 0, 0, 0, color);
        tv_srtsync_auto_value.setShadowLayer(hasFocus ? 25 : 0, 0, 0, color);
    }

    public static SrtSyncPopup show(Activity _activity, SubtitleController offsetSource, OffsetChangeListener offsetListener) {
        View contentView = _activity.getLayoutInflater().inflate(R.layout.layout_of_movie_srt_adjust, null);

        int width = (int) _activity.getResources().getDimension(R.dimen.x550);
        int height = (int) _activity.getResources().getDimension(R.dimen.x324);
        SrtSyncPopup popup = new SrtSyncPopup(contentView, width, height, _activity);

        // Both fields must be set before setupSeekBar, which uses them.
        popup.offsetSource = offsetSource;
        popup.offsetListener = offsetListener;
        popup.setupSeekBar();

        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.update();
        popup.setTouchable(true);
        popup.setFocusable(true);


        View btn_auto = contentView.findViewById(R.id.tv_srtsync_auto);
        MediaUtil.setViewsNotFocusable(btn_auto);

        btn_auto.setOnClickListener(fragment -> {
            onAutoClicked(popup, fragment);
        });
        TextView tv_srtsync_auto_value = (TextView) contentView.findViewById(R.id.tv_srtsync_auto_value);
        // The label shows the stored setting at the time the popup opens.
        tv_srtsync_auto_value.setText(popup.stateText(UserSettings.getInstance().getSrtAutoAdjust()));

        popup.setBackgroundDrawable(_activity.getResources().getDrawable(R.color.transparent));
        popup.showAtLocation(_activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popup;
    }

    String stateText(int _auto) {
        // Only 1 counts as on; any other stored value, including -1, reads as off.
        if (_auto == 1) {
            return context.getResources().getString(R.string.video_srt_is_on);
        }
        return context.getResources().getString(R.string.video_srt_is_off);
    }

    void toggleAuto() {
        // 1 becomes -1 and any other value becomes 1, so an unset or 0 value turns auto sync on.
        int _new = UserSettings.getInstance().getSrtAutoAdjust() == 1 ? -1 : 1;
        UserSettings.getInstance().setSrtAutoAdjust(_new);
        TextView tv_srtsync_auto_value = (TextView) rootView.findViewById(R.id.tv_srtsync_auto_value);
        tv_srtsync_auto_value.setText(stateText(_new));

        SubtitleStats.report(_new);
    }

    void updateOffsetInfo(int progress, boolean showToast) {
        TextView tv_srtsync_info = (TextView) rootView.findViewById(R.id.tv_srtsync_info);

        // Progress 7 shows -3 through the offset string, while progress 10 shows the default text.
        int offset = (progress - 10);
        tv_srtsync_info.setText(offset == 0 ? context.getString(R.string.video_srt_offset_default)
                : context.getString(R.string.video_srt_offset, offset));

    }

    private static void onAutoClicked(SrtSyncPopup popup, View view) {
        popup.toggleAuto();
    }


    /**
     * offset is in milliseconds, a multiple of 1000 from -10000 to 10000.
     */
    public interface OffsetChangeListener {
        void onOffsetChanged(int offset);
    }
}
