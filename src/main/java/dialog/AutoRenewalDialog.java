/*
 * Asks the user to confirm automatic renewal of a VIP plan. It fills in the price and cycle from
 * the VipType, with placeholder text when either is missing, and enables Agree only when a price
 * exists. The listener hears exactly one outcome: agree, or decline, where cancelling also counts
 * as decline.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.files2.MediaUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.VipType;

public class AutoRenewalDialog extends Dialog {
    private final VipType vipType;
    private final Listener listener;
    /**
     * Set by the first outcome reported, so any later click or cancel is ignored.
     */
    private boolean confirmed;

    public AutoRenewalDialog(Context context, VipType vipType, Listener listener) {
        super(context, R.style.Theme_CommonMessageDialog);
        this.vipType = vipType;
        this.listener = listener;
        // Outside taps do nothing, but any other cancel, such as the back key, reaches onCancel
        // and reports decline.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this::onCancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_auto_renewal_confirm);
        bindViews();
        Window window = getWindow();
        if (window != null) {
            // Width comes from a dimension resource and height wraps content; this runs after
            // setContentView.
            window.setLayout(getContext().getResources().getDimensionPixelSize(R.dimen.x1040),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void bindViews() {
        TextView tvPayValue = (TextView) findViewById(R.id.tv_auto_renewal_pay_value);
        TextView tvCycleValue = (TextView) findViewById(R.id.tv_auto_renewal_cycle_value);
        TextView tvRenewValue = (TextView) findViewById(R.id.tv_auto_renewal_renew_value);
        TextView tvCloseValue = (TextView) findViewById(R.id.tv_auto_renewal_close_value);
        TextView btnDecline = (TextView) findViewById(R.id.btn_auto_renewal_decline);
        TextView btnAgree = (TextView) findViewById(R.id.btn_auto_renewal_agree);

        // A null vipType passes an empty price to formatPrice, which yields the empty-price text.
        String price = formatPrice(vipType == null ? "" : vipType.getPrice());
        String cycle = getRenewalCycle(vipType);
        tvPayValue.setText(price);
        tvCycleValue.setText(cycle);
        // The renew line reuses the formatted price together with a unit worked out from the cycle
        // text.
        tvRenewValue.setText(getContext().getString(R.string.vip_auto_renewal_confirm_renew_value,
                price, getCycleUnit(cycle)));
        tvCloseValue.setText(R.string.vip_auto_renewal_confirm_close_value);

        // Without a price, Agree is disabled, unfocusable and dimmed to 0.45 alpha, leaving only
        // Decline to act.
        boolean isEnabled = vipType != null && !TextUtils.isEmpty(vipType.getPrice());
        btnAgree.setEnabled(isEnabled);
        btnAgree.setFocusable(isEnabled);
        btnAgree.setAlpha(isEnabled ? 1.0f : 0.45f);

        btnDecline.setOnClickListener(this::onDeclineClick);
        btnAgree.setOnClickListener(this::onAgreeClick);
        MediaUtil.setViewsNotFocusable(btnDecline, btnAgree);
        btnDecline.requestFocus();
    }

    /**
     * Returns the empty-price text for null or empty input. Input made only of digits and dots is
     * wrapped in the currency format, so "19.9" is formatted. Anything else is returned as given;
     * "19.9/mo" stays unchanged because '/' fails the check.
     */
    private String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return getContext().getString(R.string.vip_auto_renewal_price_empty);
        }
        for (int i = 0; i < price.length(); i++) {
            char ch = price.charAt(i);
            if (ch != '.' && (ch < '0' || ch > '9')) {
                return price;
            }
        }
        return getContext().getString(R.string.vip_price_rmb_format, price);
    }

    private String getRenewalCycle(VipType vipType) {
        if (vipType != null && !TextUtils.isEmpty(vipType.getVip())) {
            return vipType.getVip();
        }
        return getContext().getString(R.string.vip_auto_renewal_default_cycle);
    }

    /**
     * Uses the year unit when the cycle text contains 年 and the month unit otherwise, including
     * for the default cycle text.
     */
    private String getCycleUnit(String cycle) {
        if (!TextUtils.isEmpty(cycle) && cycle.contains("年")) {
            return getContext().getString(R.string.vip_auto_renewal_cycle_unit_year);
        }
        return getContext().getString(R.string.vip_auto_renewal_cycle_unit_month);
    }

    /**
     * Reports first, then dismisses; dismissing does not run the cancel listener, and the
     * confirmed flag blocks a second report anyway.
     */
    private void onDeclineClick(View view) {
        notifyDecline();
        dismiss();
    }

    private void onAgreeClick(View view) {
        notifyAgree();
        dismiss();
    }

    private void onCancel(DialogInterface dialogInterface) {
        notifyDecline();
    }

    private void notifyAgree() {
        if (confirmed) {
            return;
        }
        confirmed = true;
        if (listener != null) {
            listener.onAgree();
        }
    }

    private void notifyDecline() {
        if (confirmed) {
            return;
        }
        confirmed = true;
        if (listener != null) {
            listener.onDecline();
        }
    }

    /**
     * Each dialog calls at most one of these, at most once.
     */
    public interface Listener {
        void onAgree();
        void onDecline();
    }
}
