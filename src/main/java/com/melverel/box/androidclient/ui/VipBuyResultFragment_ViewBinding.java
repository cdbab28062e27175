/*
 * Binds the result fragment's text view and routes taps on the result button to the fragment's
 * onClick(). unbind() undoes both the field binding and the listener.
 */
package com.melverel.box.androidclient.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class VipBuyResultFragment_ViewBinding implements Unbinder {

    private VipBuyResultFragment target;

    /**
     * Kept only so unbind() can detach the listener, because the fragment has no field for this
     * button.
     */
    private View buttonVipResult;

    public VipBuyResultFragment_ViewBinding(final VipBuyResultFragment target, View source) {
        this.target = target;

        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
        // The description "method 'onClick'" appears in the exception message if btn_vip_result is
        // missing from the layout.
        buttonVipResult = Utils.findRequiredView(source, R.id.btn_vip_result, "method 'onClick'");
        // The debounced listener ignores a quick repeat tap, so a double tap does not reach
        // onClick and finish() twice.
        buttonVipResult.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        VipBuyResultFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvResult = null;

        // The anonymous listener captures target, so removing it stops the button from keeping the
        // fragment reachable.
        buttonVipResult.setOnClickListener(null);
        buttonVipResult = null;
    }
}
