/*
 * Binds the five views of the song pane layout (Play All button, song grid, page text and two
 * arrows) to the fragment's fields, and sets them all back to null on unbind.
 */
package com.melverel.box.leanback.fragment.music;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.KeyRecyclerView;

public class MusicListFragment_ViewBinding implements Unbinder {
  private MusicListFragment target;

  public MusicListFragment_ViewBinding(MusicListFragment target, View source) {
    this.target = target;

    target.btnPlayAll = Utils.findRequiredViewAsType(source, R.id.btn_play_all, "field 'btnPlayAll'", Button.class);
    target.albumContentList = Utils.findRequiredViewAsType(source, R.id.album_content_list, "field 'albumContentList'", KeyRecyclerView.class);
    target.tvIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'tvIndex'", TextView.class);
    target.preIcon = Utils.findRequiredViewAsType(source, R.id.pre_icon, "field 'preIcon'", ImageView.class);
    target.nextIcon = Utils.findRequiredViewAsType(source, R.id.next_icon, "field 'nextIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MusicListFragment target = this.target;
    // Calling unbind a second time throws, because the first call has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnPlayAll = null;
    target.albumContentList = null;
    target.tvIndex = null;
    target.preIcon = null;
    target.nextIcon = null;
  }
}
