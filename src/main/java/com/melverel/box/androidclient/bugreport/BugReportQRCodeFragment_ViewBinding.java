/*
 * Binds BugReportQRCodeFragment's message TextView and img_qrcode ImageView from the inflated
 * source view by id, failing if either is absent or of the wrong type. unbind nulls both fields
 * and throws if the binding was already cleared.
 */
package com.melverel.box.androidclient.bugreport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class BugReportQRCodeFragment_ViewBinding implements Unbinder {
  private BugReportQRCodeFragment target;

  public BugReportQRCodeFragment_ViewBinding(BugReportQRCodeFragment target, View source) {
    this.target = target;

    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.img_qrcode = Utils.findRequiredViewAsType(source, R.id.img_qrcode, "field 'img_qrcode'", ImageView.class);
  }

  @Override
  public void unbind() {
    BugReportQRCodeFragment target = this.target;
    // Guards against a double unbind: the target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;
    target.img_qrcode = null;
  }
}
