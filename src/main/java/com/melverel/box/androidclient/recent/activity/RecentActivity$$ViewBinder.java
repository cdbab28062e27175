/*
 * Wires RecentActivity to its layout: bind looks up each view by id and stores the pager, tab
 * containers and tab labels in the activity's fields. Clicks on the three tab containers and on
 * clean_records all go to the single target.onClick, which tells them apart by id. unbind clears
 * the fields again.
 */
package com.melverel.box.androidclient.recent.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.melverel.box.androidclient.R;

public class RecentActivity$$ViewBinder implements ViewBinder<RecentActivity> {
  /**
   * Every lookup goes through findRequiredView, so a layout missing any of these ids fails here
   * instead of leaving a null field; the quoted string only names the member in that failure
   * message.
   */
  @Override public void bind(final Finder finder, final RecentActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.recent_looked, "field 'lookedTv' and method 'onClick'");
    target.lookedTv = view;
    // The debouncing listener ignores further clicks until a re-enable it posts to the main thread
    // has run, so a fast double press reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.recent_receive, "field 'receiveTv' and method 'onClick'");
    target.receiveTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.recent_offline, "field 'offlineTv' and method 'onClick'");
    target.offlineTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.looked, "field 'txtLooked'");
    target.txtLooked = finder.castView(view, R.id.looked, "field 'txtLooked'");
    view = finder.findRequiredView(source, R.id.receive, "field 'txtReceive'");
    target.txtReceive = finder.castView(view, R.id.receive, "field 'txtReceive'");
    view = finder.findRequiredView(source, R.id.offline, "field 'txtOffline'");
    target.txtOffline = finder.castView(view, R.id.offline, "field 'txtOffline'");
    // clean_records is not kept in a field; only its click listener is set.
    view = finder.findRequiredView(source, R.id.clean_records, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(RecentActivity target) {
    target.viewPager = null;
    target.lookedTv = null;
    target.receiveTv = null;
    target.offlineTv = null;
    target.txtLooked = null;
    target.txtReceive = null;
    target.txtOffline = null;
  }
}
