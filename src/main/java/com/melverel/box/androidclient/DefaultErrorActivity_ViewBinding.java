/*
 * Assigns the activity's three bound views from the given source view.
 * Utils.findRequiredViewAsType fails when an id is missing or has the wrong type. unbind() nulls
 * those fields and the target, so a second unbind throws IllegalStateException.
 */
package com.melverel.box.androidclient;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class DefaultErrorActivity_ViewBinding implements Unbinder
{
    private DefaultErrorActivity target;

    public DefaultErrorActivity_ViewBinding(DefaultErrorActivity target, View source)
    {
        this.target = target;
        target.restartButton = Utils.findRequiredViewAsType(source, R.id.btn_restart_app, "field 'restartButton'",
                Button.class);
        target.clearDataButton = Utils.findRequiredViewAsType(source, R.id.btn_clear_data, "field 'clearDataButton'",
                Button.class);
        target.crashHelp = Utils.findRequiredViewAsType(source, R.id.iv_crash_error_help, "field 'crashHelp'",
                ImageView.class);
    }

    @Override
    public void unbind()
    {
        DefaultErrorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.restartButton = null;
        target.clearDataButton = null;
        target.crashHelp = null;
    }
}
