/*
 * Binds the fragment's empty_tv view into emptyView as a required view, so a page layout without
 * that id fails at bind; unbind sets the field back to null.
 */
package com.melverel.box.androidclient.recent.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.melverel.box.androidclient.R;

public class RecentBaseFragment$$ViewBinder implements ViewBinder<RecentBaseFragment> {
  @Override public void bind(final Finder finder, final RecentBaseFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_tv, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override public void unbind(RecentBaseFragment target) {
    target.emptyView = null;
  }
}
