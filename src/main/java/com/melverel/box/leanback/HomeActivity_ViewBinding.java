/*
 * Binds HomeActivity's five view fields to views found by id in the source view. A missing view or
 * a view of the wrong type makes the lookup throw, and the message names the field. unbind sets
 * the same fields back to null and works only once; a second call throws IllegalStateException.
 */
package com.melverel.box.leanback;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.NavigationMenuBar;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.moduleMenuView = Utils.findRequiredViewAsType(source, R.id.module_menu, "field 'moduleMenuView'", NavigationMenuBar.class);
    target.tvMenuRefreshTips = Utils.findRequiredViewAsType(source, R.id.tv_menu_refresh_tips, "field 'tvMenuRefreshTips'", TextView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.mainContainer = Utils.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind is caught by the check above.
    this.target = null;

    target.moduleMenuView = null;
    target.tvMenuRefreshTips = null;
    target.container = null;
    target.mainContainer = null;
    target.tvVersion = null;
  }
}
