/*
 * Shows a push notification window whose background is a screenshot of the activity beneath it,
 * except when that activity is a video player. The message text and icon depend on the sender code
 * in the PushModel. Pressing the open button hands the model to PushRouter, and any activity
 * started from here also finishes this window.
 */
package com.melverel.box.androidclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.push.PushModel;
import com.melverel.box.video.play.VideoPlayActivity;

import app.files2.ActivityStack;
import app.push.PushRouter;
import app.ui.BaseActivity;
import app.util2.ScreenshotUtils;

/**
 * 弹窗
 *
 */
public class PushNoticeActivity extends BaseActivity implements View.OnClickListener {
    private PushModel pushModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking itself out of the stack first makes the top entry the activity underneath. It is
        // then added back so the stack still tracks it.
        ActivityStack.removeActivity(this);
        final Activity upperActivity = ActivityStack.getActivityAt(ActivityStack.getActivityCount() - 1);

        ActivityStack.addActivity(this);

        // The launching intent must carry a PushModel under "push_model", since its sender is read
        // directly.
        pushModel = (PushModel) getIntent().getSerializableExtra("push_model");

        setContentView(R.layout.activity_push_notice_window);
        applyScreenshotBackground(upperActivity);

        TextView msgTv = (TextView) findViewById(R.id.tv_msg);
        // Sender 100 keeps the layout's default text; 101 shows the system message with its icon;
        // any other code changes nothing.
        switch (pushModel.from) {
            case 100:

                break;
            case 101:
                msgTv.setText(R.string.push_msg_from_system);
                // 系统
                msgTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_push_notice_system, 0, 0, 0);
                break;
        }
        View openBtn = findViewById(R.id.btn_open);
        openBtn.setOnClickListener(this);
        openBtn.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Finishing after every launch means the notice closes once routing opens a new screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        PushRouter.route(this, pushModel);
    }

    private void applyScreenshotBackground(Activity upperActivity) {
        if (upperActivity instanceof VideoPlayActivity){
            // do nothing
        } else {
            // The window capture runs on a worker thread, while onPostExecute sets the background
            // on the main thread. A null bitmap leaves the layout's own background in place.
            new AsyncTask<Window, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Window... params) {
                    return getScreenshot(params);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    showBackground(bitmap);
                }

                protected Bitmap getScreenshot(Window... params) {
                    return ScreenshotUtils.captureWindow(params[0]);
                }

                protected void showBackground(Bitmap screenshotBitmap) {
                    if (screenshotBitmap != null) {
                        BitmapDrawable background = new BitmapDrawable(screenshotBitmap);
                        View rootLayout = findViewById(R.id.root_layout);
                        rootLayout.setBackgroundDrawable(background);
                    }
                }
            }.execute(upperActivity.getWindow());
        }
    }
}
