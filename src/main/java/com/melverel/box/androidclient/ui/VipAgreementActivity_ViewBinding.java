/*
 * Connects VipAgreementActivity to its layout. The constructor finds each required view under
 * root, stores it in the activity's fields and wires the two tab labels' click listeners to the
 * activity's click methods, and unbind reverses this. The target field doubles as a bound flag, so
 * unbind can run only once.
 */
package com.melverel.box.androidclient.ui;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class VipAgreementActivity_ViewBinding implements Unbinder {
    private VipAgreementActivity target;

    /**
     * Kept so unbind can still detach the click listeners after the activity's fields are cleared.
     */
    private View serviceView;
    private View privacyView;

    public VipAgreementActivity_ViewBinding(VipAgreementActivity target, View root) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(root, R.id.service, "field 'mService' and method 'onMServiceClicked'");
        target.mService = Utils.castView(view, R.id.service, "field 'mService'", TextView.class);
        serviceView = view;
        // Clicks are forwarded through doClick of DebouncingOnClickListener, so clicks arriving
        // together do not all reach the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMServiceClicked();
            }
        });
        view = Utils.findRequiredView(root, R.id.privacy, "field 'mPrivacy' and method 'onMPrivacyClicked'");
        target.mPrivacy = Utils.castView(view, R.id.privacy, "field 'mPrivacy'", TextView.class);
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMPrivacyClicked();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(root, R.id.title, "field 'mTitle'", TextView.class);
        target.mContent = Utils.findRequiredViewAsType(root, R.id.content, "field 'mContent'", TextView.class);
        target.mScrollView = Utils.findRequiredViewAsType(root, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
        VipAgreementActivity target = this.target;
        // A second call finds target null and throws, because the first call clears it before
        // releasing anything.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mService = null;
        target.mPrivacy = null;
        target.mTitle = null;
        target.mContent = null;
        target.mScrollView = null;

        serviceView.setOnClickListener(null);
        serviceView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
    }
}
