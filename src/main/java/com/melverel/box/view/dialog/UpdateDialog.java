/*
 * Shows an optional update: onViewCreated, called by BaseDialog.createView, fills in the notes and
 * makes both buttons report their clicks. Pressing "later" also closes the dialog, which finishes
 * the screen once no other dialog is showing.
 */
package com.melverel.box.view.dialog;

import android.view.View;

import com.melverel.box.androidclient.R;

/**
 * Offers a new version: its notes, "update now" and "later" (which closes it); while the update
 * downloads, a progress bar takes the buttons' place.
 */
public class UpdateDialog extends BaseDialog {

    private final String content;
    private View buttons;
    private View sure;

    public UpdateDialog(BaseDialogActivity activity, int dialogId, String content) {
        super(activity, dialogId);
        this.content = content;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_of_update_dialog;
    }

    @Override
    protected void onViewCreated(View view) {
        buttons = view.findViewById(R.id.update_dialog_buttons);
        sure = view.findViewById(R.id.customer_dialog_update_sure);
        // contentView is found in createView before this call, so the notes cannot be set in the
        // constructor.
        setUpdateContent(content);
        sure.setOnClickListener(this);
        view.findViewById(R.id.customer_dialog_update_cancel).setOnClickListener(this);
    }

    @Override
    protected View getDefaultFocus() {
        return sure;
    }

    @Override
    protected View getButtons() {
        return buttons;
    }

    @Override
    public void onClick(View v) {
        // The screen is told about the cancel click before close() hides the dialog.
        super.onClick(v);
        if (v.getId() == R.id.customer_dialog_update_cancel) {
            close();
        }
    }
}
