/*
 * Connects the update dialog to its layout. It looks each view up by id, stores it in the dialog's
 * package-private fields and routes the two button clicks to the dialog's click handlers. unbind
 * undoes all of this once. After that, the dialog's view fields are null and further use of them
 * or another unbind call fails.
 */
package com.melverel.box.androidclient.update;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class UpdatePromptDialog_ViewBinding implements Unbinder {

    private UpdatePromptDialog target;

    private View btnCancelView;
    private View btnOkView;

    public UpdatePromptDialog_ViewBinding(final UpdatePromptDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has a different type, so
        // a mismatched layout fails at bind time rather than later.
        target.titleSub = Utils.findRequiredViewAsType(source, R.id.title_sub, "field 'titleSub'", TextView.class);
        target.titleCurrent = Utils.findRequiredViewAsType(source, R.id.title_current, "field 'titleCurrent'", TextView.class);
        target.alertMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'alertMessage'", TextView.class);
        target.downloading_tv = Utils.findRequiredViewAsType(source, R.id.downloading_tv, "field 'downloading_tv'", TextView.class);
        target.download_btns = Utils.findRequiredView(source, R.id.download_btns, "field 'download_btns'");
        View view;
        // The view with id positiveButton becomes btnCancel and runs onButtonCancelClick.
        view = Utils.findRequiredView(source, R.id.positiveButton, "field 'btnCancel' and method 'onButtonCancelClick'");
        target.btnCancel = view;
        btnCancelView = view;
        // The debouncing listener drops rapid repeated taps, so one press starts only one handler
        // call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonCancelClick();
            }
        });
        // The view with id negativeButton becomes btnOk and runs onButtonOkClick.
        view = Utils.findRequiredView(source, R.id.negativeButton, "field 'btnOk' and method 'onButtonOkClick'");
        target.btnOk = view;
        btnOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonOkClick();
            }
        });

    }

    @Override
    public void unbind() {
        UpdatePromptDialog target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleSub = null;
        target.titleCurrent = null;
        target.alertMessage = null;
        target.downloading_tv = null;
        target.download_btns = null;
        target.btnCancel = null;
        target.btnOk = null;

        // Removing the listeners drops their references to the dialog.
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnOkView.setOnClickListener(null);
        btnOkView = null;
    }
}
