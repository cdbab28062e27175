/*
 * Binds the recycler and empty views of ObtaZoFragment from a source view by id, casting each to
 * its field type, and clears both fields on unbind.
 */
package com.melverel.box.androidclient.obtazo.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.view.EmptyView;

public class ObtaZoFragment_ViewBinding implements Unbinder {
  private ObtaZoFragment target;

  public ObtaZoFragment_ViewBinding(ObtaZoFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", EmptyView.class);
  }

  @Override
  public void unbind() {
    ObtaZoFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
  }
}
