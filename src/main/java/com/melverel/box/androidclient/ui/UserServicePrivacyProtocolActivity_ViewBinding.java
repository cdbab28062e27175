/*
 * Fills the activity's seven bound view fields from the inflated layout and routes clicks on the
 * service and privacy labels to their handlers. unbind reverses all of this and may run only once.
 */
package com.melverel.box.androidclient.ui;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class UserServicePrivacyProtocolActivity_ViewBinding implements Unbinder {
  private UserServicePrivacyProtocolActivity target;

  /**
   * Kept so unbind can still detach the click listeners after the target fields are cleared.
   */
  private View serviceView;

  private View privacyView;

  public UserServicePrivacyProtocolActivity_ViewBinding(final UserServicePrivacyProtocolActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequired* throws if the id is missing or has the wrong type, using the quoted text to
    // name the field in the error.
    target.tvBackTips = Utils.findRequiredViewAsType(source, R.id.tv_back_tips, "field 'tvBackTips'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.service, "field 'mService' and method 'onMServiceClicked'");
    target.mService = Utils.castView(view, R.id.service, "field 'mService'", TextView.class);
    serviceView = view;
    // DebouncingOnClickListener drops clicks that follow too closely, so one press calls the
    // handler once.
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
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    UserServicePrivacyProtocolActivity target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBackTips = null;
    target.tvVersion = null;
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
