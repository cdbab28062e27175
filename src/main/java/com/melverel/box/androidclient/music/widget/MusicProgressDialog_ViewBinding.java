/*
 * ButterKnife binding that fills the dialog's four view fields from the inflated layout and clears
 * them again on unbind. findRequiredViewAsType throws if an id is missing or its view has another
 * type.
 */
package com.melverel.box.androidclient.music.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.view.MediaSeekBar;

public class MusicProgressDialog_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the binding as already cleared.
   */
  private MusicProgressDialog target;

  public MusicProgressDialog_ViewBinding(MusicProgressDialog target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.currentTime = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'currentTime'", TextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'totalTime'", TextView.class);
    target.playSeekbar = Utils.findRequiredViewAsType(source, R.id.play_seekbar, "field 'playSeekbar'", MediaSeekBar.class);
  }

  @Override
  public void unbind() {
    MusicProgressDialog target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.currentTime = null;
    target.totalTime = null;
    target.playSeekbar = null;
  }
}
