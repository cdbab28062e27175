/*
 * Links DiskFileActivity's fields and click handlers to views found in a source view, and undoes
 * that link. The constructor fills three view fields and attaches debounced click listeners to
 * three buttons, keeping those buttons so unbind can detach them later. unbind may be called once;
 * it clears the activity's fields and the listeners.
 */
package com.melverel.box.androidclient.disk.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class DiskFileActivity_ViewBinding implements Unbinder {
  private DiskFileActivity target;

  /**
   * These button references exist only so unbind can remove their listeners.
   */
  private View searchButton;

  private View displayListButton;

  private View menuButton;

  public DiskFileActivity_ViewBinding(final DiskFileActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call fails when the id is not present in the source, naming the field or
    // method in the message.
    target.pathTv = Utils.findRequiredViewAsType(source, R.id.path, "field 'pathTv'", TextView.class);
    target.hiddenModeIndicator = Utils.findRequiredViewAsType(source, R.id.hidden_mode_indicator, "field 'hiddenModeIndicator'", TextView.class);
    target.shortcutRecyclerView = Utils.findRequiredViewAsType(source, R.id.shortcut_recycler_view, "field 'shortcutRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.top_opt_search, "method 'onSearchClick'");
    searchButton = view;
    // A DebouncingOnClickListener ignores further clicks until it re-enables itself, so a quick
    // double press calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_opt_displaylist, "method 'onDisplayListClick'");
    displayListButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDisplayListClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_opt_menu, "method 'onMenuClick'");
    menuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared before anything else, so a second call reaches the exception instead of
    // running the cleanup again.
    DiskFileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pathTv = null;
    target.hiddenModeIndicator = null;
    target.shortcutRecyclerView = null;

    // Removing the listeners drops the anonymous classes that refer to the activity.
    searchButton.setOnClickListener(null);
    searchButton = null;
    displayListButton.setOnClickListener(null);
    displayListButton = null;
    menuButton.setOnClickListener(null);
    menuButton = null;
  }
}
