/*
 * Binds BugReportActivity's viewPager field to the view with id view_pager in the source view.
 * unbind clears the field and throws if it is called a second time.
 */
package com.melverel.box.androidclient.bugreport;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class BugReportActivity_ViewBinding implements Unbinder {
  private BugReportActivity target;

  public BugReportActivity_ViewBinding(BugReportActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    BugReportActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
