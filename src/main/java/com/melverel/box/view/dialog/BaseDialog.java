package com.melverel.box.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.files2.MediaUtil;

/**
 * A dialog of a BaseDialogActivity, made from a layout when the screen adds it: a release's notes
 * and its buttons, whose place a progress bar takes while the update downloads. Its buttons (the
 * views that listen to it) report their id to the screen's onDialogClick.
 */
public abstract class BaseDialog implements View.OnClickListener {

    protected final BaseDialogActivity activity;
    private final int dialogId;
    protected View view;
    private TextView contentView;
    private ProgressBar progress;
    private TextView progressText;

    public BaseDialog(BaseDialogActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    protected abstract int getLayoutId();

    /** Finds the dialog's buttons and lets them listen. */
    protected abstract void onViewCreated(View view);

    /** The view that takes the focus when the dialog is displayed. */
    protected abstract View getDefaultFocus();

    /** The button or buttons that the progress bar replaces. */
    protected abstract View getButtons();

    View createView(ViewGroup parent) {
        view = LayoutInflater.from(activity).inflate(getLayoutId(), parent, false);
        view.setId(dialogId);
        view.setVisibility(View.GONE);
        contentView = view.findViewById(R.id.update_dialog_content);
        progress = view.findViewById(R.id.update_dialog_progress);
        progressText = view.findViewById(R.id.update_dialog_progress_text);
        onViewCreated(view);
        return view;
    }

    public void setUpdateContent(String content) {
        contentView.setText(content);
    }

    public void updateProgress(int current, int total) {
        getButtons().setVisibility(View.GONE);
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
        getButtons().setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void display() {
        view.setVisibility(View.VISIBLE);
        getDefaultFocus().requestFocus();
    }

    public void close() {
        if (isShowing()) {
            view.setVisibility(View.GONE);
            activity.onDialogClosed();
        }
    }

    @Override
    public void onClick(View v) {
        activity.onDialogClick(this, v.getId());
    }
}
