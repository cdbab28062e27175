/*
 * Binds MainFragment's four menu views and its RecyclerView from the inflated layout, and clears
 * them again. The constructor fails through Butter Knife's required-view check if any id is
 * missing or the list is not a RecyclerView. unbind nulls every bound field and the target, and
 * throws IllegalStateException on a second call.
 */
package com.melverel.box.androidclient.photogallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    target.menu_time = Utils.findRequiredView(source, R.id.menu_time, "field 'menu_time'");
    target.menu_location = Utils.findRequiredView(source, R.id.menu_location, "field 'menu_location'");
    target.menu_video = Utils.findRequiredView(source, R.id.menu_video, "field 'menu_video'");
    target.menu_all = Utils.findRequiredView(source, R.id.menu_all, "field 'menu_all'");
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menu_time = null;
    target.menu_location = null;
    target.menu_video = null;
    target.menu_all = null;
    target.list = null;
  }
}
