/*
 * Connects LeanuiMusicPlayActivity's @BindView fields to the views found under a source view, and
 * clears them again. The constructor looks up each of the fourteen views by id using ButterKnife's
 * required-view helpers; every lookup except the cover container's also checks the type, and the
 * cover container is kept as a plain View. unbind drops the link to the activity first and then
 * sets every field to null, so a second call finds no target and throws IllegalStateException.
 */
package com.melverel.box.leanback;

import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.LRCView;
import com.melverel.box.leanback.view.MusicAlbumCoverView;
import com.melverel.box.view.MediaSeekBar;

public class LeanuiMusicPlayActivity_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  private LeanuiMusicPlayActivity target;

  /**
   * The description strings name the field so that a missing view or a type mismatch can be
   * reported against it.
   */
  public LeanuiMusicPlayActivity_ViewBinding(LeanuiMusicPlayActivity target, View source) {
    this.target = target;

    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageSwitcher.class);
    target.iconPlayMode = Utils.findRequiredViewAsType(source, R.id.icon_play_mode, "field 'iconPlayMode'", ImageView.class);
    target.namePlayMode = Utils.findRequiredViewAsType(source, R.id.name_play_mode, "field 'namePlayMode'", TextView.class);
    target.coverCntainer = Utils.findRequiredView(source, R.id.ll_cover_container, "field 'coverCntainer'");
    target.album_cover = Utils.findRequiredViewAsType(source, R.id.album_cover, "field 'album_cover'", MusicAlbumCoverView.class);
    target.playingMusicName = Utils.findRequiredViewAsType(source, R.id.playing_music_name, "field 'playingMusicName'", TextView.class);
    target.progressPlaying = Utils.findRequiredViewAsType(source, R.id.progress_playing, "field 'progressPlaying'", MediaSeekBar.class);
    target.tvTimeCurrent = Utils.findRequiredViewAsType(source, R.id.tv_time_current, "field 'tvTimeCurrent'", TextView.class);
    target.tvTimeDuration = Utils.findRequiredViewAsType(source, R.id.tv_time_duration, "field 'tvTimeDuration'", TextView.class);
    target.lrcView = Utils.findRequiredViewAsType(source, R.id.music_lrc, "field 'lrcView'", LRCView.class);
    target.iconPaused = Utils.findRequiredViewAsType(source, R.id.icon_paused, "field 'iconPaused'", ImageView.class);
    target.iconPrev = Utils.findRequiredViewAsType(source, R.id.icon_prev, "field 'iconPrev'", ImageView.class);
    target.iconNext = Utils.findRequiredViewAsType(source, R.id.icon_next, "field 'iconNext'", ImageView.class);
  }

  @Override
  public void unbind() {
    LeanuiMusicPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard above trips even if a later step fails.
    this.target = null;

    target.tvTime = null;
    target.background = null;
    target.iconPlayMode = null;
    target.namePlayMode = null;
    target.coverCntainer = null;
    target.album_cover = null;
    target.playingMusicName = null;
    target.progressPlaying = null;
    target.tvTimeCurrent = null;
    target.tvTimeDuration = null;
    target.lrcView = null;
    target.iconPaused = null;
    target.iconPrev = null;
    target.iconNext = null;
  }
}
