/*
 * Starts a page whose single container holds the bug report fragment, added only once.
 */
package com.melverel.box.androidclient.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.melverel.box.androidclient.R;

import app.fragment.BugReportFragment;
import app.ui.BaseActivity;

/**
 * 帮助与反馈: hosts the report reason list; a report opens its result in BugReportActivity.
 */
public class HelpReportActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HelpReportActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_host);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the earlier fragment into the
        // container, so adding only when the container is empty avoids a second copy on top.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction().add(R.id.fragment_container, new BugReportFragment()).commit();
        }
    }
}
