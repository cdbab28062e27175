/*
 * Butterknife binder for HomeIndexActivity. The constructor finds each of the six bound views by
 * id in the given root, casts it to its field's type and assigns it; unbind nulls the same six
 * fields. Only the first unbind call works: after it target is null, and another call throws
 * IllegalStateException.
 */
package com.melverel.box.leanback.index;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.TvTabLayout;

public class HomeIndexActivity_ViewBinding implements Unbinder {
    private HomeIndexActivity target;

    public HomeIndexActivity_ViewBinding(HomeIndexActivity target, View source) {
        this.target = target;
        // Each string names the field, so a view missing from the layout is reported against that
        // field.
        target.tlModuleMenuList = Utils.findRequiredViewAsType(source, R.id.tl_module_menu_list, "field 'tlModuleMenuList'", TvTabLayout.class);
        target.llVipUpgrade = Utils.findRequiredViewAsType(source, R.id.ll_vip_upgrade, "field 'llVipUpgrade'", LinearLayout.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
        target.clSetting = Utils.findRequiredViewAsType(source, R.id.cl_setting, "field 'clSetting'", ConstraintLayout.class);
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", RoundedImageView.class);
        target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        HomeIndexActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, which is what makes a second unbind fail instead of
        // running again.
        this.target = null;
        target.tlModuleMenuList = null;
        target.llVipUpgrade = null;
        target.tvCurrentTime = null;
        target.clSetting = null;
        target.ivHead = null;
        target.fragmentContainer = null;
    }
}
