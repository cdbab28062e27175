/*
 * Binds FileSearchFragment's two views by id from the given root view, and Butter Knife's required
 * lookup throws when either is missing. unbind nulls those fields once and throws
 * IllegalStateException if called again.
 */
package com.melverel.box.androidclient.disk.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class FileSearchFragment_ViewBinding implements Unbinder {
  private FileSearchFragment target;

  public FileSearchFragment_ViewBinding(FileSearchFragment target, View source) {
    this.target = target;

    target.search_result = Utils.findRequiredViewAsType(source, R.id.search_result, "field 'search_result'", TextView.class);
    target.search_result_layout = Utils.findRequiredView(source, R.id.search_result_layout, "field 'search_result_layout'");
  }

  @Override
  public void unbind() {
    FileSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_result = null;
    target.search_result_layout = null;
  }
}
