/*
 * Fills each of the fragment's eight @BindView fields from its inflated layout and sets them back
 * to null in unbind, the Unbinder that Butter Knife uses to release a fragment's views.
 */
package com.melverel.box.androidclient.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.R;

public class VipBuyLeChannelFragment_ViewBinding implements Unbinder {

    /**
     * Non-null only between construction and unbind; unbind uses null here to detect a second
     * call.
     */
    private VipBuyLeChannelFragment target;


    public VipBuyLeChannelFragment_ViewBinding(VipBuyLeChannelFragment target, View source) {
        this.target = target;
        // A missing id fails with the quoted field name, and the AsType variants also check the
        // view's class.
        target.vip_buy_content = Utils.findRequiredView(source, R.id.vip_buy_content, "field 'vip_buy_content'");
        target.frameVipButton = Utils.findRequiredViewAsType(source, R.id.frame_vipbutton, "field 'frameVipButton'", LinearLayout.class);
        target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", RoundedImageView.class);
        target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
        target.mIvVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'mIvVipIcon'", ImageView.class);
        target.mTvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'mTvUserId'", TextView.class);
        target.mBtnAgreement = Utils.findRequiredViewAsType(source, R.id.btn_agreement, "field 'mBtnAgreement'", Button.class);
        target.mLayoutPrivilege = Utils.findRequiredViewAsType(source, R.id.layout_privilege, "field 'mLayoutPrivilege'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VipBuyLeChannelFragment target = this.target;
        // A second unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields leaves the fragment holding no references to the old view tree.
        target.vip_buy_content = null;
        target.frameVipButton = null;
        target.mIvHead = null;
        target.mTvUserName = null;
        target.mIvVipIcon = null;
        target.mTvUserId = null;
        target.mBtnAgreement = null;
        target.mLayoutPrivilege = null;
    }
}
