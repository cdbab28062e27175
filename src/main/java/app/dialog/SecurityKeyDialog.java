/*
 * Collects a six-digit numeric key on keypad buttons and shows each entered digit as an asterisk.
 * Digits build up in the input buffer, and refreshDigits copies its length to the six digit views.
 * When the sixth digit arrives, submitKey hashes the digits with CryptoUtils.md5 and passes the
 * hash to the listener. show() empties the buffer each time the dialog appears. The dialog does
 * not close itself after a submission.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.log.AppLog;
import app.util2.CryptoUtils;

public class SecurityKeyDialog extends Dialog {
    private Button clearButton;
    private Button[] keyButtons;
    private KeyInputListener listener;
    private ImageView backspaceButton;
    private TextView[] digitViews;
    /**
     * This buffer holds the raw digits; appendDigit keeps it at six characters or fewer, and it is
     * the only state the digit views reflect.
     */
    private StringBuilder input = new StringBuilder();

    public SecurityKeyDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_security_key_input);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int maxWidth = (int) (((double) displayMetrics.widthPixels) * 0.6d);
            int maxHeight = (int) (((double) displayMetrics.heightPixels) * 0.8d);
            if (attributes.width > maxWidth) {
                attributes.width = maxWidth;
            }
            if (attributes.height > maxHeight) {
                attributes.height = maxHeight;
            }
            window.setAttributes(attributes);
        }
        bindViews();
        bindClickListeners();
        // A dialog cancel only notifies the listener; no other path in this class reports
        // onCancel.
        setOnCancelListener(dialogInterface -> notifyCancel(dialogInterface));
    }

    @Override
    public void show() {
        super.show();
        // The reset has to come after super.show(), since the first show runs onCreate, which
        // binds digitViews for refreshDigits to use.
        this.input.setLength(0);
        refreshDigits();
        if (this.keyButtons[1] != null) {
            this.keyButtons[1].requestFocus();
        }
    }

    private void bindViews() {
        // The array index matches each key's digit value, so bindClickListeners can pass the index
        // itself as the digit.
        this.digitViews = new TextView[6];
        this.digitViews[0] = findViewById(R.id.tv_digit_1);
        this.digitViews[1] = findViewById(R.id.tv_digit_2);
        this.digitViews[2] = findViewById(R.id.tv_digit_3);
        this.digitViews[3] = findViewById(R.id.tv_digit_4);
        this.digitViews[4] = findViewById(R.id.tv_digit_5);
        this.digitViews[5] = findViewById(R.id.tv_digit_6);
        this.keyButtons = new Button[10];
        this.keyButtons[0] = findViewById(R.id.btn_key_0);
        this.keyButtons[1] = findViewById(R.id.btn_key_1);
        this.keyButtons[2] = findViewById(R.id.btn_key_2);
        this.keyButtons[3] = findViewById(R.id.btn_key_3);
        this.keyButtons[4] = findViewById(R.id.btn_key_4);
        this.keyButtons[5] = findViewById(R.id.btn_key_5);
        this.keyButtons[6] = findViewById(R.id.btn_key_6);
        this.keyButtons[7] = findViewById(R.id.btn_key_7);
        this.keyButtons[8] = findViewById(R.id.btn_key_8);
        this.keyButtons[9] = findViewById(R.id.btn_key_9);
        this.clearButton = findViewById(R.id.btn_key_clear);
        this.backspaceButton = findViewById(R.id.btn_key_backspace);
        // findViewById can return null, so each view lookup is checked here and in
        // bindClickListeners.
        if (this.keyButtons[1] != null) {
            this.keyButtons[1].requestFocus();
        }
    }

    private void bindClickListeners() {
        for (int i = 0; i < this.keyButtons.length; i++) {
            if (this.keyButtons[i] != null) {
                // The lambda needs an effectively final copy of the loop index.
                int finalI = i;
                this.keyButtons[i].setOnClickListener(view -> onDigitClick(finalI, view));
            }
        }
        if (this.clearButton != null) {
            this.clearButton.setOnClickListener(view -> onClearClick(view));
        }
        if (this.backspaceButton != null) {
            this.backspaceButton.setOnClickListener(view -> onBackspaceClick(view));
        }
    }

    private void notifyCancel(DialogInterface dialogInterface) {
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    /**
     * Backspace on an empty buffer does nothing and logs nothing.
     */
    private void deleteLast() {
        if (this.input.length() > 0) {
            this.input.deleteCharAt(this.input.length() - 1);
            refreshDigits();
            AppLog.info("SecurityKeyDialog", "删除一位，当前长度: " + this.input.length());
        }
    }

    private void clearInput() {
        this.input.setLength(0);
        refreshDigits();
        AppLog.info("SecurityKeyDialog", "密钥已清除");
    }

    /**
     * Presses after the sixth digit are ignored. Entering 1,2,3,4,5,6 submits on the sixth press;
     * a seventh press changes nothing until the user clears or backspaces.
     */
    private void appendDigit(String digit) {
        if (this.input.length() < 6) {
            this.input.append(digit);
            refreshDigits();
            if (this.input.length() == 6) {
                AppLog.info("SecurityKeyDialog", "密钥输入完成，长度: 6");
                submitKey();
            }
        }
    }

    /**
     * The logs record only the length and never the digits; if hashing throws, the error is logged
     * and the listener is not called.
     */
    private void submitKey() {
        String currentInput = this.input.toString();
        if (!TextUtils.isEmpty(currentInput) && currentInput.length() == 6) {
            try {
                String md5Result = CryptoUtils.md5(currentInput);
                Log.d("SecurityKeyDialog", "原始密钥长度: " + currentInput.length());
                AppLog.info("SecurityKeyDialog", "密钥MD5加密完成");
                if (this.listener != null) {
                    this.listener.onKeySubmitted(md5Result);
                }
            } catch (Exception e) {
                Log.e("SecurityKeyDialog", "MD5加密失败: " + e.getMessage());
                AppLog.error("SecurityKeyDialog", "MD5加密失败: " + e.getMessage());
            }
            return;
        }
        // This warning is reached only when the length is not 6, which appendDigit never triggers,
        // because it calls this method only at length 6.
        AppLog.warn("SecurityKeyDialog", "密钥长度不正确: " + currentInput.length());
    }

    /**
     * Slots below the buffer length show "*" and the rest are blank; three digits show three
     * asterisks followed by three empty slots.
     */
    private void refreshDigits() {
        String currentInput = this.input.toString();
        for (int i = 0; i < 6; i++) {
            if (i < currentInput.length()) {
                this.digitViews[i].setText("*");
            } else {
                this.digitViews[i].setText("");
            }
        }
    }

    public void setListener(KeyInputListener keyInputListener) {
        this.listener = keyInputListener;
    }

    private void onDigitClick(int digit, View view) {
        appendDigit(String.valueOf(digit));
    }

    private void onClearClick(View view) {
        clearInput();
    }

    private void onBackspaceClick(View view) {
        deleteLast();
    }

    /**
     * onKeySubmitted receives the hash string, never the raw digits.
     */
    public interface KeyInputListener {
        void onKeySubmitted(String keyMd5);

        void onCancel();
    }
}
