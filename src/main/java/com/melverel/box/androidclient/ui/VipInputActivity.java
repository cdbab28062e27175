/*
 * Lets the user type another user's id on an on-screen keypad, look that user up, and hand a valid
 * result on as an event before closing. Digit buttons append text through onNumClick, and clear
 * and delete edit the field. OK validates the input, starts the lookup through VipBusiness and
 * shows a loading dialog. handleMessage2 receives the VipTargetUserInfo message, dismisses the
 * dialog, and then either posts VipUserEvent and finishes or shows a toast. The signed-in account
 * is read once in onCreate; it fills the header and is used to refuse the user's own id.
 */
package com.melverel.box.androidclient.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.image.CircleCropTransformation;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.VipTargetUserInfo;
import com.melverel.box.user.Account;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import callback.ResultCallback;

import vip.VipBusiness;

import zaltadex.VipUserEvent;

import com.bumptech.glide.Glide;

public class VipInputActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    RoundedImageView ivHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.iv_vip_icon)
    ImageView ivVipIcon;
    @BindView(R.id.tv_user_id)
    TextView tvUserId;
    @BindView(R.id.tv_input_tip)
    TextView tvInputTip;
    @BindView(R.id.et_no)
    EditText etNo;
    @BindView(R.id.btn_ok)
    Button btnOk;

    /**
     * Null when no account is available. Every use checks for this, and with no account the own-id
     * checks are skipped.
     */
    Account account;
    private VipBusiness vipPresenter;

    /**
     * The icon resource id travels as the vip_icon extra. Passing 0 leaves the layout's default
     * icon, because onCreate treats 0 as absent.
     */
    public static void start(Context context, int vipIconResId) {
        Intent intent = new Intent(context, VipInputActivity.class);
        intent.putExtra("vip_icon", vipIconResId);
        context.startActivity(intent);
    }

    @Override
    public void handleMessage2(Message message) {
        // Only this what code is handled; other messages are ignored. The cast assumes obj holds a
        // VipTargetUserInfo.
        if (message.what == 90000011) {
            dismissLoading();
            VipTargetUserInfo info = (VipTargetUserInfo) message.obj;
            if (info.isState()) {
                // Compares the id returned in the lookup rather than the typed text. On a match a
                // toast appears and the activity stays open for another try.
                if (account != null && TextUtils.equals(info.getUserId(), account.getUserId())) {
                    ToastUtil.showToast(VipInputActivity.this, getString(R.string.cant_gift_self_tip));
                    return;
                }
                // A target whose VIP level is 3 is refused with the cant_recharge_forever_vip_tip
                // message and is never posted.
                if (info.getVipLevel() == 3) {
                    ToastUtil.showToast(VipInputActivity.this, getString(R.string.cant_recharge_forever_vip_tip));
                    return;
                }
                // The looked-up user leaves this screen only through VipUserEvent; no Intent
                // result is set before finish().
                VipUserEvent.post(info);
                finish();
            } else {
                // A failed lookup with errno 10004 shows the same tip as entering one's own id.
                // Any other failure shows the error message carried in info.
                if (info.getErrno() == 10004) {
                    ToastUtil.showToast(VipInputActivity.this, getString(R.string.cant_gift_self_tip));
                } else {
                    ToastUtil.showToast(VipInputActivity.this, info.getErrorMessage());
                }
            }
        }
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_input_layout);
        ButterKnife.bind(this);
        // The account is read once, so an account change while this activity is open is not
        // reflected.
        account = DiskApplication.getInstance().getAccount();
        if (account != null) {
            // Both Glide caches are bypassed, so the avatar is fetched again on every open and
            // then drawn through CircleCropTransformation.
            Glide.with(this).load(account.getFaceUrl())
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .bitmapTransform(new CircleCropTransformation(VipInputActivity.this, 1, Color.WHITE))
                    .into(ivHead);
            tvUserName.setText(account.getUserName());
            tvUserId.setText(account.getUserId());
            // A missing extra yields 0, which keeps the icon defined in the layout.
            int vipIcon = getIntent().getIntExtra("vip_icon", 0);
            if (vipIcon != 0) {
                ivVipIcon.setImageResource(vipIcon);
            }
        }
        // Built after ButterKnife.bind. Results come back through a ResultCallback wrapping the
        // inherited handler, which is why usesHandler() returns true.
        vipPresenter = new VipBusiness(new ResultCallback(handler));
        btnOk.requestFocus();

    }

    /**
     * Appends the tapped button's label to the field and moves the cursor to the end. For example,
     * text "12" plus a tap on "5" gives "125". The view passed in must be a Button, or the cast
     * throws.
     */
    public void onNumClick(View view) {
        Button btn = (Button) view;
        String old = etNo.getText().toString();
        etNo.setText(String.format("%s%s", old, btn.getText()));
        etNo.setSelection(etNo.getText().length());
    }

    @OnClick({R.id.btn_clear, R.id.btn_delete, R.id.btn_ok})
    public void onViewClicked(View view) {
        // The text is read once before the switch, so delete and OK act on the value as it was at
        // the moment of the tap.
        String userId = etNo.getText().toString();
        switch (view.getId()) {
            case R.id.btn_clear:
                etNo.setText("");
                break;
            case R.id.btn_delete:
                if (!TextUtils.isEmpty(userId)) {
                    // Drops the last character, so "125" becomes "12". Empty text is left alone,
                    // which avoids calling substring(0, -1).
                    etNo.setText(userId.substring(0, userId.length() - 1));
                }
                break;
            case R.id.btn_ok:
                // Checks run in order: empty input, then own id, then network. The lookup starts
                // and the loading dialog appears only after all three pass, and handleMessage2
                // dismisses the dialog later.
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.showToast(this, getString(R.string.user_no_exist));
                    return;
                }
                if (account != null && TextUtils.equals(userId, account.getUserId())) {
                    ToastUtil.showToast(VipInputActivity.this, getString(R.string.cant_gift_self_tip));
                    return;
                } else if (!NetworkUtils.isConnected(this)) {
                    ToastUtil.showToast(this, getString(R.string.network_exception_retry2));
                    return;
                }
                vipPresenter.getTargetUserInfo(userId);
                showLoadingDialog();
                break;
            default:
        }
    }
}
