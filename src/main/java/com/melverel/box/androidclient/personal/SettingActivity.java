/*
 * Starts a page that places the settings fragment into its container; start launches it from any
 * given context.
 */
package com.melverel.box.androidclient.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.fragment.setting.SettingsFragment;

import app.ui.BaseActivity;

/**
 * 设置: hosts the settings page (player, decoding, file view, overlays, boot mode, cache,
 * version).
 */
public class SettingActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_host);
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the manager restores the fragment it held, so this check keeps a rotation
        // or process restore from stacking a second settings fragment.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction().add(R.id.fragment_container, new SettingsFragment()).commit();
        }
    }
}
