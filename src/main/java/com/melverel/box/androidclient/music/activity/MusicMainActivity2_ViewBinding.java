/*
 * Assigns MusicMainActivity2's annotated view fields by looking up each id in the given root view,
 * following ButterKnife's binding format. unbind clears the same thirteen fields and the stored
 * activity reference. It must be called at most once per binding.
 */
package com.melverel.box.androidclient.music.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.widget.PhotoFlowView;

public class MusicMainActivity2_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, so it also marks whether the bindings are still
     * live.
     */
    private MusicMainActivity2 activity;

    /**
     * Lookups run in field order. A missing id, or a view of the wrong type, throws at that point
     * and names the quoted field, leaving the fields assigned before it still set. Ids bound
     * without a type are stored as plain View.
     */
    public MusicMainActivity2_ViewBinding(MusicMainActivity2 musicMainActivity, View view) {
        activity = musicMainActivity;
        musicMainActivity.background = Utils.findRequiredViewAsType(view, R.id.background, "field 'background'", ImageSwitcher.class);
        musicMainActivity.album_container = Utils.findRequiredView(view, R.id.album_container, "field 'album_container'");
        musicMainActivity.photoFlowView = Utils.findRequiredViewAsType(view, R.id.album_gallery, "field 'photoFlowView'", PhotoFlowView.class);
        musicMainActivity.album_name = Utils.findRequiredViewAsType(view, R.id.album_name, "field 'album_name'", TextSwitcher.class);
        musicMainActivity.gridView = Utils.findRequiredViewAsType(view, R.id.music_list, "field 'gridView'", GridView.class);
        musicMainActivity.emptyView = Utils.findRequiredView(view, R.id.emptyView, "field 'emptyView'");
        musicMainActivity.ll_playing = Utils.findRequiredView(view, R.id.ll_playing, "field 'll_playing'");
        musicMainActivity.img_playing = Utils.findRequiredViewAsType(view, R.id.img_playing, "field 'img_playing'", ImageView.class);
        musicMainActivity.musicname_playing = Utils.findRequiredViewAsType(view, R.id.musicname_playing, "field 'musicname_playing'", TextView.class);
        musicMainActivity.info_playing = Utils.findRequiredViewAsType(view, R.id.info_playing, "field 'info_playing'", TextView.class);
        musicMainActivity.lrcview = Utils.findRequiredViewAsType(view, R.id.lrcview, "field 'lrcview'", TextSwitcher.class);
        musicMainActivity.progressBar = Utils.findRequiredViewAsType(view, R.id.bottom_progress_line, "field 'progressBar'", SeekBar.class);
        musicMainActivity.globalEmptyView = Utils.findRequiredView(view, R.id.globalEmptyView, "field 'globalEmptyView'");
    }

    @Override
    public void unbind() {
        MusicMainActivity2 musicMainActivity = this.activity;
        // A second call finds the reference already cleared and throws instead of nulling the
        // fields again.
        if (musicMainActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference first is what lets the check above catch any later call.
        this.activity = null;
        musicMainActivity.background = null;
        musicMainActivity.album_container = null;
        musicMainActivity.photoFlowView = null;
        musicMainActivity.album_name = null;
        musicMainActivity.gridView = null;
        musicMainActivity.emptyView = null;
        musicMainActivity.ll_playing = null;
        musicMainActivity.img_playing = null;
        musicMainActivity.musicname_playing = null;
        musicMainActivity.info_playing = null;
        musicMainActivity.lrcview = null;
        musicMainActivity.progressBar = null;
        musicMainActivity.globalEmptyView = null;
    }
}
