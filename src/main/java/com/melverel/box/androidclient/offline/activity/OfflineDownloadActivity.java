/*
 * Shows one RecentOfflineFragment in fragment_container under a path label. The clean button
 * forwards to the fragment's onClearAll.
 */
package com.melverel.box.androidclient.offline.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import recent.RecentOfflineFragment;

import com.melverel.box.androidclient.R;

import app.ui.BaseActivity;

/**
 * 离线下载
 */

public class OfflineDownloadActivity extends BaseActivity {

    @BindView(R.id.path)
    TextView pathTv;
    private RecentOfflineFragment downloadFragment;

    @BindView(R.id.clean_btn)
    View cleanBtn;

    @OnClick(R.id.clean_btn)
    public void onCleanClick() {
        // The field is null when onCreate returned early or the container held no fragment after
        // recreation.
        if (downloadFragment != null) {
            downloadFragment.onClearAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restartIfRecreated returns false, onCreate stops before the layout is set, so no
        // fragment is created or looked up.
        if (!restartIfRecreated(savedInstanceState))
            return;
        setContentView(R.layout.activity_offline_download);
        pathTv.setText(getString(R.string.cloud_download));

        // On a fresh start the fragment is created and added. After recreation the fragment
        // manager has already restored it, so only the reference is fetched again; adding again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            downloadFragment = new RecentOfflineFragment();
            // the only page of this screen: shown from the start, so it loads its tasks
            downloadFragment.setUserVisible(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, downloadFragment)
                    .commit();
        } else {
            downloadFragment = (RecentOfflineFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }
}
