package com.melverel.box.androidclient.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.b.a.b.f_2;
import app.ui.BaseActivity;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.common.ActivityStack;
import com.melverel.box.androidclient.common.DimensionUtil;
import com.melverel.box.longconnection.KeepAliveService;
import com.melverel.box.longconnection.LongConnection;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    LongConnection connection;
    private ImageView logoView;
    private TextView idView;
    private TextView nameView;
    private View backButton;
    private View exitButton;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -122:
                case -121:
                    stopService(new Intent(PersonalActivity.this, KeepAliveService.class));
                    DimensionUtil.goHome(PersonalActivity.this);
                    ActivityStack.finishAll(PersonalActivity.this);
                    break;
                case 16:
                    connection.disconnect();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.activities.add(this);
        setContentView(R.layout.layout_of_personal);
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.my_logo);
        idView = (TextView) findViewById(R.id.my_id);
        nameView = (TextView) findViewById(R.id.my_name);
        backButton = findViewById(R.id.back_to_desktop);
        exitButton = findViewById(R.id.exit_application);
        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    private void loadUserInfo() {
        connection = new LongConnection(handler);
        com.melverel.box.account.AccountInfo info = DiskApplication.getInstance().getAccountInfo();
        if (!TextUtils.isEmpty(info.getUserId())) {
            idView.setText("<" + info.getUserId() + ">");
            nameView.setText(info.getUserName());
        }
        d_2 mDisplayImageOptions = new e_2().a(R.drawable.ic_of_person_default)
                .d(R.drawable.ic_launcher).a();
        f_2.a().a(info.getFaceUrl(),
                logoView, mDisplayImageOptions);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_to_desktop:
                stopService(new Intent(this, KeepAliveService.class));
                DimensionUtil.goHome(this);
                break;
            case R.id.exit_application:
                connection.logout();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.activities.remove(this);
        super.onDestroy();
    }
}
