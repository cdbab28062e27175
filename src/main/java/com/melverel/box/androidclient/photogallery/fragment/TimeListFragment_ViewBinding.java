/*
 * Looks up three views of a TimeListFragment's layout by id and stores them in the fragment's
 * fields, then sets those fields back to null when unbound. The constructor binds; unbind must
 * come after it, and only once.
 */
package com.melverel.box.androidclient.photogallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class TimeListFragment_ViewBinding implements Unbinder {
  private TimeListFragment target;

  public TimeListFragment_ViewBinding(TimeListFragment target, View source) {
    this.target = target;
    // Butter Knife throws here if source holds no view with this id, so each bound view must exist
    // in the layout.
    target.ll_container = Utils.findRequiredView(source, R.id.ll_container, "field 'll_container'");
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.photo_ppt = Utils.findRequiredView(source, R.id.photo_ppt, "field 'photo_ppt'");
  }

  @Override
  public void unbind() {
    TimeListFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_container = null;
    target.list = null;
    target.photo_ppt = null;
  }
}
