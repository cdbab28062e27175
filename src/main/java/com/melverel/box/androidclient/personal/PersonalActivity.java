/*
 * Shows the signed-in account's id, name and avatar, and offers two ways out: back to the home
 * screen, or logging out. onCreate builds the views, then fills them from DiskApplication's
 * account and creates the LoginPresenter. The exit button only asks the presenter to log out.
 * Leaving happens later in the handler, which stops KeepAliveService, goes home and finishes every
 * activity in ActivityStack.
 */
package com.melverel.box.androidclient.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melverel.box.base.BaseActivity2;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import app.files2.ActivityStack;
import com.melverel.box.androidclient.common.DimensionUtil;
import com.melverel.box.longconnection.KeepAliveService;
import callback.ResultCallback;
import presenter.LoginPresenter;

public class PersonalActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Created in loadUserInfo, so it is null until onCreate has run. The exit click and message
     * code 16 both use it.
     */
    LoginPresenter connection;
    private ImageView logoView;
    private TextView idView;
    private TextView nameView;
    private View backButton;
    private View exitButton;

    /**
     * Receives the result messages for the presenter, because this handler is wrapped in the
     * ResultCallback passed to LoginPresenter. Message codes not listed here are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // logout result: only a successful one leaves
                case 140000008:
                    // msg.obj must be a non-null Boolean here, since unboxing a null throws.
                    if (!(Boolean) msg.obj) {
                        break;
                    }
                // A successful logout falls through into these cases on purpose, so all three
                // codes share the same teardown.
                case -122:
                case -121:
                    stopService(new Intent(PersonalActivity.this, KeepAliveService.class));
                    DimensionUtil.goHome(PersonalActivity.this);
                    ActivityStack.finishAllActivities(PersonalActivity.this);
                    break;
                // After code 16 the presenter is released, but connection still refers to it.
                case 16:
                    connection.release();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with ActivityStack is what lets finishAllActivities close this screen.
        // onDestroy undoes it.
        ActivityStack.addActivity(this);
        setContentView(R.layout.layout_of_personal);
        // initViews must run first, because loadUserInfo writes into idView, nameView and
        // logoView.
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
        connection = new LoginPresenter(new ResultCallback(handler));
        com.melverel.box.user.Account info = DiskApplication.getInstance().getAccount();
        // The text views are filled only when a user id is present; an id of "42" shows as "<42>".
        // With an empty id they keep their layout text.
        if (!TextUtils.isEmpty(info.getUserId())) {
            idView.setText("<" + info.getUserId() + ">");
            nameView.setText(info.getUserName());
        }
        // The avatar is requested even when the id is empty. The default person image shows while
        // it loads, and the launcher icon shows if it fails.
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_of_person_default)
                .showImageOnFail(R.drawable.ic_launcher).build();
        ImageLoader.getInstance().displayImage(info.getFaceUrl(),
                logoView, mDisplayImageOptions);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_to_desktop:
                // Stops the keep-alive service and goes home without logging out or finishing any
                // activities.
                stopService(new Intent(this, KeepAliveService.class));
                DimensionUtil.goHome(this);
                break;
            case R.id.exit_application:
                // Does not leave the screen itself. Leaving waits for the logout result in the
                // handler.
                connection.logout(DiskApplication.getInstance().getAccount().getUserId());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }
}
