/*
 * Binds WallFragment's container, RecyclerView, slideshow button and title TextView from the
 * layout, failing through Butter Knife's required-view check on a missing id or wrong type. unbind
 * clears all four fields and the target, and a second call throws IllegalStateException.
 */
package com.melverel.box.androidclient.photogallery.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class WallFragment_ViewBinding implements Unbinder {
  private WallFragment target;

  public WallFragment_ViewBinding(WallFragment target, View source) {
    this.target = target;

    target.ll_container = Utils.findRequiredView(source, R.id.ll_container, "field 'll_container'");
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.photo_ppt = Utils.findRequiredView(source, R.id.photo_ppt, "field 'photo_ppt'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    WallFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_container = null;
    target.list = null;
    target.photo_ppt = null;
    target.tvTitle = null;
  }
}
