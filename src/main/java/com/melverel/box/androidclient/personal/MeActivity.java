/*
 * Runs the personal settings screen: an account header, toggle rows for file display, video
 * player, decoding and boot start, the cache size with clearing, a version row, and logout. Rows
 * toggle by click or by D-pad left or right; each toggle writes UserSettings or PublicSettings and
 * updates the row text. CacheManager, UserPresenter, UpdateChecker and LoginPresenter all report
 * through the shared handler, and handleMessage dispatches on the message code. The loading dialog
 * is shown before such requests and hidden in the matching result branch.
 */
package com.melverel.box.androidclient.personal;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melverel.box.base.BaseActivity2;
import app.ui.LoadingDialog;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import app.user.UserPresenter;
import com.melverel.box.androidclient.personal.model.UserBaseInfoModel;
import app.push.PushRouter;
import com.melverel.box.androidclient.ui.DeviceInfoActivity;
import app.files2.ActivityStack;
import app.update.UpdateChecker;
import com.melverel.box.user.Account;
import app.settings.PublicSettings;
import app.settings.UserSettings;
import cache.CacheManager;
import callback.ResultCallback;
import com.melverel.box.longconnection.KeepAliveService;
import presenter.LoginPresenter;
import com.melverel.box.view.FixedPopupWindow;

public class MeActivity extends BaseActivity2 implements View.OnClickListener {

	private UserSettings settings;
	private LoadingDialog loadingDialog;
	private FixedPopupWindow logoutPopup;
	private ImageView avatarView;
	private TextView nameView, infoView, vipView, displayModelView, videoPlayerView, decodeModelView, bootOpenView, versionView;
	TextView clearCacheView;
	/**
	 * Built with a ResultCallback around the handler; code 16 replaces that callback.
	 */
	LoginPresenter connectionClient;
    private UserPresenter userInfoRefresher;
	private CacheManager cacheManager;

