/*
 * Shows a SettingFragment in fragment_container. addSettingsFragment reuses one the fragment
 * manager already holds there.
 */
package com.melverel.box.androidclient.personal;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melverel.box.androidclient.R;

import app.fragment.SettingFragment;

import app.ui.BaseActivity;

/**
 * 个人设置
 */

public class PersonalSettingActivity extends BaseActivity {

    private SettingFragment settingsFragment;

    private void addSettingsFragment(){
        FragmentManager fm = getSupportFragmentManager();
        // The transaction is started before the lookup but committed only when a new fragment is
        // added; otherwise it is dropped.
        FragmentTransaction transaction = fm.beginTransaction();
        // The cast throws ClassCastException if the container holds a fragment of another type.
        settingsFragment = (SettingFragment)fm.findFragmentById(R.id.fragment_container);
        if(settingsFragment == null){
            settingsFragment = new SettingFragment();
            transaction.add(R.id.fragment_container, settingsFragment);
            transaction.commit();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);

        addSettingsFragment();
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }
}
