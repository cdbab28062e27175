/*
 * Binds the songs of a paged music folder to rows, showing the artist or a play icon and animating
 * the row whose song the player has current. isCurrentlyPlaying ties each row to the player by
 * comparing the adapter's current folder with the player's playlist and the song ids.
 * onBindViewHolder and onFocusChange both write indexView, and the holder keeps its Song so that
 * focus loss can restore the artist text.
 */
package com.melverel.box.leanback.viewbinder;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import app.binder.BinderContext;
import app.music2.MusicPlayerController;
import app.paging.PagedFolderList;
import app.util2.ResourceUtil;
import music.MusicAlbum;
import music.Song;

/**
 * Binds Song rows of a music list. The list's adapter must be a PagedFolderList, because
 * isCurrentlyPlaying casts it to read this list's album id.
 */
public class MusicListBinder extends BaseItemViewBinder<Song, MusicListBinder.MusicListHolder> {

    /**
     * Zero, the default until setItemWidth is called, leaves the row's layout width untouched.
     */
    private int itemWidth;

    public MusicListBinder(BinderContext context, RecyclerView recyclerView) {
        super(context, recyclerView);
        autoRequestFocus = false;
        setKeepSelection(false);
    }


    /**
     * True only if all of these hold: the player is initialized, its playlist is this list's
     * album, and its current song has this row's song id, whether playing or paused. Otherwise it
     * returns false, including when the playlist or the current song is null.
     */
    private boolean isCurrentlyPlaying(Song data) {
        if (!MusicPlayerController.isInitialized()) {
            return false;
        }

        MusicAlbum playList = MusicPlayerController.getInstance().getPlaylist();
        Song currentSong = MusicPlayerController.getInstance().getCurrentSong();

        if (playList == null || currentSong == null) {
            return false;
        }

        // Compares the player's playlist id with the folder this adapter is showing, so the same
        // song in another folder does not light up.
        if (!playList.getId().equals(((PagedFolderList) getAdapter()).getCurrentFolder().getId())) {
            return false;
        }

        if (!currentSong.getSongId().equals(data.getSongId())) {
            return false;
        }

        return true;
    }

    @Override
    protected void onBindViewHolder(MusicListHolder holder, Song data) {

        super.bindSelection(holder, data);

        if (itemWidth != 0) {
            // Integer division comes first: a width of 1001 gives 500, times 0.9 is 450.0, so the
            // row becomes 450 px wide.
            holder.itemView.getLayoutParams().width = (int) ((itemWidth / 2) * 0.9);
        }

        holder.titleView.setText(data.getBaseName());
        // A focused row keeps its index text empty, as onFocusChange sets it, so a rebind during
        // focus does not bring the artist back.
        if (holder.itemView.hasFocus()) {
            holder.indexView.setText("");
        } else {
            holder.indexView.setText(data.getArtist());
        }
        // Kept so that onFocusChange can write the artist back when the row loses focus.
        holder.item = data;

        // The current row swaps its index text for the playing icon; whether the icon animates
        // follows the player's play or pause state.
        if (isCurrentlyPlaying(data)) {
            boolean playing = MusicPlayerController.getInstance().isPlaying();
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.indexView.setVisibility(View.GONE);
            Drawable background = holder.playingIcon.getBackground();
            // Only an AnimationDrawable background is started or stopped; any other background is
            // left as it is.
            if (background instanceof AnimationDrawable) {
                if (playing) {
                    ((AnimationDrawable) background).start();
                } else {
                    ((AnimationDrawable) background).stop();
                }
            }
        } else {
            holder.playingIcon.setVisibility(View.GONE);
            holder.indexView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected MusicListHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_of_musicinfo, parent, false);
        return new MusicListHolder(itemView);
    }

    /**
     * A row's id is its position on the page shown (the list has stable ids).
     */
    @Override
    protected long getItemId(Song item) {
        // indexOf compares with equals, so two equal songs on a page get the first one's index,
        // and a song not found gives -1.
        return getAdapter().getItems().indexOf(item);
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;

    }

    public class MusicListHolder extends BaseItemViewBinder.BaseItemViewHolder {
        TextView indexView;
        TextView titleView;
        ImageView playingIcon;

        Song item;

        public MusicListHolder(View convertView) {
            super(convertView);

            indexView = convertView.findViewById(R.id.music_index);
            titleView = convertView.findViewById(R.id.music_name);
            playingIcon = convertView.findViewById(R.id.music_playing_icon);

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Unlike the album holder, this one keeps the base focus behavior and adds the index
            // text changes on top.
            super.onFocusChange(v, hasFocus);

            if (hasFocus) {
                indexView.setText("");
                indexView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.drawable.music_list_play), null, null, null);

            } else {
                // Relies on item having been set by onBindViewHolder before the row could take
                // focus.
                indexView.setText(item.getArtist());
                indexView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (itemView.isSelected()) {
                    itemView.setSelected(false);
                }
            }
        }

        public boolean isPlayingIconVisible() {
            return playingIcon.getVisibility() == View.VISIBLE;
        }
    }

}
