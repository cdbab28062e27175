/*
 * Shows a modal agreement prompt driven by key navigation. It has a title, either a body text or a
 * pair of protocol links, a cancel button, and a confirm button that can be locked behind a
 * countdown. onCreate picks the layout, binds the views through ButterKnife, starts the countdown
 * and wires the click, focus and dismiss listeners. dispatchKeyEvent turns the OK key into a click
 * on whichever control is selected. show() sets the window to 80% of the screen width and, after
 * layout, caps its height. Both buttons only report to ReadAgreementCallback, so closing the
 * dialog is left to the code that receives the callback.
 */
package com.melverel.box.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import focus.FocusAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.ui.UserServicePrivacyProtocolActivity;
import com.melverel.box.leanback.RemoteKeyMapper;

import app.files2.MediaUtil;

public class ReadAgreementDialog extends Dialog {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.ll_user_protocol_tips)
    LinearLayout llUserProtocolTips;
    @BindView(R.id.tv_privacy_protocol)
    TextView tvPrivacyProtocol;
    @BindView(R.id.tv_service_protocol)
    TextView tvServiceProtocol;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    private String title;
    private CharSequence content;
    /**
     * Chooses the protocol-links layout; it stays false when the first constructor is used.
     */
    private boolean protocolTips;
    private String cancelText;
    private String confirmText;
    /**
     * Seconds the confirm button stays locked; zero or less leaves it enabled from the start.
     */
    private int countdownSeconds;
    private ReadAgreementCallback callback;

    /**
     * Non-null only while a countdown runs; cancelCountDown cancels it and clears it.
     */
    private CountDownTimer countDownTimer;
    /**
     * False while the countdown runs; it gates both onConfirmClick and the OK-key path in
     * dispatchKeyEvent.
     */
    private boolean confirmEnabled = true;

    /**
     * Shared by every focus listener: zoomIn scales the emphasized control to 105% over 150 ms,
     * and zoomOut is applied to the controls that lose emphasis.
     */
    FocusAnimator focusAnimator = new FocusAnimator()
            .setScaleX(1.05f)
            .setScaleY(1.05f)
            .setMode(2)
            .setDuration(150);

    public interface ReadAgreementCallback {
        void onConfirm(Dialog dialog);  // 确定回调

        void onCancel(Dialog dialog);  // 取消回调
    }


    /**
     * Plain-text variant: protocolTips keeps its default false, so onCreate always uses the
     * read-agreement layout and shows content in tvContent.
     */
    public ReadAgreementDialog(Context context, String title, CharSequence content, String cancelText, String confirmText, int countdownSeconds, ReadAgreementCallback callback) {
        super(context, R.style.Theme_CommonMessageDialog);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.countdownSeconds = countdownSeconds;
        this.callback = callback;
    }


    /**
     * With protocolTips true, content is stored but never displayed, because onCreate hides
     * tvContent and shows the protocol links instead.
     */
    public ReadAgreementDialog(Context context, String title, String content, String cancelText, String confirmText, int countdownSeconds, boolean protocolTips, ReadAgreementCallback callback) {
        super(context, R.style.Theme_CommonMessageDialog);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.countdownSeconds = countdownSeconds;
        this.protocolTips = protocolTips;
        this.callback = callback;
    }

    /**
     * Dismiss listener: stops the timer so onTick and onFinish no longer touch the buttons after
     * the dialog closes; it does nothing when no countdown was started.
     */
    private void cancelCountDown(DialogInterface dialog) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Focus on cancel enlarges it and shrinks confirm, so only one button looks emphasized at a
     * time.
     */
    private void onCancelFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            focusAnimator.zoomIn(btnCancel).start();
            focusAnimator.zoomOut(btnConfirm).start();
        }
    }

    private void onConfirmFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            focusAnimator.zoomIn(btnConfirm).start();
            focusAnimator.zoomOut(btnCancel).start();
        }
    }

    /**
     * The protocol links get no zoom of their own; both buttons shrink so neither looks focused.
     */
    private void onPrivacyFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            focusAnimator.zoomOut(btnCancel).start();
            focusAnimator.zoomOut(btnConfirm).start();
        }
    }

    /**
     * Same handling as the privacy link, for the service link.
     */
    private void onServiceFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            focusAnimator.zoomOut(btnCancel).start();
            focusAnimator.zoomOut(btnConfirm).start();
        }
    }

    /**
     * Posted from show(), so view.getHeight() reflects the laid-out content. It caps the window at
     * 80% of the screen height: a 1080 px screen gives 864, so a 1000 px dialog is cut to 864
     * while a 700 px one keeps WRAP_CONTENT.
     */
    private void limitDialogHeight(View view) {
        int maxHeight = (int) (MediaUtil.getScreenHeight(getContext()) * 0.8);
        int currentHeight = view.getHeight();
        if (currentHeight > maxHeight) {
            // 获取 LayoutParams
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // 强制更新 Dialog 高度
            params.height = maxHeight;
            // 应用新的布局参数
            getWindow().setAttributes(params);
        }
    }

    /**
     * Only OK key-down is handled; key-up and all other keys go to super. The checks use
     * isSelected rather than focus, in the order confirm, cancel, service link, privacy link. A
     * selected but locked confirm falls through to the other checks and, if none match, to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        RemoteKeyMapper.KeyAction action = RemoteKeyMapper.fromKeyCode(event.getKeyCode());
        switch (action) {
            case OK:
                if (down) {
                    if (btnConfirm.isSelected() && confirmEnabled) {
                        btnConfirm.performClick();
                        return true;
                    }

                    if (btnCancel.isSelected()) {
                        btnCancel.performClick();
                        return true;
                    } else if (tvServiceProtocol.isSelected()) {
                        tvServiceProtocol.performClick();
                        return true;
                    } else if (tvPrivacyProtocol.isSelected()) {
                        tvPrivacyProtocol.performClick();
                        return true;
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view;
        // Both layouts must contain all seven bound ids, since the binding looks up each one as
        // required.
        if (protocolTips) {
            view = View.inflate(getContext(), R.layout.dialog_protocol_tips_agreement_layout, null);
        } else {
            view = View.inflate(getContext(), R.layout.dialog_read_agreement_layout, null);
        }
        ButterKnife.bind(this, view);

        tvTitle.setText(title);
        if (protocolTips) {
            llUserProtocolTips.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
        } else {
            llUserProtocolTips.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);

        }
        btnCancel.setText(cancelText);

        // With a countdown, confirm starts disabled with the unable background and a seconds
        // suffix; otherwise it is enabled at once with the normal background.
        if (countdownSeconds > 0) {
            confirmEnabled = false;
            btnConfirm.setText(String.format("%s(%d)", confirmText, countdownSeconds));
            btnConfirm.setBackgroundResource(R.drawable.selector_agreement_dialog_right_button_unable_bg);
            // The timer runs countdownSeconds + 1 seconds with one-second ticks, and each tick
            // shows the whole seconds left. For example, countdownSeconds 3 gives a 4000 ms timer,
            // and a tick at 2500 ms left shows confirmText followed by (2).
            countDownTimer = new CountDownTimer((countdownSeconds + 1) * 1000L, 1000L) {
                @Override
                public void onFinish() {
                    btnConfirm.setText(confirmText);
                    btnConfirm.setBackgroundResource(R.drawable.selector_agreement_dialog_right_button_bg);
                    confirmEnabled = true;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    btnConfirm.setText(String.format("%s(%d)", confirmText, millisUntilFinished / 1000L));
                }
            };
            countDownTimer.start();
        } else {
            btnConfirm.setText(confirmText);
            btnConfirm.setBackgroundResource(R.drawable.selector_agreement_dialog_right_button_bg);
        }
        // Clicks only reach the callback and never dismiss the dialog, so the receiver decides
        // when to close it.
        btnCancel.setOnClickListener(this::onCancelClick);
        btnConfirm.setOnClickListener(this::onConfirmClick);
        tvServiceProtocol.setOnClickListener(this::onServiceClick);
        tvPrivacyProtocol.setOnClickListener(this::onPrivacyClick);
        setContentView(view);
        // Neither the back key nor an outside touch closes the dialog; it leaves only through an
        // explicit dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Stops the countdown on every dismissal.
        setOnDismissListener(this::cancelCountDown);


        tvServiceProtocol.setOnFocusChangeListener(this::onServiceFocusChange);
        tvPrivacyProtocol.setOnFocusChangeListener(this::onPrivacyFocusChange);
        btnConfirm.setOnFocusChangeListener(this::onConfirmFocusChange);
        btnCancel.setOnFocusChangeListener(this::onCancelFocusChange);

        // Confirm starts focused and enlarged, even while it is still locked.
        focusAnimator.zoomIn(btnConfirm).start();
        btnConfirm.requestFocus();
    }

    /**
     * The callback is invoked without a null check, so a non-null callback is required.
     */
    private void onCancelClick(View view) {
        callback.onCancel(this);
    }

    /**
     * Clicks during the countdown are ignored, whether they come from touch or from the OK key.
     */
    private void onConfirmClick(View view) {
        if (!confirmEnabled) {
            return;
        }
        callback.onConfirm(this);
    }

    /**
     * Each protocol link opens UserServicePrivacyProtocolActivity with its own fixed argument.
     */
    private void onServiceClick(View view) {
        UserServicePrivacyProtocolActivity.start(getContext(), "4");
    }

    private void onPrivacyClick(View view) {
        UserServicePrivacyProtocolActivity.start(getContext(), "2");
    }


    /**
     * Window attributes are set after super.show(), once the window is shown. The width is 80% of
     * the screen width, so 1920 px gives 1536. The height starts as WRAP_CONTENT and is capped
     * later by limitDialogHeight.
     */
    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            int screenWidth = (int) (MediaUtil.getScreenWidth(getContext()) * 0.8);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = screenWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
            final View decorView = getWindow().getDecorView();
            // post runs the height check later on the UI thread, after the pending layout, so
            // getHeight reflects the wrapped content.
            decorView.post(() -> limitDialogHeight(decorView));
        }
    }

}
