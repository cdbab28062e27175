/*
 * Binds VipBuyActivity's viewPager field to the view_pager view under root and fails if that view
 * is absent, while unbind clears the field. Setting target to null marks the binding as released,
 * so a second unbind throws.
 */
package com.melverel.box.androidclient.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.CustomViewPager;

public class VipBuyActivity_ViewBinding implements Unbinder {
    private VipBuyActivity target;

    public VipBuyActivity_ViewBinding(VipBuyActivity target, View root) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(root, R.id.view_pager, "field 'viewPager'", CustomViewPager.class);
    }

    @Override
    public void unbind() {
        VipBuyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
    }
}
