/*
 * Fills PersonalFragment's @BindView fields from a layout root and clears them again. The
 * constructor looks up all nine ids with findRequiredViewAsType, which throws if a view is missing
 * or has the wrong type, so a layout change must keep these ids and classes. unbind nulls the same
 * nine fields and the target.
 */
package com.melverel.box.leanback.fragment.setting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.KeyRecyclerView;

public class PersonalFragment_ViewBinding implements Unbinder {
    private PersonalFragment target;

    public PersonalFragment_ViewBinding(PersonalFragment target, View source) {
        this.target = target;

        // Each string names the field in the error raised when its view cannot be bound.
        target.ivPersonalUserIcon = Utils.findRequiredViewAsType(source, R.id.iv_personal_user_icon, "field 'ivPersonalUserIcon'", RoundedImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.imageVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'imageVipIcon'", ImageView.class);
        target.tvUserNo = Utils.findRequiredViewAsType(source, R.id.tv_user_no, "field 'tvUserNo'", TextView.class);
        target.tvSpaceInfo = Utils.findRequiredViewAsType(source, R.id.tv_space_info, "field 'tvSpaceInfo'", TextView.class);
        target.btnVipUpgrade = Utils.findRequiredViewAsType(source, R.id.btn_vip_upgrade, "field 'btnVipUpgrade'", Button.class);
        target.tvVipLevel = Utils.findRequiredViewAsType(source, R.id.tv_vip_level, "field 'tvVipLevel'", TextView.class);
        target.tvExpired = Utils.findRequiredViewAsType(source, R.id.tv_expired, "field 'tvExpired'", TextView.class);
        target.operateList = Utils.findRequiredViewAsType(source, R.id.operate_list, "field 'operateList'", KeyRecyclerView.class);
    }

    @Override
    public void unbind() {
        PersonalFragment t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind throw instead of silently nulling the fields
        // again.
        this.target = null;

        t.ivPersonalUserIcon = null;
        t.tvUserName = null;
        t.imageVipIcon = null;
        t.tvUserNo = null;
        t.tvSpaceInfo = null;
        t.btnVipUpgrade = null;
        t.tvVipLevel = null;
        t.tvExpired = null;
        t.operateList = null;
    }
}
