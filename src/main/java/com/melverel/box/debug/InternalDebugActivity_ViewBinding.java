/*
 * Wires the list view with id listview_options from the source view into the activity's listView
 * field, and clears that field again on unbind, under ButterKnife's Unbinder contract.
 */
package com.melverel.box.debug;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class InternalDebugActivity_ViewBinding implements Unbinder {
    private InternalDebugActivity target;

    public InternalDebugActivity_ViewBinding(InternalDebugActivity target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.listview_options, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        InternalDebugActivity target = this.target;
        // A second unbind finds target already nulled and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
    }
}
