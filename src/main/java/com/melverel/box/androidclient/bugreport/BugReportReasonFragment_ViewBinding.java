/*
 * Binds BugReportReasonFragment's view_margin (as a plain View) and ll_layout (as a LinearLayout)
 * from the source view by id. unbind clears both and throws if called again after the binding was
 * already cleared.
 */
package com.melverel.box.androidclient.bugreport;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class BugReportReasonFragment_ViewBinding implements Unbinder {
  private BugReportReasonFragment target;

  public BugReportReasonFragment_ViewBinding(BugReportReasonFragment target, View source) {
    this.target = target;

    target.view_margin = Utils.findRequiredView(source, R.id.view_margin, "field 'view_margin'");
    target.ll_layout = Utils.findRequiredViewAsType(source, R.id.ll_layout, "field 'll_layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BugReportReasonFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_margin = null;
    target.ll_layout = null;
  }
}
