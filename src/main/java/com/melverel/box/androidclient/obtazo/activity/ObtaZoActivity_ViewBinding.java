/*
 * Binds ObtaZoActivity's tabView field to the tab_view view found in a given root view, and clears
 * it again on unbind.
 */
package com.melverel.box.androidclient.obtazo.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.view.FileTabView;

public class ObtaZoActivity_ViewBinding implements Unbinder {
  private ObtaZoActivity target;

  public ObtaZoActivity_ViewBinding(ObtaZoActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws if tab_view is absent or is not a FileTabView.
    target.tabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'tabView'", FileTabView.class);
  }

  @Override
  public void unbind() {
    ObtaZoActivity target = this.target;
    // A second unbind call fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabView = null;
  }
}
