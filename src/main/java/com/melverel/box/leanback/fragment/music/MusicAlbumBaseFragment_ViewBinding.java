/*
 * Binds the album list view in the fragment's layout to albumListview, and clears that field again
 * on unbind.
 */
package com.melverel.box.leanback.fragment.music;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.KeyRecyclerView;

public class MusicAlbumBaseFragment_ViewBinding implements Unbinder {
  private MusicAlbumBaseFragment target;

  public MusicAlbumBaseFragment_ViewBinding(MusicAlbumBaseFragment target, View source) {
    this.target = target;

    target.albumListview = Utils.findRequiredViewAsType(source, R.id.music_album_list, "field 'albumListview'", KeyRecyclerView.class);
  }

  @Override
  public void unbind() {
    MusicAlbumBaseFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumListview = null;
  }
}
