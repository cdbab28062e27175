/*
 * Binds the fragment's background ImageSwitcher from the inflated view, and clears it on unbind.
 */
package com.melverel.box.leanback.fragment.music;

import android.view.View;
import android.widget.ImageSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class MusicPagerFragment_ViewBinding implements Unbinder {
  private MusicPagerFragment target;

  public MusicPagerFragment_ViewBinding(MusicPagerFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or if it is not an ImageSwitcher.
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageSwitcher.class);
  }

  @Override
  public void unbind() {
    MusicPagerFragment target = this.target;
    // A second unbind fails because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
  }
}
