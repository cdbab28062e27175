/*
 * Shows a VIP upgrade window whose background is a screenshot of the activity below it in
 * ActivityStack. The capture runs on a pool thread, and the bitmap is applied back on the main
 * thread. Because startActivity is overridden to finish this activity, clicking the image opens
 * VipBuyActivity and closes the window.
 */
package com.melverel.box.androidclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.melverel.box.androidclient.R;
import com.melverel.box.video.play.VideoPlayActivity;

import app.files2.ActivityStack;
import app.files2.ThreadPools;
import app.ui.BaseActivity;
import app.util2.ScreenshotUtils;

public class UpgradeVipActivity extends BaseActivity implements View.OnClickListener {

    private void initBlurBackground(Activity activity) {
        // With no activity below, or when it is a VideoPlayActivity, no capture is made and the
        // layout's own background stays.
        if (activity == null || activity instanceof VideoPlayActivity) {
            return;
        }
        // Bound to the main looper so applyBackground runs on the UI thread even though the
        // capture does not.
        Handler handler = new Handler(Looper.getMainLooper());
        ThreadPools.submit("UpgradeVipActivity.initBlurBg", new Runnable() {
            @Override
            public void run() {
                loadBlurBitmap(activity, handler);
            }
        });
    }

    private void applyBackground(Bitmap bitmap) {
        // The capture can finish after the window has closed; a finishing activity or a failed
        // capture leaves the background unchanged.
        if (bitmap == null || isFinishing()) {
            return;
        }
        View rootView = findViewById(R.id.root_layout);
        Drawable bgDrawable = new BitmapDrawable(bitmap);
        rootView.setBackgroundDrawable(bgDrawable);
    }

    private void loadBlurBitmap(Activity activity, Handler handler) {
        // Runs on the pool thread and captures the other activity's window, not this one.
        Bitmap screenshot = ScreenshotUtils.captureWindow(activity.getWindow());
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyBackground(screenshot);
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UpgradeVipActivity.class);
        // NEW_TASK lets callers start this from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before this activity's layout is set. The entry at count - 2, the one below this
        // activity in the stack, supplies the background capture.
        Activity prevActivity = ActivityStack.getActivityAt(ActivityStack.getActivityCount() - 2);
        setContentView(R.layout.activity_upgrade_vip_window);
        initBlurBackground(prevActivity);
        View vipImg = findViewById(R.id.vip_img);
        vipImg.setOnClickListener(this);
        // Initial focus goes to the image so the remote's center key clicks it immediately.
        vipImg.requestFocus();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this activity also closes it, including the one made from onClick.
        finish();
    }

    @Override
    public void onClick(View v) {
        VipBuyActivity.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
