/*
 * Binds the two views of MusicAlbumDetailListActivity. The constructor looks up tv_title and
 * mini_player in the source view and requires each to exist with the given type, and unbind sets
 * both fields back to null.
 */
package com.melverel.box.androidclient.music.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.MusicMiniPlayerView;

public class MusicAlbumDetailListActivity_ViewBinding implements Unbinder {
  private MusicAlbumDetailListActivity target;

  public MusicAlbumDetailListActivity_ViewBinding(MusicAlbumDetailListActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.miniPlayerView = Utils.findRequiredViewAsType(source, R.id.mini_player, "field 'miniPlayerView'", MusicMiniPlayerView.class);
  }

  @Override
  public void unbind() {
    MusicAlbumDetailListActivity target = this.target;
    // A second unbind call throws, because target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.miniPlayerView = null;
  }
}
