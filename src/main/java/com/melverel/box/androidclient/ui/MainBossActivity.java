package com.melverel.box.androidclient.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TabHost;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.common.ActivityStack;
import com.melverel.box.androidclient.common.DimensionUtil;
import com.melverel.box.androidclient.update.manager.UpdateManager;
import com.melverel.box.receiver.ActionReceiver;
import com.melverel.box.util.LogUtil;
import com.melverel.box.util.ToastUtil;

/**
 * 类描述：主活动
 *
 */
public class MainBossActivity extends TabActivity {
    private TabHost tabHost;
    private Intent intent;
    private ActionReceiver bossManager;
    private final int bindRemoveWhat = 128;
    private final int updateWhat = 127;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case bindRemoveWhat:
                    Intent data = (Intent) msg.obj;
                    ToastUtil.show(MainBossActivity.this, "", data.getStringExtra("message"), 152);
                    DimensionUtil.goHome(MainBossActivity.this);
                    ActivityStack.finishAll(MainBossActivity.this);
                    break;
                case updateWhat:
                    Intent inf=(Intent) msg.obj;
                    int what=inf.getIntExtra("tvchannels", 15);
                    FiveGridMainActivity fiveGridMainActivity = (FiveGridMainActivity) ActivityStack.findActivity(".FiveGridMainActivity");
                    if (fiveGridMainActivity != null) {
                        fiveGridMainActivity.updateChannels(what);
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
        LogUtil.debug(getClass().getSimpleName(), "====onCreate()...");
        ActivityStack.activities.add(this);
        setContentView(R.layout.layout_of_main_boss_activity);
        initTabHost();
        setupTabs();
    }

    private void initTabHost() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
    }

    private void setupTabs() {
        bossManager = new ActionReceiver(this, handler);
        bossManager.addAction("com.melverel.box.login.function.update", updateWhat);
        bossManager.addAction("com.melverel.box.login.bind.remove", bindRemoveWhat).register();
        intent = new Intent(this, FiveGridMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        tabHost.addTab(createTabSpec("five_grid", getString(R.string.bossactivity_tab_box), 0, intent));
        UpdateManager.checkUpdate(this, true, null);
    }

    private TabHost.TabSpec createTabSpec(String tag, String name, int resId, Intent content) {
        return tabHost.newTabSpec(tag).setIndicator(null, null).setContent(content);
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(getClass().getSimpleName(), "====onDestroy()...");
        bossManager.unregister();
        ActivityStack.activities.remove(this);
        ActivityStack.release(this);
        super.onDestroy();
    }
}
