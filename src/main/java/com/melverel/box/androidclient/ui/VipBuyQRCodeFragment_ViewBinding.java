/*
 * Connects the QR-code VIP purchase fragment to its layout. The constructor resolves twenty-one
 * views by id from the root view and stores them in the fragment's package-visible fields.
 * unbind() nulls the same fields, and the class registers no click listeners.
 */
package com.melverel.box.androidclient.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.R;

public class VipBuyQRCodeFragment_ViewBinding implements Unbinder {

    /**
     * Holds the fragment whose fields are filled. unbind() sets it to null, and that null is the
     * signal that the bindings were already cleared.
     */
    private VipBuyQRCodeFragment target;

    public VipBuyQRCodeFragment_ViewBinding(VipBuyQRCodeFragment target, View source) {
        this.target = target;

        // Only this view is fetched as a plain View. The rest go through findRequiredViewAsType,
        // which also casts the view. It throws with the quoted field description when the id is
        // missing or the view has another type.
        target.vip_buy_content = Utils.findRequiredView(source, R.id.vip_buy_content, "field 'vip_buy_content'");
        target.img_qrcode = Utils.findRequiredViewAsType(source, R.id.img_qrcode, "field 'img_qrcode'", ImageView.class);
        target.tv_not_for_sale = Utils.findRequiredViewAsType(source, R.id.tv_not_for_sale, "field 'tv_not_for_sale'", TextView.class);
        target.frame_vipbutton = Utils.findRequiredViewAsType(source, R.id.frame_vipbutton, "field 'frame_vipbutton'", LinearLayout.class);
        // These four header ids are also bound by the no-QR fragment's binding, so both layouts
        // must define them with compatible view types.
        target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", RoundedImageView.class);
        target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
        target.mIvVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'mIvVipIcon'", ImageView.class);
        target.mTvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'mTvUserId'", TextView.class);
        target.mQrcodeLayout = Utils.findRequiredViewAsType(source, R.id.qrcode_layout, "field 'mQrcodeLayout'", RelativeLayout.class);
        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
        target.mBtnAgreement = Utils.findRequiredViewAsType(source, R.id.btn_agreement, "field 'mBtnAgreement'", Button.class);
        // The field name and the id differ here: the field is mButtonGift and the id is
        // btn_gift_other. Renaming the id in the layout must be matched in this lookup.
        target.mButtonGift = Utils.findRequiredViewAsType(source, R.id.btn_gift_other, "field 'mButtonGift'", Button.class);
        target.mLayoutPrivilege = Utils.findRequiredViewAsType(source, R.id.layout_privilege, "field 'mLayoutPrivilege'", LinearLayout.class);
        target.mTvPayPrice = Utils.findRequiredViewAsType(source, R.id.tv_pay_price, "field 'mTvPayPrice'", TextView.class);
        target.mTvPayWay = Utils.findRequiredViewAsType(source, R.id.tv_pay_way, "field 'mTvPayWay'", TextView.class);
        // The rl_other_info group, its children and iv_arrow are required like every other view
        // here, so the layout must contain them even when the screen hides them.
        target.rlOtherInfo = Utils.findRequiredViewAsType(source, R.id.rl_other_info, "field 'rlOtherInfo'", RelativeLayout.class);
        target.ivOtherHead = Utils.findRequiredViewAsType(source, R.id.iv_other_head, "field 'ivOtherHead'", RoundedImageView.class);
        target.tvOtherName = Utils.findRequiredViewAsType(source, R.id.tv_other_name, "field 'tvOtherName'", TextView.class);
        target.ivOtherVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_other_vip_icon, "field 'ivOtherVipIcon'", ImageView.class);
        target.tvOtherId = Utils.findRequiredViewAsType(source, R.id.tv_other_id, "field 'tvOtherId'", TextView.class);
        target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    }

    @Override
    public void unbind() {
        VipBuyQRCodeFragment target = this.target;
        // A second unbind() throws here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the fragment's references into the destroyed view hierarchy.
        // This list must stay in step with the assignments in the constructor.
        target.vip_buy_content = null;
        target.img_qrcode = null;
        target.tv_not_for_sale = null;
        target.frame_vipbutton = null;
        target.mIvHead = null;
        target.mTvUserName = null;
        target.mIvVipIcon = null;
        target.mTvUserId = null;
        target.mQrcodeLayout = null;
        target.mTvTip = null;
        target.mBtnAgreement = null;
        target.mButtonGift = null;
        target.mLayoutPrivilege = null;
        target.mTvPayPrice = null;
        target.mTvPayWay = null;
        target.rlOtherInfo = null;
        target.ivOtherHead = null;
        target.tvOtherName = null;
        target.ivOtherVipIcon = null;
        target.tvOtherId = null;
        target.ivArrow = null;
    }
}
