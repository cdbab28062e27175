/*
 * Shows a retry image and an optional message. A click on either, or Enter or D-pad center, marks
 * the dialog as retried and dismisses it, so callers read isRetried after dismissal to tell a
 * retry from a cancel.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.files2.MediaUtil;

import com.melverel.box.androidclient.R;

public class RetryDialog extends Dialog {
    /**
     * 0 means no message. It is read in onCreate, so it must be set before the dialog is first
     * shown.
     */
    private int messageResId = 0;
    private boolean retried = false;

    public RetryDialog(Context context) {
        super(context, R.style.Theme_CommonMessageDialog);
    }

    private void finishWithRetry() {
        retried = true;
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_of_retry_dialog);
        if (messageResId != 0) {
            TextView text = (TextView) findViewById(R.id.message);
            text.setText(messageResId);
            text.setVisibility(View.VISIBLE);
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            MediaUtil.setViewsNotFocusable(text);
            text.setOnClickListener(this::onMessageClick);
        }
        findViewById(R.id.image).setOnClickListener(this::onImageClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter or center anywhere in the dialog counts as a retry. Other keys get default
        // handling, so back cancels and leaves retried false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            finishWithRetry();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onMessageClick(View view) {
        finishWithRetry();
    }

    private void onImageClick(View view) {
        finishWithRetry();
    }

    public boolean isRetried() {
        return retried;
    }

    public RetryDialog setMessageResId(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }
}
