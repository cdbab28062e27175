/*
 * Runnable that shrinks a title back to normal size over 200 ms, pivoting at 30% of its width and
 * at mid-height; ModernGridHomeFragment posts it when the all-files card loses focus.
 */
package com.melverel.box.androidclient.ui;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

/**
 * 恢复正常大小Runnable
 * 当卡片失去焦点时，使标题文字恢复到原始大小
 */
class ScaleResetRunnable implements Runnable {
    final ModernGridHomeFragment fragment;
    final TextView textView;

    ScaleResetRunnable(ModernGridHomeFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    /**
     * The pivot matches ScaleUpRunnable's, so resetting it while the text is still enlarged causes
     * no jump.
     */
    @Override
    public void run() {
        // 水平缩放中心设在文字宽度的30%处
        textView.setPivotX(textView.getWidth() * 0.3f);
        // 垂直缩放中心设在文字中间
        textView.setPivotY(textView.getHeight() / 2f);
        // 执行恢复动画（缩放到1.0倍，即恢复原大小）
        textView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
}
