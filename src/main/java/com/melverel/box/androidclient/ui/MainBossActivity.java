/*
 * Hosts a single tab that runs FiveGridMainActivity, and listens for two login broadcasts through
 * a BroadcastMessenger that turns each action into a message for the handler. A bind-removal
 * broadcast shows its message, returns home and finishes every activity in ActivityStack. A
 * function-update broadcast passes its channel string to a running FiveGridMainActivity. onCreate
 * also starts a version check at app startup, and onDestroy unregisters the receiver and stops
 * services through ActivityStack.
 */
package com.melverel.box.androidclient.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TabHost;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.common.DimensionUtil;

import app.files2.ActivityStack;
import app.netstate.BroadcastMessenger;
import app.update.UpdateChecker;
import app.util2.DebugLog2;
import app.util2.ToastUtil;

/**
 * 类描述：主活动
 *
 */
public class MainBossActivity extends TabActivity {
    private TabHost tabHost;
    private Intent intent;
    private BroadcastMessenger bossManager;
    /**
     * The message codes that setupTabs maps the two broadcast actions to. The handler switches on
     * these same values.
     */
    private final int bindRemoveWhat = 128;
    private final int updateWhat = 127;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case bindRemoveWhat:
                    Intent data = (Intent) msg.obj;
                    // The toast text comes from the broadcast's "message" extra.
                    ToastUtil.showToastOnceWithText(MainBossActivity.this, "", data.getStringExtra("message"), 152);
                    DimensionUtil.goHome(MainBossActivity.this);
                    ActivityStack.finishAllActivities(MainBossActivity.this);
                    break;
                case updateWhat:
                    Intent update=(Intent) msg.obj;
                    String channels=update.getStringExtra("tvchannels");
                    // The grid activity is looked up by class-name fragment in ActivityStack. If
                    // it is not running, the channel update is dropped.
                    FiveGridMainActivity fiveGridMainActivity = (FiveGridMainActivity) ActivityStack.findActivityContainingName(".FiveGridMainActivity");
                    if (fiveGridMainActivity != null) {
                        fiveGridMainActivity.updateChannels(channels);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog2.debug(getClass().getSimpleName(), "====onCreate()...");
        ActivityStack.addActivity(this);
        setContentView(R.layout.layout_of_main_boss_activity);
        initTabHost();
        setupTabs();
    }

    private void initTabHost() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
    }

    private void setupTabs() {
        // Both actions must be added before register(), which is chained after the second
        // addAction so that both mappings are in place.
        bossManager = new BroadcastMessenger(this, handler);
        bossManager.addAction("com.melverel.box.login.function.update", updateWhat);
        bossManager.addAction("com.melverel.box.login.bind.remove", bindRemoveWhat).register();
        intent = new Intent(this, FiveGridMainActivity.class);
        // With FLAG_ACTIVITY_NO_HISTORY the grid activity is not kept in history once it is left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        tabHost.addTab(createTabSpec("five_grid", getString(R.string.bossactivity_tab_box), 0, intent));
        UpdateChecker.checkVersion(this, UpdateChecker.UpdateMode.APP_STARTUP, null, 0);
    }

    private TabHost.TabSpec createTabSpec(String tag, String name, int resId, Intent content) {
        return tabHost.newTabSpec(tag).setIndicator(null, null).setContent(content);
    }

    @Override
    protected void onDestroy() {
        DebugLog2.debug(getClass().getSimpleName(), "====onDestroy()...");
        // Unregistering here pairs with the register() in setupTabs.
        bossManager.unregister();
        ActivityStack.removeActivity(this);
        // Services are stopped as this main screen is destroyed.
        ActivityStack.stopServices(this);
        super.onDestroy();
    }
}
