/*
 * Shows the signed-in account's avatar, name, id and VIP state on one page of a paged screen, and
 * offers VIP upgrade and logout. Views are bound in onViewCreated. onActivityCreated then builds
 * both presenters around the shared handler and fills the header from the cached Account. Each
 * onResume asks for base info again. Replies reach handleMessage2, which updates the VIP badge,
 * hides the upgrade entry for permanent VIPs, sets the cached Account's VIP flag and moves focus
 * to logout. Logout runs as dialog, loading spinner, delayed presenter call, then a result message
 * that ends the session.
 */
package app.ui2;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.personal.model.UserBaseInfoModel;
import com.melverel.box.androidclient.personal.model.UserInfoModel;
import com.melverel.box.androidclient.ui.VipBuyActivity;
import com.melverel.box.debug.InternalDebugActivity;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.user.Account;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dialog.CommonDialog;

import app.files2.ActivityStack;

import presenter.LoginPresenter;

import app.util2.VipHelper;
import app.util2.ActivityNavigator;
import app.util2.ResourceUtil;

import callback.ResultCallback;

import com.bumptech.glide.Glide;

import app.image.CircleCropTransformation;

import app.user.UserPresenter;

/**
 * Item 每页的账户Fragment
 */

public class AccountFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Loads user base info; its replies are posted to handler and read by code in handleMessage2.
     */
    private UserPresenter helper;

    private ImageView avatarIv;
    private TextView nameTv;
    private TextView infoTv;
    private ImageView vipIcon;
    private TextView vipNameTv;
    private View upgradeVipLayout;
    private View logoutLayout;
    /**
     * Performs the logout request; its ResultCallback wraps handler, and the boolean result is
     * read under code 140000008.
     */
    private LoginPresenter userPresenter;
    /**
     * Counts taps on the avatar; the tenth opens the internal debug screen, see onClick.
     */
    private int clickCount=0;

    public AccountFragment() {
        super(R.layout.layout_of_me_account_fragment);
    }

    /**
     * Runs when the OK-labelled button is chosen. It closes the dialog, shows the spinner, then
     * calls logout 100 ms later through a post on nameTv, which lets the spinner draw before the
     * request starts. handleMessage2 dismisses the spinner when the result arrives.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        showLoadingDialog();
        nameTv.postDelayed(AccountFragment.this::logout, 100);
    }

    private void showLogoutDialog() {

        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
        // The positive button is labelled cancel and only closes the dialog. The negative button
        // is labelled OK and confirms, and it holds default focus, so pressing select at once logs
        // out.
        builder.setCancelable(true)
                .setTitle(R.string.logout_title)
                .setMessage(ResourceUtil.getString(R.string.logout_tip))
                .setPositiveButton(ResourceUtil.getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton(ResourceUtil.getString(R.string.ok), this::onLogoutConfirmed)
                .setDefaultFocus(DialogInterface.BUTTON_NEGATIVE);
        builder.create().show();
    }

    /**
     * Must run before onActivityCreated, which writes into avatarIv, nameTv and infoTv. The VIP
     * badge and tier name start hidden until a successful profile reply shows them.
     */
    private void bindViews(View root) {
        avatarIv = root.findViewById(R.id.iv_personal_user_icon);
        nameTv = root.findViewById(R.id.tv_user_name);
        infoTv = root.findViewById(R.id.tv_user_info);
        vipIcon = root.findViewById(R.id.vip_icon);
        vipNameTv = root.findViewById(R.id.tv_vip_name);
        upgradeVipLayout = root.findViewById(R.id.upgrade_vip_layout);
        logoutLayout = root.findViewById(R.id.logout_layout);

        upgradeVipLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        upgradeVipLayout.setOnFocusChangeListener(this);
        logoutLayout.setOnFocusChangeListener(this);

        vipIcon.setVisibility(View.INVISIBLE);
        vipNameTv.setVisibility(View.GONE);

        // This is the same view as avatarIv; its clicks feed the debug tap counter.
        root.findViewById(R.id.iv_personal_user_icon).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both presenters post their results to handler; handleMessage2 tells them apart by
        // msg.what.
        userPresenter = new LoginPresenter(new ResultCallback(handler));
        helper = new UserPresenter(handler);

        // The header is first filled from the cached Account; a later 60001001 reply may overwrite
        // the name and id.
        final Account account = DiskApplication.getInstance().getAccount();

        // Memory and disk caches are both skipped, so the avatar is loaded from its URL each time,
        // then cropped through CircleCropTransformation.
        Glide.with(getContext())
                .load(account.getFaceUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .bitmapTransform(new CircleCropTransformation(getActivity(), 2, Color.WHITE))
                .into(avatarIv);

        nameTv.setText(account.getUserName());
        infoTv.setText("Acme账号_" + account.getUserId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Base info is reloaded on every resume, so a VIP change is shown when the page comes
        // back, for example after returning from VipBuyActivity.
        helper.loadUserBaseInfo();

    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        bindViews(root);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Returns false, leaving key events to the host.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the two action rows react. Each must contain a TextView tagged button_text, whose
        // shadow glows while the row has focus and drops to radius 0 otherwise.
        if (v.getId() == upgradeVipLayout.getId() || v.getId() == logoutLayout.getId()) {
            TextView textView = v.findViewWithTag("button_text");
            float radius = hasFocus ? getResources().getInteger(R.integer.textview_shadow_radius_big) : 0;
            textView.setShadowLayer(radius, 0, 0, getResources().getColor(R.color.shadow_setting));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_personal_user_icon:
                // The tenth tap opens InternalDebugActivity and resets the counter to -100000000,
                // so over a hundred million further taps would be needed to reach 10 again.
                ++clickCount;
                if(clickCount>=10){
                    clickCount=-100000000;
                    ActivityNavigator.startActivity(getActivity(), InternalDebugActivity.class);
                }
                break;
            case R.id.upgrade_vip_layout:
                VipBuyActivity.start(getActivity());
                break;
            case R.id.logout_layout:
                showLogoutDialog();
                break;
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 140000008: {
                // 退出
                dismissLoading();
                // msg.obj must be a Boolean. On failure the spinner is gone and the user stays on
                // this page.
                boolean isSuccess = (boolean) msg.obj;
                if (isSuccess) {
                    ActivityStack.logout(getActivity(), false, "");
                }
                break;
            }
            case 60001005:
                // 获取个人资料
                UserBaseInfoModel userBaseInfoModel = (UserBaseInfoModel) msg.obj;
                // A null or unsuccessful reply leaves every view as it was.
                if (userBaseInfoModel != null && userBaseInfoModel.isSuccessful()) {
                    // The upgrade entry hides only for a forever VIP; other tiers still see it.
                    boolean isVip = userBaseInfoModel.isForeverVip();
                    upgradeVipLayout.setVisibility(isVip ? View.GONE : View.VISIBLE);
                    // The level comes from getMark3 through VipHelper.resolveVipLevel, and that
                    // level picks the badge icon.
                    int vipLevel = VipHelper.resolveVipLevel(userBaseInfoModel.getMark3(), 0, null);
                    vipIcon.setImageResource(VipHelper.getVipIcon(vipLevel));
                    vipIcon.setVisibility(View.VISIBLE);
                    String vipName = userBaseInfoModel.getVipLevelName();
                    vipNameTv.setText(vipName);
                    vipNameTv.setVisibility(View.VISIBLE);
                    // Focus goes to logout, which stays visible whatever the VIP state is.
                    focusLogoutLayout();
                    // 更新 Account 缓存的 VIP 信息
                    if (userBaseInfoModel.isVip()) {
                        Account account = DiskApplication.getInstance().getAccount();
                        // The cached flag is only ever set to true here; a non-VIP reply never
                        // clears it.
                        if (account != null && !account.isVipLogin()) {
                            account.setVipLogin(true);
                        }
                    }
                }
                break;
            case 60001003:
                // 获取个人资料
                UserCardInfo userCardInfo = (UserCardInfo) msg.obj;
                if (userCardInfo != null && userCardInfo.isSuccessful()) {
                    // Any of forever, super or premium VIP hides the upgrade entry, a wider test
                    // than in the 60001005 case. The badge icon comes straight from the reply.
                    boolean isVip = userCardInfo.isForeverVip() || userCardInfo.isSuperVip() || userCardInfo.isPremiumVip();
                    upgradeVipLayout.setVisibility(isVip ? View.GONE : View.VISIBLE);
                    vipIcon.setImageResource(userCardInfo.getVipIcon());
                    vipIcon.setVisibility(View.VISIBLE);
                    String vipName = userCardInfo.getVipTitle();
                    vipNameTv.setText(vipName);
                    vipNameTv.setVisibility(View.VISIBLE);
                    focusLogoutLayout();
                    // 更新 Account 缓存的 VIP 信息
                    if (userCardInfo.isVip()) {
                        Account account = DiskApplication.getInstance().getAccount();
                        if (account != null && !account.isVipLogin()) {
                            account.setVipLogin(true);
                        }
                    }
                }
                break;

            case 60001001:
                // 获取个人资料
                UserInfoModel userInfoModel = (UserInfoModel) msg.obj;
                // On success this reply also replaces the header name and id, and takes both the
                // badge and the tier name from getVipLevel. It leaves the Account's VIP flag
                // unchanged.
                if (userInfoModel.isState()) {
                    boolean isVip = userInfoModel.isForeverVip();
                    upgradeVipLayout.setVisibility(isVip ? View.GONE : View.VISIBLE);
                    nameTv.setText(userInfoModel.getUserName());
                    infoTv.setText("Acme账号_" + userInfoModel.getUserId());
                    vipIcon.setImageResource(VipHelper.getVipTextIcon(userInfoModel.getVipLevel()));
                    vipIcon.setVisibility(View.VISIBLE);
                    String vipName = VipHelper.getVipLevelName(userInfoModel.getVipLevel());
                    vipNameTv.setText(vipName);
                    vipNameTv.setVisibility(View.VISIBLE);
                    focusLogoutLayout();
                }
                break;
        }
    }

    private void logout() {
        // Reads the user id from the cached Account when it runs, 100 ms after confirmation.
        userPresenter.logout(DiskApplication.getInstance().getAccount().getUserId());
    }

    @Override
    protected boolean usesHandler() {
        // Returns true; this fragment posts presenter results to handler.
        return true;
    }

    @Override
    public void onPageFocus(int position) {
        // Only page 0 moves focus to logout; other positions leave focus alone.
        if (position == 0) {
            focusLogoutLayout();
        }
    }

    private void focusLogoutLayout() {
        logoutLayout.requestFocus();
    }
}
