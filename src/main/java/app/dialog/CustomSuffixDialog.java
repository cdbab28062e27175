/*
 * Builds a file-suffix string from an on-screen keyboard of buttons and hands it to a
 * SuffixListener. onCreate sizes the window, then bindViews, populateKeys and bindTextWatcher run
 * in that order, because the later steps use the grids and the input field found by bindViews.
 * Letter and digit keys append lowercase text to the EditText. The text watcher enables the
 * confirm button only while the trimmed text is non-empty. The confirm key reports the suffix
 * through onConfirm; the cancel key, the back key and a dialog cancel each report onCancel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.log.AppLog;

public class CustomSuffixDialog extends Dialog {
    /**
     * Every grid uses 10 columns, so each row fills exactly 10 cells: row 2 has 9 letters plus one
     * command key, and row 3 has 7 letters plus three command keys.
     */
    private static final String[] DIGIT_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    private static final String[] ROW1_KEYS = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"};
    private static final String[] ROW2_KEYS = {"A", "S", "D", "F", "G", "H", "J", "K", "L"};
    private static final String[] ROW3_KEYS = {"Z", "X", "C", "V", "B", "N", "M"};
    private GridLayout numbersGrid;
    private SuffixListener listener;
    private EditText inputView;
    private GridLayout row1Grid;
    private GridLayout row2Grid;
    private GridLayout row3Grid;
    private TextView titleView;

    /**
     * onConfirm receives the trimmed suffix with one leading dot removed; onCancel is reported for
     * every way the dialog closes except confirm.
     */
    public interface SuffixListener {
        void onConfirm(String suffix);

        void onCancel();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features have to be requested before setContentView adds content, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_suffix_input);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the layout's own background show without the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is three quarters of the screen width; for example, a 1920 px wide display
            // gives 1440 px.
            attributes.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.75);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
        bindViews();
        populateKeys();
        bindTextWatcher();
        // The cancel listener only covers cancel(); the key handlers below call dismiss(), which
        // does not trigger it, so onCancel is not reported twice.
        setOnCancelListener(dialogInterface -> onDialogCancel(dialogInterface));
        setOnKeyListener((dialogInterface, keyCode, keyEvent) -> onDialogKey(dialogInterface, keyCode, keyEvent));
    }

    public CustomSuffixDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    private void bindViews() {
        this.titleView = (TextView) findViewById(R.id.tv_dialog_title);
        this.inputView = (EditText) findViewById(R.id.et_suffix_input);
        this.numbersGrid = (GridLayout) findViewById(R.id.grid_keyboard_numbers);
        this.row1Grid = (GridLayout) findViewById(R.id.grid_keyboard_row1);
        this.row2Grid = (GridLayout) findViewById(R.id.grid_keyboard_row2);
        this.row3Grid = (GridLayout) findViewById(R.id.grid_keyboard_row3);
        // The title and hint are set in code, so they replace any text the layout gives these
        // views.
        this.titleView.setText("按后缀名筛选");
        this.inputView.setHint("输入文件后缀名，点击确定筛选");
    }

    private void bindTextWatcher() {
        this.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // This runs on every change, including the setText calls made by the keys; text of
                // only spaces keeps the confirm button disabled.
                setConfirmEnabled(!TextUtils.isEmpty(charSequence.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void populateKeys() {
        // Any existing children are removed first so the grid holds only this set of keys.
        this.numbersGrid.removeAllViews();
        this.numbersGrid.setColumnCount(10);
        for (String key : DIGIT_KEYS) {
            this.numbersGrid.addView(createKeyButton(key, false));
        }
        this.row1Grid.removeAllViews();
        this.row1Grid.setColumnCount(10);
        for (String key : ROW1_KEYS) {
            this.row1Grid.addView(createKeyButton(key, false));
        }
        this.row2Grid.removeAllViews();
        this.row2Grid.setColumnCount(10);
        for (String key : ROW2_KEYS) {
            this.row2Grid.addView(createKeyButton(key, false));
        }
        // This command key is added after the letters, so it sits in the last column of row 2.
        this.row2Grid.addView(createKeyButton("删除", false));
        this.row3Grid.removeAllViews();
        this.row3Grid.setColumnCount(10);
        for (String key : ROW3_KEYS) {
            this.row3Grid.addView(createKeyButton(key, false));
        }
        this.row3Grid.addView(createKeyButton("清空", false));
        this.row3Grid.addView(createKeyButton("取消", false));
        // This is the only key created with isConfirm true; setConfirmEnabled later finds it by
        // its tag.
        this.row3Grid.addView(createKeyButton("完成", true));
        // The first digit key gets focus so the keyboard can be used with directional keys right
        // away.
        if (this.numbersGrid.getChildCount() > 0) {
            this.numbersGrid.getChildAt(0).requestFocus();
        }
    }

    private Button createKeyButton(String key, boolean isConfirm) {
        Button button = new Button(getContext());
        button.setText(key);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18.0f);
        button.setBackgroundResource(R.drawable.bg_file_menuitem);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // A width of 0 together with column weight 1.0 shares the row width equally among the 10
        // columns; the height is 52 dp, for example 104 px at density 2.0, while the 4 px margins
        // are not scaled.
        layoutParams.width = 0;
        layoutParams.height = (int) (getContext().getResources().getDisplayMetrics().density * 52.0f);
        layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
        layoutParams.setMargins(4, 4, 4, 4);
        button.setLayoutParams(layoutParams);
        if (isConfirm) {
            button.setEnabled(false);
            button.setAlpha(0.5f);
            // setConfirmEnabled finds this button by its "confirm" tag and updates it.
            button.setTag("confirm");
        }
        // The lambda captures the key's label, and onKeyPressed picks its action by comparing that
        // label text.
        button.setOnClickListener(view -> onKeyPressed(key, view));
        return button;
    }

    /**
     * Each of the four command labels has its own branch, and any other label is appended as typed
     * text, so a new command key needs its own branch here.
     */
    private void onKeyPressed(String key, View view) {
        if ("删除".equals(key)) {
            String text = this.inputView.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                // This drops the last character; on empty text nothing changes.
                this.inputView.setText(text.substring(0, text.length() - 1));
            }
        } else if ("清空".equals(key)) {
            this.inputView.setText("");
        } else if ("取消".equals(key)) {
            SuffixListener suffixListener = this.listener;
            if (suffixListener != null) {
                suffixListener.onCancel();
            }
            dismiss();
        } else if ("完成".equals(key)) {
            // Only one leading dot is removed: ".mp4" gives "mp4" and "..mp4" gives ".mp4", while
            // "." alone leaves nothing, so the dialog stays open and no callback runs.
            String suffix = this.inputView.getText().toString().trim();
            if (!TextUtils.isEmpty(suffix)) {
                if (suffix.startsWith(".")) {
                    suffix = suffix.substring(1);
                }
                if (!TextUtils.isEmpty(suffix)) {
                    AppLog.info("CustomSuffixInputDialog", "User confirmed suffix: " + suffix);
                    SuffixListener suffixListener = this.listener;
                    if (suffixListener != null) {
                        suffixListener.onConfirm(suffix);
                    }
                    dismiss();
                }
            }
        } else {
            // Letters are added in lowercase, so "M" becomes "m", while digits are unchanged;
            // setText triggers the watcher, which updates the confirm button.
            this.inputView.setText(this.inputView.getText().toString() + key.toLowerCase());
        }
    }

    /**
     * The scan stops at the first tagged button; 0.5 alpha dims the button while it is disabled.
     */
    private void setConfirmEnabled(boolean enabled) {
        for (int i = 0; i < this.row3Grid.getChildCount(); i++) {
            View childAt = this.row3Grid.getChildAt(i);
            if ((childAt instanceof Button) && "confirm".equals(childAt.getTag())) {
                Button button = (Button) childAt;
                button.setEnabled(enabled);
                button.setAlpha(enabled ? 1.0f : 0.5f);
                return;
            }
        }
    }

    /**
     * This only notifies the listener, because cancel() already closes the dialog.
     */
    private void onDialogCancel(DialogInterface dialogInterface) {
        SuffixListener suffixListener = this.listener;
        if (suffixListener != null) {
            suffixListener.onCancel();
        }
    }

    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only the release of the back key is handled; returning true consumes it, while every
        // other event returns false and gets default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        SuffixListener suffixListener = this.listener;
        if (suffixListener != null) {
            suffixListener.onCancel();
        }
        dismiss();
        return true;
    }

    /**
     * The listener may stay null; each call site checks for null before using it.
     */
    public void setListener(SuffixListener suffixListener) {
        this.listener = suffixListener;
    }
}