	@Override
	protected boolean isCustomTitle() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_of_me_activity);
		initViews();
		// settings, loadingDialog and cacheManager must exist before initSettingsViews, which
		// reads settings and calls loadCacheSize.
		settings = UserSettings.getInstance();
		loadingDialog = new LoadingDialog(this, R.style.dialog, false);
		cacheManager = new CacheManager(this, handler);
		connectionClient = new LoginPresenter(new ResultCallback(handler));
        userInfoRefresher = new UserPresenter(handler);
		Account account = DiskApplication.getInstance().getAccount();

		// The launcher icon is shown if the avatar image fails to load.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_launcher).build();
		ImageLoader.getInstance().displayImage(account.getFaceUrl(), avatarView, options);

		nameView.setText(account.getUserName());
		// The stored account fills the header until the refresh started in onResume replaces the
		// name and info.
		infoView.setText("Acme账号_" + account.getUserId());
		initSettingsViews();
		displayModelView.requestFocus();
		// This startup check passes 0 where the tv_version click passes 1; handleMessage shows
		// toasts for codes 11500 and 11700 only when msg.arg1 is 1.
		UpdateChecker.checkVersion(this, UpdateChecker.UpdateMode.VERSION_INFO, handler, 0);

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the name, info and upgrade row catch up after returning from
        // another screen. The result comes back as 60001005.
        userInfoRefresher.loadUserBaseInfo();
    }

    @Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// user info loaded
		case 60001005:
			UserBaseInfoModel info = (UserBaseInfoModel) msg.obj;
			if (info != null && info.isSuccessful()) {
				// The upgrade row is hidden for VIP accounts and shown for all others.
				vipView.setVisibility(info.isVip() ? View.GONE : View.VISIBLE);
				nameView.setText(info.getUserName());
                infoView.setText("Acme账号_" + info.getUserId());
			}
			break;
        // logout result: only a successful one leaves for the login
        case 140000008:
            // No break follows this block: a true result falls through into the -122 and -121
            // branch and reaches ActivityStack.logout, while a false one only hides the dialog.
            if (!(Boolean) msg.obj) {
                hideLoading();
                break;
            }
        // login no longer valid
        case -122:
		case -121:
			hideLoading();
			ActivityStack.logout(MeActivity.this, false, "");
			break;

		// already the latest version
		case 11500:
			versionView.setBackgroundResource(R.drawable.selector_of_common_bg_item_selected_small);
			 if (msg.arg1 == 1) {
                 Toast.makeText(this, R.string.about_the_lastest_version, Toast.LENGTH_SHORT).show();
             }
			break;
		// a new version is available
		case 11600:
			String version = msg.obj.toString();
			// The row shows the new version number and gets a different background from the one
			// code 11500 sets.
			versionView.setText(getString(R.string.update_has_new_version, version));
			versionView.setBackgroundResource(R.drawable.shape_me_new_version_bg);
			break;
		// update check failed
		case 11700:
            if (msg.arg1 == 1 && ! TextUtils.isEmpty(msg.obj.toString())) {
                Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
			break;
		case 16:
			// Gives the login presenter a fresh ResultCallback on the same handler.
			connectionClient.setCallback(new ResultCallback(handler));
			break;
		// cache size measured
		case 80000002:
			hideLoading();
			// Dismisses the dialog that loadCacheSize showed; the size text is shown as delivered.
			clearCacheView.setText((String) msg.obj);
			break;
		// cache cleared: measured again
		case 80000001:
			// Measuring again calls showLoading, which does nothing while the dialog from
			// clearCache is still up, so that dialog stays until the new size arrives as code
			// 80000002.
			loadCacheSize();
			break;
		}
	}

	private void initViews() {
		avatarView = (ImageView) findViewById(R.id.iv_personal_user_icon);
		nameView = (TextView) findViewById(R.id.tv_user_name);
		infoView = (TextView) findViewById(R.id.tv_user_info);
		displayModelView = (TextView) findViewById(R.id.tv_file_display_model);
		videoPlayerView = (TextView) findViewById(R.id.tv_video_player);
		decodeModelView = (TextView) findViewById(R.id.tv_video_decode_model);
		bootOpenView = (TextView) findViewById(R.id.tv_boot_open);
		clearCacheView = (TextView) findViewById(R.id.tv_clear_cache);
		vipView = (TextView) findViewById(R.id.tv_upgrade_vip);
		versionView = (TextView) findViewById(R.id.tv_version);
		avatarView.setOnClickListener(this);
	}

	private void initSettingsViews() {
		// Each row's text mirrors the stored setting, and the onClick branches change both
		// together to keep them in step.
		displayModelView.setText(settings.isDisplayModelList() ? R.string.file_view_list_model : R.string.file_view_thumb_model);
		videoPlayerView.setText(!settings.isVideoPlayerLocal() ? R.string.video_system_player : R.string.video_app_player);
		decodeModelView.setText(settings.isVideoDecodeHard() ? R.string.video_hard_decode : R.string.video_soft_decode);
		bootOpenView.setText(PublicSettings.getInstance().isBootOpenMode() ? R.string.boot_open : R.string.boot_close);
		versionView.setText("v1.6.9");
		loadCacheSize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cancle_btn:
			dismissLogoutWindow();
			break;
		case R.id.clear_cache_cancle_btn:
			dismissClearCacheWindow();
			break;
		case R.id.clear_cache_sure_btn:
			dismissClearCacheWindow();
			clearCache();
			break;
		case R.id.exit_btn:
			// The service is stopped and the popup closed before the loading dialog shows.
			// The logout request is sent 100 ms later.
			KeepAliveService.stop(this);
			dismissLogoutWindow();
			showLoading();
			nameView.postDelayed(() -> connectionClient.logout(DiskApplication.getInstance().getAccount().getUserId()), 100);
			break;
		case R.id.tv_logout:
			showLogoutWindow();
			break;
		case R.id.tv_upgrade_vip:
			PushRouter.openWebPage(MeActivity.this, "https://vip.example/?ct=order&ac=autopaytv&c=1", getString(R.string.upgrade_vip_pay_wx));
			break;
		// Each toggle branch writes the opposite of the current setting and sets the row text to
		// match; the video player row writes 1 when it shows the app player and 0 when it shows
		// the system player.
		case R.id.tv_file_display_model:
			if (settings.isDisplayModelList()) {
				settings.setDisplayModelThumb();
				displayModelView.setText(R.string.file_view_thumb_model);
			} else {
				settings.setDisplayModelList();
				displayModelView.setText(R.string.file_view_list_model);
			}
			break;
		case R.id.tv_video_player:
			if (!settings.isVideoPlayerLocal()) {
				settings.setVideoPlayer(1);
				videoPlayerView.setText(R.string.video_app_player);
			} else {
				settings.setVideoPlayer(0);
				videoPlayerView.setText(R.string.video_system_player);
			}
			break;
		case R.id.tv_video_decode_model:
			if (settings.isVideoDecodeHard()) {
				settings.setVideoDecodeHard(false);
				decodeModelView.setText(R.string.video_soft_decode);
			} else {
				settings.setVideoDecodeHard(true);
				decodeModelView.setText(R.string.video_hard_decode);
			}
			break;
		case R.id.tv_boot_open:
			if (PublicSettings.getInstance().isBootOpenMode()) {
				PublicSettings.getInstance().setBootOpenMode(false);
				bootOpenView.setText(R.string.boot_close);
			} else {
				PublicSettings.getInstance().setBootOpenMode(true);
				bootOpenView.setText(R.string.boot_open);
			}
			break;
		case R.id.tv_clear_cache:
			showClearCacheWindow();
			break;
		case R.id.tv_version:
            UpdateChecker.checkVersion(this, UpdateChecker.UpdateMode.MANUAL, handler, 1);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Left and right on the four toggle rows act as a click, and returning true consumes
			// the key.
			if (displayModelView.hasFocus()) {
				onKeyPressedOnView(displayModelView, keyCode);
			} else if (videoPlayerView.hasFocus()) {
				onKeyPressedOnView(videoPlayerView, keyCode);
			} else if (decodeModelView.hasFocus()) {
				onKeyPressedOnView(decodeModelView, keyCode);
			} else if (bootOpenView.hasFocus()) {
				onKeyPressedOnView(bootOpenView, keyCode);
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The menu key opens DeviceInfoActivity from anywhere on this screen.
			DeviceInfoActivity.start(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onKeyPressedOnView(View view, int keyCode) {
		// keyCode is not used, so left and right flip a row the same way.
		onClick(view);
	}

	private void showLogoutWindow() {
		// A new popup is inflated on each call and stored in logoutPopup, which
		// dismissLogoutWindow sets back to null.
		View menu = getLayoutInflater().inflate(R.layout.layout_of_logout_window, null);
		menu.findViewById(R.id.exit_btn).setOnClickListener(this);
		menu.findViewById(R.id.cancle_btn).setOnClickListener(this);
		TextView appVersion = (TextView) menu.findViewById(R.id.app_version);
		appVersion.setText("V1.6.9");
		// Fills the screen in both directions and is centred over the decor view.
		logoutPopup = new FixedPopupWindow(menu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		logoutPopup.setOffset(0, 0);
		if (!logoutPopup.isShowing()) {
			logoutPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	private void dismissLogoutWindow() {
		if (logoutPopup != null && logoutPopup.isShowing()) {
			logoutPopup.dismiss();
			logoutPopup = null;
		}
	}

	private void showLoading() {
		// The isShowing check makes a second show while the dialog is already showing do nothing,
		// and hideLoading does the same for dismissal.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Shows the dialog before asking CacheManager; the reply arrives as code 80000002.
	 */
	final void loadCacheSize() {
		showLoading();
		cacheManager.loadCacheSize();
	}

	private void clearCache() {
		showLoading();
        cacheManager.clearCache();
	}

	private FixedPopupWindow clearCachePopup;

	private void showClearCacheWindow() {
		// Unlike the logout popup, this one is inflated once and reused, and dismissing it keeps
		// the reference.
		if (clearCachePopup == null) {
			View menu = getLayoutInflater().inflate(R.layout.layout_of_disk_clear_cache_window, null);
			menu.findViewById(R.id.clear_cache_sure_btn).setOnClickListener(this);
			menu.findViewById(R.id.clear_cache_cancle_btn).setOnClickListener(this);
			clearCachePopup = new FixedPopupWindow(menu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			clearCachePopup.setOffset(0, 0);
		}
		if (clearCachePopup != null && !clearCachePopup.isShowing()) {
			clearCachePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	private void dismissClearCacheWindow() {
		if (clearCachePopup != null && clearCachePopup.isShowing()) {
			clearCachePopup.dismiss();
		}
	}

}
