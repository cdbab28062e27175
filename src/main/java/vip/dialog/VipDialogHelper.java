/*
 * Shows the auto-renewal agreement dialog only for the monthly renew type and remembers which
 * order was agreed to. mDialogShowing is set before the dialog is shown and cleared by its dismiss
 * listener or by a show that throws, so a second showDialog call meanwhile returns without
 * creating another dialog. Agreeing stores a key built from four fields of the type. isSameOrder
 * compares a later type against that key, and clearOrderKey forgets it.
 */
package vip.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.melverel.box.androidclient.vip.model.VipType;

import dialog.AutoRenewalDialog;

/**
 * VIP 对话框辅助类：统一管理自动续费协议弹窗显示；
 * - 同一时间只显示一个弹窗，Context 无效时不显示；
 * - 记录最近一次点击"同意"时的订单标识（ID|价格|金额|VIP）。
 */
public class VipDialogHelper {

        public interface VipDialogCallback {
                void onConfirm();
                void onCancel();
        }

        /**
         * Cleared only by onDialogDismiss or by a show that throws.
         */
        private boolean mDialogShowing;
        /**
         * Null before the first agree and after clearOrderKey; isSameOrder treats null or empty as
         * no match.
         */
        private String mLastOrderKey;

        /**
         * 显示自动续费协议弹窗。
         * 若不是包月续费类型、同类型弹窗已显示或Context无效，将直接忽略。
         */
        public void showDialog(final Context context, final VipType vipType, final VipDialogCallback callback) {
                if (!isRenewMonthVip(vipType)) {
                        return;
                }
                if (mDialogShowing || !isContextAlive(context)) {
                        return;
                }
                mDialogShowing = true;
                AutoRenewalDialog dialog = new AutoRenewalDialog(context, vipType, new AutoRenewalDialog.Listener() {
                        @Override
                        public void onAgree() {
                                // Recorded before the callback runs, so onConfirm can already call
                                // isSameOrder for this type.
                                mLastOrderKey = buildOrderKey(vipType);
                                if (callback != null) {
                                        callback.onConfirm();
                                }
                        }

                        @Override
                        public void onDecline() {
                                if (callback != null) {
                                        callback.onCancel();
                                }
                        }
                });
                // Any dismissal, whether after agree, decline or another kind of close, reopens
                // the gate for the next showDialog.
                dialog.setOnDismissListener(d -> onDialogDismiss(d));
                try {
                        dialog.show();
                } catch (RuntimeException ignore) {
                        // 显示失败时复位状态
                        mDialogShowing = false;
                }
        }

        public static boolean isRenewMonthVip(VipType vipType) {
                // A null vipType returns false before getId is called.
                return vipType != null && TextUtils.equals(VipType.VIP_C_RENEW_MONTH, vipType.getId());
        }

        private boolean isContextAlive(Context context) {
                // A non-activity context is accepted whenever it is non-null; an activity must be
                // neither finishing nor destroyed.
                if (context instanceof Activity) {
                        Activity act = (Activity) context;
                        if (act.isFinishing()) {
                                return false;
                        }
                        if (act.isDestroyed()) {
                                return false;
                        }
                }
                return context != null;
        }

        private void onDialogDismiss(DialogInterface dialog) {
                mDialogShowing = false;
        }

        private String buildOrderKey(VipType vipType) {
                if (vipType == null) {
                        return "";
                }
                // Example: id 5, price null, money 30 and vip 1 give "5||30|1"; null fields become
                // empty strings, so the key can still be compared.
                return nullToEmpty(vipType.getId()) + '|' + nullToEmpty(vipType.getPrice()) + '|' + nullToEmpty(vipType.getMoney()) + '|' + nullToEmpty(vipType.getVip());
        }

        private String nullToEmpty(String text) {
                return text == null ? "" : text;
        }

        /**
         * 清除最近一次记录的订单标识。
         */
        public void clearOrderKey() {
                mLastOrderKey = null;
        }

        /**
         * 判断给定的 VipType 是否与最近一次点击"同意"时的订单标识相同。
         */
        public boolean isSameOrder(VipType vipType) {
                // Never true while no key is stored; a stored "5||30|1" matches a later type only
                // if all four fields are equal.
                return !TextUtils.isEmpty(mLastOrderKey) && TextUtils.equals(mLastOrderKey, buildOrderKey(vipType));
        }
}
