/*
 * Binds ShareFilesActivity's title, list and empty-view fields from a given root view, and nulls
 * all three on unbind. The constructor fills every field before returning. After unbind the
 * activity holds no references to those views.
 */
package com.melverel.box.androidclient.obtazo.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.view.EmptyView;

public class ShareFilesActivity_ViewBinding implements Unbinder {
  private ShareFilesActivity target;

  public ShareFilesActivity_ViewBinding(ShareFilesActivity target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing from the layout or has the wrong view type,
    // so a partial binding cannot occur.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", EmptyView.class);
  }

  @Override
  public void unbind() {
    ShareFilesActivity target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these drops the activity's references to the views.
    target.tvTitle = null;
    target.recyclerView = null;
    target.emptyView = null;
  }
}
