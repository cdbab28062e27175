/*
 * Butterknife binder for CustomNavigationActivity. The constructor looks up each bound view by id
 * in the given root and stores it in the activity's field, and unbind nulls those same fields.
 * unbind works only once: a second call finds target null and throws.
 */
package com.melverel.box.leanback.index;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class CustomNavigationActivity_ViewBinding implements Unbinder {
    private CustomNavigationActivity target;

    public CustomNavigationActivity_ViewBinding(CustomNavigationActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType also casts the view to the field's type, and the string names the
        // field for its error message.
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
        target.rvModuleMenuList = Utils.findRequiredViewAsType(source, R.id.rv_module_menu_list, "field 'rvModuleMenuList'", RecyclerView.class);
        target.tvButtonPreviewEffect = Utils.findRequiredViewAsType(source, R.id.tv_button_preview_effect, "field 'tvButtonPreviewEffect'", TextView.class);
        target.tvButtonSaveSettings = Utils.findRequiredViewAsType(source, R.id.tv_button_save_settings, "field 'tvButtonSaveSettings'", TextView.class);
        target.tvButtonReset = Utils.findRequiredViewAsType(source, R.id.tv_button_reset, "field 'tvButtonReset'", TextView.class);
    }

    @Override
    public void unbind() {
        CustomNavigationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, which is what makes a repeat unbind throw instead
        // of running again.
        this.target = null;
        target.tvCurrentTime = null;
        target.rvModuleMenuList = null;
        target.tvButtonPreviewEffect = null;
        target.tvButtonSaveSettings = null;
        target.tvButtonReset = null;
    }
}
