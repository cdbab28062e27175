package com.melverel.box.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog of a BaseDialogActivity, made from a layout when the screen adds it. Its buttons
 * (the views that listen to it) report their id to the screen's onDialogClick.
 */
public abstract class BaseDialog implements View.OnClickListener {

    protected final BaseDialogActivity activity;
    private final int dialogId;
    protected View view;

    public BaseDialog(BaseDialogActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    protected abstract int getLayoutId();

    /** Finds the dialog's views and lets its buttons listen. */
    protected abstract void onViewCreated(View view);

    /** The view that takes the focus when the dialog is displayed. */
    protected abstract View getDefaultFocus();

    View createView(ViewGroup parent) {
        view = LayoutInflater.from(activity).inflate(getLayoutId(), parent, false);
        view.setId(dialogId);
        view.setVisibility(View.GONE);
        onViewCreated(view);
        return view;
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
