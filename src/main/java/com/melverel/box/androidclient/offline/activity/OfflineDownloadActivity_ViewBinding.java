/*
 * Butter Knife binding for OfflineDownloadActivity. The constructor finds required views in
 * source, assigns them to the activity's fields and wires a debounced click to onCleanClick.
 * unbind clears the fields and the listener.
 */
package com.melverel.box.androidclient.offline.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class OfflineDownloadActivity_ViewBinding implements Unbinder {
    private OfflineDownloadActivity target;

    private View cleanBtnView;

    public OfflineDownloadActivity_ViewBinding(OfflineDownloadActivity target, View source) {
        this.target = target;

        target.pathTv = Utils.findRequiredViewAsType(source, R.id.path, "field 'pathTv'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.clean_btn, "field 'cleanBtn' and method 'onCleanClick'");
        target.cleanBtn = view;
        cleanBtnView = view;
        // DebouncingOnClickListener drops further clicks that arrive before the first one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCleanClick();
            }
        });
    }

    @Override
    public void unbind() {
        OfflineDownloadActivity target = this.target;
        // A second unbind finds the target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pathTv = null;
        target.cleanBtn = null;

        cleanBtnView.setOnClickListener(null);
        cleanBtnView = null;
    }
}
