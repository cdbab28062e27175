package com.melverel.box.view.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.files2.MediaUtil;

/**
 * Offers a new version: its notes, "update now" and "later" (which closes it); while the update
 * downloads, a progress bar takes the buttons' place.
 */
public class UpdateDialog extends BaseDialog {

    private final String content;
    private TextView contentView;
    private View buttons;
    private View sure;
    private ProgressBar progress;
    private TextView progressText;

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
        contentView = view.findViewById(R.id.update_dialog_content);
        buttons = view.findViewById(R.id.update_dialog_buttons);
        sure = view.findViewById(R.id.customer_dialog_update_sure);
        progress = view.findViewById(R.id.update_dialog_progress);
        progressText = view.findViewById(R.id.update_dialog_progress_text);
        contentView.setText(content);
        sure.setOnClickListener(this);
        view.findViewById(R.id.customer_dialog_update_cancel).setOnClickListener(this);
    }

    @Override
    protected View getDefaultFocus() {
        return sure;
    }

    public void setUpdateContent(String content) {
        contentView.setText(content);
    }

    public void updateProgress(int current, int total) {
        buttons.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progress.setMax(total);
        progress.setProgress(current);
        progressText.setText(activity.getString(R.string.common_downloading_install_pkg)
                + MediaUtil.formatSizeMb(current) + "MB/" + MediaUtil.formatSizeMb(total) + "MB");
    }

    public void stopProgress() {
        progress.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        buttons.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.customer_dialog_update_cancel) {
            close();
        }
    }
}
