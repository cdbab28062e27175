/*
 * Crash screen that takes all of its choices from its launch Intent through CrashUtils: which
 * activity to restart, the crash info, optional error details and the image to show. The restart
 * button relaunches that activity or, when none was supplied, sends an error report instead. The
 * other controls open this app's system settings page and a help web page.
 */
package com.melverel.box.androidclient;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.files2.MediaUtil;
import app.ui.BaseActivity;

/**
 * Activity that gets launched by default for an uncaught exception.
 */
public final class DefaultErrorActivity extends BaseActivity
{
    private String errorInfo;

    @BindView(R.id.btn_restart_app)
    Button restartButton;
    @BindView(R.id.btn_clear_data)
    Button clearDataButton;
    @BindView(R.id.iv_crash_error_help)
    ImageView crashHelp;

    /**
     * Builds an explicit Intent for launchActivity and hands it, together with the crash info, to
     * CrashUtils.restartApplication.
     */
    private void restartApp(Class launchActivity, CrashUtils.CrashInfo crashInfo, View v)
    {
        Intent launchIntent = new Intent(this, launchActivity);
        CrashUtils.restartApplication(this, launchIntent, crashInfo);
    }

    private void sendErrorReport(CrashUtils.CrashInfo crashInfo, View v)
    {
        CrashUtils.sendErrorReport(this, crashInfo);
    }

    private void openAppSettings(View v)
    {
        try
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.applications.InstalledAppDetails"));
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
        catch (Exception localException) {}
    }

    private void openHelpPage(View v)
    {
        Uri uri = Uri.parse("http://forum.example/help.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crash_default_error_activity);
        // Binding must come after setContentView, because the bound views are looked up in the
        // layout it inflates.
        ButterKnife.bind(this);

        Class launchActivity = CrashUtils.getRestartActivityClass(getIntent());
        CrashUtils.CrashInfo crashInfo = CrashUtils.getCrashInfo(getIntent());
        if (launchActivity == null)
        {
            restartButton.setOnClickListener(v -> sendErrorReport(crashInfo, v));
        }
        else
        {
            restartButton.setOnClickListener(v -> restartApp(launchActivity, crashInfo, v));
        }
        clearDataButton.setOnClickListener(this::openAppSettings);
        if (CrashUtils.hasErrorDetails(getIntent()))
        {
            errorInfo = CrashUtils.getErrorDetails(this, getIntent());
        }
        crashHelp.setOnClickListener(this::openHelpPage);
        // The drawable id comes from the Intent and is resolved against this activity's theme.
        int resid = CrashUtils.getErrorDrawableId(getIntent());
        ImageView error = findViewById(R.id.error_image);
        error.setImageDrawable(getResources().getDrawable(resid, getTheme()));
        MediaUtil.setViewsNotFocusable(restartButton, clearDataButton);
    }
}
