/*
 * A custom on/off switch laid out as a row: the "关" label, a track holding a sliding thumb, and
 * the "开" label. The checked flag is the single source of state. updateUI maps it onto the track
 * drawable, the label emphasis and the thumb position. Clicks and DPAD_CENTER/ENTER both go
 * through toggle, then setChecked, which updates the UI with animation and then notifies the
 * listener. The view sizes itself to 280x70dp and is focusable so it can be driven by a remote.
 */
package com.melverel.box.androidclient.disk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import app.log.AppLog;

/**
 * 自定义滑动开关视图
 */
public class SwitchToggleView extends LinearLayout {
    private TextView offLabel;
    private FrameLayout track;
    private View trackBackground;
    private View thumb;
    private TextView onLabel;
    
    private boolean checked = false;
    private int trackWidth;
    private int trackHeight;
    private int thumbSize;
    private int labelMargin;

    /**
     * When skipAlpha is true the thumb slides with a 200ms accelerate-decelerate animation; when
     * false it jumps straight to position, as used for the initial layout. The track background
     * and label styles are set immediately in both cases.
     */
    private void updateUI(boolean skipAlpha) {
        // Update background selector state based on checked state
        if (checked) {
            trackBackground.setBackgroundResource(R.drawable.bg_switch_track_on);
        } else {
            trackBackground.setBackgroundResource(R.drawable.bg_switch_track_off);
        }
        
        // 更新两侧标签的样式
        if (checked) {
            offLabel.setAlpha(0.4f);
            onLabel.setAlpha(0.9f);
            offLabel.setTypeface(null, android.graphics.Typeface.NORMAL);
            onLabel.setTypeface(null, android.graphics.Typeface.BOLD);
            offLabel.setTextColor(Color.parseColor("#66FFFFFF"));
            onLabel.setTextColor(Color.parseColor("#E6FFFFFF"));
        } else {
            offLabel.setAlpha(0.9f);
            onLabel.setAlpha(0.4f);
            offLabel.setTypeface(null, android.graphics.Typeface.BOLD);
            onLabel.setTypeface(null, android.graphics.Typeface.NORMAL);
            offLabel.setTextColor(Color.parseColor("#E6FFFFFF"));
            onLabel.setTextColor(Color.parseColor("#66FFFFFF"));
        }
        
        // The thumb is centered in the track, so translation is measured from the middle. At
        // density 2.0 the track is 120px and the thumb 56px, giving a centered left edge of 32px.
        // The offset is 28px, which leaves the thumb 4px from either end. The cast truncates, so
        // fractional densities lose up to a pixel.
        int thumbOffset = (int)(14 * getResources().getDisplayMetrics().density);
        
        float translation = checked ? thumbOffset : -thumbOffset;
            
        if (skipAlpha) {
            android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofFloat(thumb, "translationX", translation);
            animator.setDuration(200);
            animator.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
            animator.start();
        } else {
            thumb.setTranslationX(translation);
        }
    }
    
    public interface CheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    private CheckedChangeListener checkedChangeListener;

    private void setupViews(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        
        // These casts truncate rather than round, so at density 1.5 a 34dp track is exactly 51px,
        // but the 15dp padding below becomes 22px from 22.5.
        trackWidth = (int)(60 * density);
        trackHeight = (int)(34 * density);
        thumbSize = (int)(28 * density);
        labelMargin = (int)(8 * density);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int)(15 * density);
        // Width 280dp, Height 70dp
        setLayoutParams(new LayoutParams((int)(280 * density), (int)(70 * density)));
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.drawable.bg_switch_container_selector);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        
        // === Left Label "关" ===
        offLabel = new TextView(context);
        offLabel.setText("关");
        offLabel.setTextSize(18);
        offLabel.setGravity(Gravity.CENTER);
        offLabel.setIncludeFontPadding(false); // Remove extra font padding
        int labelWidth = (int)(40 * density);
        LayoutParams offParams = new LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
        offParams.setMarginEnd(labelMargin);
        offLabel.setLayoutParams(offParams);
        
        // === Middle Track with Thumb ===
        track = new FrameLayout(context);
        LayoutParams trackParams = new LayoutParams(trackWidth, trackHeight);
        track.setLayoutParams(trackParams);
        
        // Track background
        trackBackground = new View(context);
        FrameLayout.LayoutParams trackBgParams = new FrameLayout.LayoutParams(trackWidth, trackHeight);
        trackBackground.setLayoutParams(trackBgParams);
        // Initial background set in updateUI
        
        // Thumb circle
        thumb = new View(context);
        thumb.setBackgroundResource(R.drawable.bg_switch_thumb);
        FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(thumbSize, thumbSize);
        // Centering the thumb makes translationX 0 the midpoint, so updateUI only needs a
        // symmetric plus-or-minus offset.
        thumbParams.gravity = Gravity.CENTER;
        thumb.setLayoutParams(thumbParams);
        
        track.addView(trackBackground);
        track.addView(thumb);
        
        // === Right Label "开" ===
        onLabel = new TextView(context);
        onLabel.setText("开");
        onLabel.setTextSize(18);
        onLabel.setGravity(Gravity.CENTER);
        onLabel.setIncludeFontPadding(false); // Remove extra font padding
        LayoutParams onParams = new LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
        onParams.setMarginStart(labelMargin);
        onLabel.setLayoutParams(onParams);
        
        addView(offLabel);
        addView(track);
        addView(onLabel);
        
        // The field initializer has already set checked to false, so this draws the off state and
        // the first track background without animation.
        updateUI(false);
    }

    public void toggle() {
        AppLog.debug("SwitchToggleView", "toggle() called, current state=" + checked + ", will set to " + (!checked));
        setChecked(!checked);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.debug("SwitchToggleView", "onKeyDown: keyCode=" + keyCode);
        // Consuming the key without calling super means the standard key handling does not also
        // see this press.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            AppLog.debug("SwitchToggleView", "Center/Enter key pressed, calling toggle()");
            toggle();
            return true; // Consume event
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean performClick() {
        AppLog.debug("SwitchToggleView", "performClick() called");
        // toggle runs before super.performClick, so any OnClickListener set on this view already
        // sees the new checked value.
        toggle();
        return super.performClick();
    }
    
    public void setChecked(boolean checked) {
        AppLog.debug("SwitchToggleView", "setChecked called: checked=" + checked + ", current isChecked=" + this.checked + ", will update=" + (this.checked != checked));

        // Setting the current value again is a no-op, so the listener fires only on a real change
        // and cannot be re-entered by echoing the same value back.
        if (this.checked != checked) {
            this.checked = checked;
            AppLog.debug("SwitchToggleView", "State changed, calling updateUI");
            updateUI(true);
            if (checkedChangeListener != null) {
                AppLog.debug("SwitchToggleView", "Notifying listener: onCheckedChanged(" + checked + ")");
                // The animation has only been started at this point, so the listener runs while
                // the thumb is still moving.
                checkedChangeListener.onCheckedChanged(checked);
            }
        } else {
            AppLog.warn("SwitchToggleView", "State unchanged, skipping update (already " + checked + ")");
        }
    }
    
    public boolean isChecked() {
        return checked;
    }
    
    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public SwitchToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    /**
     * Delegates with defStyleAttr 0, so inflation from XML and direct construction take the same
     * setup path.
     */
    public SwitchToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
