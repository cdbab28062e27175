package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

/**
 * Modal busy indicator: a spinner, with a line of text when a message is given.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, boolean cancelable) {
        this(context, R.style.dialog, cancelable);
    }

    public LoadingDialog(Context context, int themeResId, boolean cancelable) {
        super(context, themeResId);
        init(context, cancelable, 0);
    }

    public LoadingDialog(Context context, boolean cancelable, int messageResId) {
        super(context, R.style.dialog);
        init(context, cancelable, messageResId);
    }

    private void init(Context context, boolean cancelable, int messageResId) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        if (messageResId != 0) {
            TextView message = new TextView(context);
            message.setText(messageResId);
            message.setGravity(Gravity.CENTER);
            content.addView(message);
        }
        setContentView(content);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
