/*
 * Fills the seven ReadAgreementDialog view fields from an inflated layout and clears them again.
 * ButterKnife.bind creates it with the dialog as target and the inflated view as source. Every
 * lookup is required, so a missing id or a wrong view type fails at bind time instead of leaving a
 * null field.
 */
package com.melverel.box.view.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class ReadAgreementDialog_ViewBinding implements Unbinder {
    private ReadAgreementDialog target;

    public ReadAgreementDialog_ViewBinding(ReadAgreementDialog target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.llUserProtocolTips = Utils.findRequiredViewAsType(source, R.id.ll_user_protocol_tips, "field 'llUserProtocolTips'", LinearLayout.class);
        target.tvServiceProtocol = Utils.findRequiredViewAsType(source, R.id.tv_service_protocol, "field 'tvServiceProtocol'", TextView.class);
        target.tvPrivacyProtocol = Utils.findRequiredViewAsType(source, R.id.tv_privacy_protocol, "field 'tvPrivacyProtocol'", TextView.class);
        target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
        target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    }

    @Override
    public void unbind() {
        ReadAgreementDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvContent = null;
        target.llUserProtocolTips = null;
        target.tvServiceProtocol = null;
        target.tvPrivacyProtocol = null;
        target.btnCancel = null;
        target.btnConfirm = null;
    }
}
