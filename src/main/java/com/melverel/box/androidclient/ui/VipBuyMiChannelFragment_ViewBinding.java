/*
 * Binds the views of a VIP purchase layout into fields of VipBuyMiChannelFragment and releases
 * them again. The constructor looks up each view by resource id in the given root and stores it on
 * the target. unbind nulls the same fields so the fragment no longer holds the view tree.
 * Construction must come first, and unbind may run only once per instance.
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

public class VipBuyMiChannelFragment_ViewBinding implements Unbinder {
  private VipBuyMiChannelFragment target;

  /**
   * source is the inflated root. Every lookup is required, so a layout lacking any of these ids
   * makes ButterKnife throw here, with the quoted field name in the message, instead of leaving a
   * null field.
   */
  public VipBuyMiChannelFragment_ViewBinding(VipBuyMiChannelFragment target, View source) {
    this.target = target;

    // vip_buy_content is taken as a plain View with no type check, unlike the twelve typed lookups
    // below.
    target.vip_buy_content = Utils.findRequiredView(source, R.id.vip_buy_content, "field 'vip_buy_content'");
    target.frameVipButton = Utils.findRequiredViewAsType(source, R.id.frame_vipbutton, "field 'frameVipButton'", LinearLayout.class);
    target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", RoundedImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mIvVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'mIvVipIcon'", ImageView.class);
    target.mTvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'mTvUserId'", TextView.class);
    target.mBtnAgreement = Utils.findRequiredViewAsType(source, R.id.btn_agreement, "field 'mBtnAgreement'", Button.class);
    target.mLayoutPrivilege = Utils.findRequiredViewAsType(source, R.id.layout_privilege, "field 'mLayoutPrivilege'", LinearLayout.class);
    target.img_qrcode = Utils.findRequiredViewAsType(source, R.id.img_qrcode, "field 'img_qrcode'", ImageView.class);
    target.tv_not_for_sale = Utils.findRequiredViewAsType(source, R.id.tv_not_for_sale, "field 'tv_not_for_sale'", TextView.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
    target.mTvPayPrice = Utils.findRequiredViewAsType(source, R.id.tv_pay_price, "field 'mTvPayPrice'", TextView.class);
    target.mTvPayWay = Utils.findRequiredViewAsType(source, R.id.tv_pay_way, "field 'mTvPayWay'", TextView.class);
  }

  @Override
  public void unbind() {
    VipBuyMiChannelFragment target = this.target;
    // Clearing target right after the check makes a second unbind throw instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the thirteen fields assigned in the constructor, so a field added there must
    // also be cleared here.
    target.vip_buy_content = null;
    target.frameVipButton = null;
    target.mIvHead = null;
    target.mTvUserName = null;
    target.mIvVipIcon = null;
    target.mTvUserId = null;
    target.mBtnAgreement = null;
    target.mLayoutPrivilege = null;
    target.img_qrcode = null;
    target.tv_not_for_sale = null;
    target.mTvTip = null;
    target.mTvPayPrice = null;
    target.mTvPayWay = null;
  }
}
