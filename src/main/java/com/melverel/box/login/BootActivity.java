/*
 * Shows the login_boot layout as a splash screen that closes itself six seconds after creation;
 * the back key is swallowed meanwhile, and onDestroy cancels the timer.
 */
package com.melverel.box.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.TranslateAnimation;

import com.melverel.box.androidclient.R;

import java.util.Timer;
import java.util.TimerTask;

/************************************************
 *@名  称： BootActivity 开屏页
 *描  述： BootActivity
 *************************************************/
public class BootActivity extends Activity {

    private TranslateAnimation animation = null;

    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_boot);

        timer = new Timer();
        // The task runs on the Timer's background thread after 6000 ms and only calls finish.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BootActivity.this.finish();
            }
        }, 6000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Skipping super.onKeyDown for the back key keeps the default back handling from
            // running, so the splash cannot be left early.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
