/*
 * Runnable that enlarges a title to 1.15 times over 200 ms, pivoting at 30% of its width and at
 * mid-height; ModernGridHomeFragment posts it when the all-files card gains focus.
 */
package com.melverel.box.androidclient.ui;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

/**
 * 放大动画Runnable
 * 当卡片获得焦点时，使标题文字动态放大
 */
class ScaleUpRunnable implements Runnable {
    final ModernGridHomeFragment fragment;
    final TextView textView;

    ScaleUpRunnable(ModernGridHomeFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    /**
     * The pivot is read at run time from the current size and matches the one ScaleResetRunnable
     * uses.
     */
    @Override
    public void run() {
        // 水平缩放中心设在文字宽度的30%处
        textView.setPivotX(textView.getWidth() * 0.3f);
        // 垂直缩放中心设在文字中间
        textView.setPivotY(textView.getHeight() / 2f);
        // 执行放大动画（缩放1.15倍）
        textView.animate()
                .scaleX(1.15f)
                .scaleY(1.15f)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
}
