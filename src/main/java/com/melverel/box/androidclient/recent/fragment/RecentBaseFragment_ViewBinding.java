package com.melverel.box.androidclient.recent.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

/**
 * Binds only the empty view. A layout without empty_tv makes bind throw.
 */
public class RecentBaseFragment_ViewBinding implements Unbinder {
  private RecentBaseFragment target;

  public RecentBaseFragment_ViewBinding(RecentBaseFragment target, View source) {
    this.target = target;
    target.emptyView = Utils.findRequiredView(source, R.id.empty_tv, "field 'emptyView'");
  }

  /**
   * Once this is null, showEmptyView and hideEmptyView do nothing.
   */
  @Override
  public void unbind() {
    RecentBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.emptyView = null;
  }
}
