/*
 * Binds VipInputActivity's header views, edit field and OK button, and routes the OK, clear and
 * delete buttons to its onViewClicked through debounced listeners. The three button views are kept
 * in fields only so that unbind() can detach their listeners.
 */
package com.melverel.box.androidclient.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.R;

public class VipInputActivity_ViewBinding implements Unbinder {

    private VipInputActivity target;

    /**
     * These hold the views that received listeners; unbind() detaches the listeners and then nulls
     * these fields.
     */
    private View btnOkView;
    private View btnClearView;
    private View btnDeleteView;

    public VipInputActivity_ViewBinding(final VipInputActivity target, View source) {
        this.target = target;

        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", RoundedImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.ivVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'ivVipIcon'", ImageView.class);
        target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
        target.tvInputTip = Utils.findRequiredViewAsType(source, R.id.tv_input_tip, "field 'tvInputTip'", TextView.class);
        target.etNo = Utils.findRequiredViewAsType(source, R.id.et_no, "field 'etNo'", EditText.class);
        // OK is both a field and a click target, so it is looked up once as a plain View and then
        // cast to Button by castView. The description names both uses so that a missing id
        // produces a clear error.
        View view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onViewClicked'");
        target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
        btnOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through unchanged, and onViewClicked switches on its
                // id, so all three buttons share one handler.
                target.onViewClicked(p0);
            }
        });

        // Clear and delete have no fields on the activity; only a listener is attached, and the
        // view is kept for unbind().
        view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onViewClicked'");
        btnClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onViewClicked'");
        btnDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VipInputActivity target = this.target;
        // Calling unbind() a second time throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivHead = null;
        target.tvUserName = null;
        target.ivVipIcon = null;
        target.tvUserId = null;
        target.tvInputTip = null;
        target.etNo = null;
        target.btnOk = null;

        // Each anonymous listener captures target, so detaching them prevents the buttons from
        // keeping the activity reachable after unbinding.
        btnOkView.setOnClickListener(null);
        btnOkView = null;
        btnClearView.setOnClickListener(null);
        btnClearView = null;
        btnDeleteView.setOnClickListener(null);
        btnDeleteView = null;
    }
}
