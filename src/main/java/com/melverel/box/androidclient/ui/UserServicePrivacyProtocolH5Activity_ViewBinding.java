package com.melverel.box.androidclient.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

/**
 * Fills the H5 activity's four bound label fields and routes clicks on the service and privacy
 * labels to their handlers; unbind clears the fields and listeners. The WebView and progress bar
 * are not bound here, because the activity creates or finds them itself.
 */
public class UserServicePrivacyProtocolH5Activity_ViewBinding implements Unbinder {
  private UserServicePrivacyProtocolH5Activity target;

  private View serviceView;

  private View privacyView;

  public UserServicePrivacyProtocolH5Activity_ViewBinding(
      final UserServicePrivacyProtocolH5Activity target, View source) {
    this.target = target;

    View view;
    target.tvBackTips = Utils.findRequiredViewAsType(source, R.id.tv_back_tips, "field 'tvBackTips'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // The view found here is used both for the field and for the click listener, so it is kept in
    // serviceView for unbind.
    view = Utils.findRequiredView(source, R.id.service, "field 'mService' and method 'onMServiceClicked'");
    target.mService = Utils.castView(view, R.id.service, "field 'mService'", TextView.class);
    serviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMServiceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "field 'mPrivacy' and method 'onMPrivacyClicked'");
    target.mPrivacy = Utils.castView(view, R.id.privacy, "field 'mPrivacy'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMPrivacyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UserServicePrivacyProtocolH5Activity target = this.target;
    // Calling unbind twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBackTips = null;
    target.tvVersion = null;
    target.mService = null;
    target.mPrivacy = null;

    // Detaching the listeners stops the views from reaching the activity through the click
    // handlers.
    serviceView.setOnClickListener(null);
    serviceView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
  }
}
