package com.melverel.box.view.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.files2.MediaUtil;

/**
 * Announces a version that must be installed: its notes and only "update now"; while the update
 * downloads, a progress bar takes the button's place.
 */
public class MustUpdateDialog extends BaseDialog {

    private TextView contentView;
    private View sure;
    private ProgressBar progress;
    private TextView progressText;

    public MustUpdateDialog(BaseDialogActivity activity, int dialogId) {
        super(activity, dialogId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_of_mustupdate_dialog;
    }

    @Override
    protected void onViewCreated(View view) {
        contentView = view.findViewById(R.id.update_dialog_content);
        sure = view.findViewById(R.id.customer_dialog_mustupdate_sure);
        progress = view.findViewById(R.id.update_dialog_progress);
        progressText = view.findViewById(R.id.update_dialog_progress_text);
        sure.setOnClickListener(this);
    }

    @Override
    protected View getDefaultFocus() {
        return sure;
    }

    public void setUpdateContent(String content) {
        contentView.setText(content);
    }

    public void updateProgress(int current, int total) {
        sure.setVisibility(View.GONE);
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
        sure.setVisibility(View.VISIBLE);
    }
}
