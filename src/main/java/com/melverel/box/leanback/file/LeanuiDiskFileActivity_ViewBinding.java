/*
 * Fills LeanuiDiskFileActivity's clock text and path indicator fields from the source view by id
 * and type, and clears them again in unbind, which may run only once; no click handlers are
 * attached here.
 */
package com.melverel.box.leanback.file;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.DirPathIndicator;

public class LeanuiDiskFileActivity_ViewBinding implements Unbinder {
    private LeanuiDiskFileActivity target;

    public LeanuiDiskFileActivity_ViewBinding(LeanuiDiskFileActivity target, View source) {
        this.target = target;

        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.dirIndicator = Utils.findRequiredViewAsType(source, R.id.dir_indicator, "field 'dirIndicator'", DirPathIndicator.class);
    }

    @Override
    public void unbind() {
        LeanuiDiskFileActivity target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTime = null;
        target.dirIndicator = null;
    }
}
