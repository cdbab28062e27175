package com.melverel.box.view.dialog;

import android.view.View;

import com.melverel.box.androidclient.R;

/**
 * Announces a version that must be installed: its notes and only "update now"; while the update
 * downloads, a progress bar takes the button's place.
 */
public class MustUpdateDialog extends BaseDialog {

    private View sure;

    public MustUpdateDialog(BaseDialogActivity activity, int dialogId) {
        super(activity, dialogId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_of_mustupdate_dialog;
    }

    @Override
    protected void onViewCreated(View view) {
        sure = view.findViewById(R.id.customer_dialog_mustupdate_sure);
        sure.setOnClickListener(this);
    }

    @Override
    protected View getDefaultFocus() {
        return sure;
    }

    @Override
    protected View getButtons() {
        return sure;
    }
}
