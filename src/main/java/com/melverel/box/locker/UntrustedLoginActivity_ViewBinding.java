/*
 * Binds the activity's three layout fields to their views by id and clears them on unbind.
 * findRequiredView is called for each field, so a missing id fails at binding time rather than
 * later.
 */
package com.melverel.box.locker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class UntrustedLoginActivity_ViewBinding implements Unbinder {
  private UntrustedLoginActivity target;

  public UntrustedLoginActivity_ViewBinding(UntrustedLoginActivity target, View source) {
    this.target = target;

    target.root_layout = Utils.findRequiredView(source, R.id.root_layout, "field 'root_layout'");
    target.quit_layout = Utils.findRequiredView(source, R.id.quit_layout, "field 'quit_layout'");
    target.retry_layout = Utils.findRequiredView(source, R.id.retry_layout, "field 'retry_layout'");
  }

  @Override
  public void unbind() {
    UntrustedLoginActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root_layout = null;
    target.quit_layout = null;
    target.retry_layout = null;
  }
}
