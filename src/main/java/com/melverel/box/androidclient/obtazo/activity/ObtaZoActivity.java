/*
 * Hosts a single share-list fragment under a three-tab strip and forwards each tab change to that
 * fragment by position. onCreate may stop early through restartIfRecreated. Otherwise it sets the
 * layout, wires the tabs, and then attaches or recovers the fragment. Because the tabs are wired
 * first, a tab event can arrive while shareFragment is still null.
 */
package com.melverel.box.androidclient.obtazo.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import butterknife.BindView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.view.FileTabView;
import com.melverel.box.androidclient.obtazo.fragment.ObtaZoFragment;

import app.ui.BaseActivity;

public class ObtaZoActivity extends BaseActivity {

    @BindView(R.id.tab_view)
    FileTabView tabView;

    private ObtaZoFragment shareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!restartIfRecreated(savedInstanceState))
            return;

        setContentView(R.layout.activity_family_share);

        initTabView();

        // A fresh start adds a new fragment. After recreation the fragment manager has already
        // restored one, so it is looked up by container id instead; adding another would stack a
        // duplicate in the same container.
        if (savedInstanceState == null) {
            shareFragment = new ObtaZoFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, shareFragment)
                    .commit();
        } else {
            shareFragment = (ObtaZoFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }
    }

    private void initTabView() {
        String[] tabs = new String[]{"全部共享", "他人共享", "我共享的"};
        tabView.setTabs(tabs);
        tabView.setOnTabChangeListener(new FileTabView.TabChangeListener() {
            @Override
            public void onTabChanged(int position) {
                // Guards against tab events that fire before onCreate assigns shareFragment, for
                // example from setSelectedTab during initTabView.
                if (shareFragment != null) {
                    shareFragment.setCurrentTab(position);
                }
            }
        });
        // The first tab is selected last, after the listener is attached.
        tabView.setSelectedTab(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
