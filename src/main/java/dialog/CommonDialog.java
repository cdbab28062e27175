/*
 * A general message dialog with a title, a message and up to two buttons. The Builder collects
 * texts, listeners, default focus, cancelability and tip mode; buildDialog then inflates the
 * layout, stores the found views in the dialog's package fields and configures the buttons. The
 * dialog's setTitle and setMessage change those views after the build.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.files2.MediaUtil;
import app.util2.ResourceUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.view.AutoSplitTextView;

public class CommonDialog extends Dialog {

    /**
     * The view fields stay null until Builder.buildDialog fills them, so a dialog built with the
     * constructor alone has none.
     */
    final Context context;
    View contentView;
    TextView titleView;
    TextView messageView;
    TextView positiveButton;
    TextView negativeButton;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Does nothing when the layout has no title view or the dialog was not built by the Builder.
     */
    @Override
    public void setTitle(int titleId) {
        if(titleView != null) {
            titleView.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Dereferences messageView directly, so it needs a dialog built by the Builder whose layout
     * has a message view.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * -1 means the positive button takes focus; only BUTTON_NEGATIVE changes that.
         */
        private int focusIndex = -1;
        private boolean cancelable = true;
        private boolean autoSplitEnabled = true;//true split the text message, false otherwise
        /**
         * Tip mode picks the tip layout and skips setting the title.
         */
        private boolean tipMode = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTipMode(boolean tipMode) {
            this.tipMode = tipMode;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(int titleId) {
            title = (String) context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Layout 0 means the default layout, chosen by tipMode.
         */
        public CommonDialog show() {
            return show(0);
        }

        public CommonDialog show(int layoutId) {
            CommonDialog d = buildDialog(layoutId);
            d.show();
            return d;
        }

        public CommonDialog create() {
            return buildDialog(0);
        }

        /**
         * The listener runs before the dismiss, so it sees the dialog still showing; the dialog is
         * dismissed whether or not a listener was set.
         */
        private void onPositiveClick(CommonDialog d, android.view.View v) {
            if (positiveListener != null) {
                positiveListener.onClick(d, DialogInterface.BUTTON_POSITIVE);
            }
            d.dismiss();
        }

        private void onNegativeClick(CommonDialog d, android.view.View v) {
            if (negativeListener != null) {
                negativeListener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
            }
            d.dismiss();
        }

        public CommonDialog buildDialog(int layoutId) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.Theme_CommonMessageDialog);
            // 0 means no custom layout, so tip mode decides between the two default layouts.
            if (layoutId == 0) {
                layoutId = tipMode ? R.layout.dialog_common_tip : R.layout.dialog_common;
            }
            View layout = inflater.inflate(layoutId, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            dialog.contentView = layout;
            // The title view may be missing from a layout, but both buttons are dereferenced
            // unconditionally, so a custom layout needs both button ids.
            dialog.titleView = (TextView) layout.findViewById(R.id.title);
            dialog.messageView = (TextView) layout.findViewById(R.id.message);
            dialog.positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            dialog.negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
            MediaUtil.setViewsNotFocusable(dialog.negativeButton, dialog.positiveButton);
            if (!tipMode && dialog.titleView != null) {
                dialog.titleView.setText(title);
            }

            // The positive button appears only when it has text, and it takes focus unless
            // negative focus was requested. When it is hidden, the negative button gets the
            // single-button background.
            if (this.positiveText != null) {
                dialog.positiveButton.setText(this.positiveText);
                dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onPositiveClick(dialog, v);
                    }
                });
                if (this.focusIndex != DialogInterface.BUTTON_NEGATIVE) {
                    dialog.positiveButton.requestFocus();
                }
            } else {
                dialog.positiveButton.setVisibility(View.GONE);
                dialog.negativeButton.setBackgroundResource(R.drawable.common_dialog_btn_one);
            }
            if (this.negativeText != null) {
                dialog.negativeButton.setText(this.negativeText);
                dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onNegativeClick(dialog, v);
                    }
                });
                if (this.focusIndex == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.negativeButton.requestFocus();
                }
            } else {
                dialog.negativeButton.setVisibility(View.GONE);
                dialog.positiveButton.setBackgroundResource(R.drawable.common_dialog_btn_one);
            }
            // When neither button has text, the negative button turns into a Close button that
            // only dismisses, so the dialog always keeps one button.
            if (dialog.positiveButton.getVisibility() != View.VISIBLE
                    && dialog.negativeButton.getVisibility() != View.VISIBLE) {
                dialog.negativeButton.setText(ResourceUtil.getString(R.string.common_close));
                dialog.negativeButton.setBackgroundResource(R.drawable.common_dialog_btn_one);
                dialog.negativeButton.setVisibility(View.VISIBLE);
                dialog.negativeButton.setOnClickListener(v -> onNegativeClick(dialog, v));
                dialog.negativeButton.requestFocus();
            }
            // The split flag applies only when the message view is an AutoSplitTextView.
            if (dialog.messageView instanceof AutoSplitTextView) {
                ((AutoSplitTextView) dialog.messageView).setAutoSplitEnabled(this.autoSplitEnabled);
            }
            // With no message set, the layout's own message text stays.
            if (this.message != null) {
                dialog.messageView.setText(this.message);
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Any value other than BUTTON_NEGATIVE resets the choice to the positive default.
         */
        public CommonDialog.Builder setDefaultFocus(int which) {
            focusIndex = which == DialogInterface.BUTTON_NEGATIVE ? DialogInterface.BUTTON_NEGATIVE
                    : -1;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            negativeText = (String) context.getText(negativeButtonText);
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }
    }
}
