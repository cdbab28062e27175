package com.melverel.box.view.dialog;

import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.ui.BaseActivity;

/**
 * A screen made only of dialogs: each BaseDialog it adds lies in its window, hidden until
 * displayed; their buttons report to onDialogClick, and the screen closes with its last dialog.
 */
public abstract class BaseDialogActivity extends BaseActivity {

    private final List<BaseDialog> dialogs = new ArrayList<>();
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
    }

    /** Adds the screen's dialogs with addDialog. */
    protected abstract void initDialogs();

    protected void addDialog(BaseDialog dialog) {
        dialogs.add(dialog);
        container.addView(dialog.createView(container));
    }

    /** A button of dialog was pressed. */
    public abstract void onDialogClick(BaseDialog dialog, int buttonId);

    void onDialogClosed() {
        for (BaseDialog dialog : dialogs) {
            if (dialog.isShowing()) {
                return;
            }
        }
        finish();
    }
}
