package com.melverel.box.androidclient.recent.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

/**
 * findRequiredView throws when an id is absent from the layout, and findRequiredViewAsType throws
 * when the view has the wrong type.
 */
public class RecentActivity_ViewBinding implements Unbinder {
  private RecentActivity target;

  public RecentActivity_ViewBinding(RecentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecentActivity_ViewBinding(final RecentActivity target, View source) {
    this.target = target;
    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.recent_looked, "field 'lookedTv' and method 'onClick'");
    target.lookedTv = view;
    // A DebouncingOnClickListener ignores rapid repeat clicks, so a quick double press calls
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recent_receive, "field 'receiveTv' and method 'onClick'");
    target.receiveTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recent_offline, "field 'offlineTv' and method 'onClick'");
    target.offlineTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txtLooked = Utils.findRequiredViewAsType(source, R.id.looked, "field 'txtLooked'", TextView.class);
    target.txtReceive = Utils.findRequiredViewAsType(source, R.id.receive, "field 'txtReceive'", TextView.class);
    target.txtOffline = Utils.findRequiredViewAsType(source, R.id.offline, "field 'txtOffline'", TextView.class);
    // clean_records gets only a click handler and no field, so unbind has nothing to clear for it.
    view = Utils.findRequiredView(source, R.id.clean_records, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears only the fields. The click listeners set in bind stay on the views.
   */
  @Override public void unbind() {
    RecentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.viewPager = null;
    target.lookedTv = null;
    target.receiveTv = null;
    target.offlineTv = null;
    target.txtLooked = null;
    target.txtReceive = null;
    target.txtOffline = null;
  }
}
