/*
 * A centered vertical stack of icon, message text and a retry button that shows either an empty
 * state or an error state for a list area. Each show call swaps the icon and message in place.
 * Only the error state reveals the retry button, whose clicks are forwarded to whatever listener
 * was last registered. Nothing is shown until showEmpty or showError is first called.
 */
package com.melverel.box.androidclient.disk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

/**
 * 空状态/错误视图
 */
public class EmptyView extends LinearLayout {
    
    private ImageView iconView;
    private TextView messageView;
    private TextView retryButton;
    /**
     * Read at click time, so setOnRetryClickListener may be called before or after the views are
     * built; null makes the retry click do nothing.
     */
    private OnClickListener retryListener;
    
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }
    
    /**
     * Children are added in the order icon, message, button, which fixes their top-to-bottom order
     * in the vertical layout; the button starts GONE so it takes no space until an error is shown.
     */
    private void setupViews() {
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        
        // 图标
        iconView = new ImageView(getContext());
        LayoutParams iconParams = new LayoutParams(dpToPx(100), dpToPx(100));
        iconParams.bottomMargin = dpToPx(20);
        addView(iconView, iconParams);
        
        // 消息文本
        messageView = new TextView(getContext());
        messageView.setTextColor(0xFFB7C1DB); // #B7C1DB
        messageView.setTextSize(18);
        messageView.setGravity(Gravity.CENTER);
        LayoutParams messageParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, 
            LayoutParams.WRAP_CONTENT
        );
        messageParams.bottomMargin = dpToPx(20);
        addView(messageView, messageParams);
        
        // 重新加载按钮（错误时显示）
        retryButton = new TextView(getContext());
        retryButton.setText("重新加载");
        retryButton.setTextColor(0xFF3675F7); // #3675F7
        retryButton.setTextSize(16);
        retryButton.setPadding(dpToPx(20), dpToPx(10), dpToPx(20), dpToPx(10));
        retryButton.setBackgroundResource(R.drawable.bg_button_selector);
        retryButton.setFocusable(true);
        retryButton.setFocusableInTouchMode(true);
        retryButton.setVisibility(GONE);
        // A fixed forwarding listener is installed once so that replacing retryListener later
        // needs no re-registration on the button.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
        addView(retryButton);
    }
    
    /**
     * 显示空状态
     */
    public void showEmpty(String message) {
        iconView.setImageResource(R.drawable.ic_empty_folder);
        messageView.setText(message);
        // Hiding with GONE rather than INVISIBLE removes the button's space, so the icon and
        // message re-center vertically.
        retryButton.setVisibility(GONE);
    }
    
    /**
     * 显示错误状态
     */
    public void showError(String message) {
        iconView.setImageResource(R.drawable.ic_error);
        messageView.setText(message);
        retryButton.setVisibility(VISIBLE);
    }
    
    /**
     * Rounds to the nearest pixel: at density 1.5, 100dp gives 150.5 and so 150px, and 20dp gives
     * 30.5 and so 30px.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    
    public void setOnRetryClickListener(OnClickListener listener) {
        this.retryListener = listener;
    }
}
