/*
 * Connects a PersonalOperaterItemViewBinder.ViewHolder to its layout. The constructor finds
 * iv_icon and tv_title in the source view and assigns them to the holder with type checks. unbind
 * nulls both fields and drops the target, and a second unbind throws IllegalStateException because
 * the target is already null.
 */
package com.melverel.box.leanback.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class PersonalOperaterItemViewBinder$ViewHolder_ViewBinding implements Unbinder {
    private PersonalOperaterItemViewBinder.ViewHolder target;

    public PersonalOperaterItemViewBinder$ViewHolder_ViewBinding(PersonalOperaterItemViewBinder.ViewHolder target, View source) {
        this.target = target;

        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        PersonalOperaterItemViewBinder.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivIcon = null;
        target.tvTitle = null;
    }
}
