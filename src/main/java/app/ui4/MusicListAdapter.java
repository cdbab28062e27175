/*
 * Binds a list of Song items into rows and highlights the song that the shared
 * MusicPlayerController reports as current, by colouring its title and showing a Lottie animation
 * that plays or pauses with playback. A non-empty filterKeyword limits the highlight and the
 * playlist-cover fallback to when the controller's playlist id equals it. A row's cover comes from
 * the song's source tag, else the adapter's album, else the playlist album, else a default
 * drawable.
 */
package app.ui4;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import music.MusicAlbum;
import music.Song;

import com.airbnb.lottie.LottieAnimationView;
import com.melverel.box.androidclient.R;

import java.util.List;

import app.music2.MusicPlayerController;
import app.transform.RoundedCornersTransformation;
import callback.MusicHost;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class MusicListAdapter extends BaseAdapter {
    protected LayoutInflater inflater = null;
    /**
     * The caller's list is kept by reference, not copied, so the caller and the adapter share it.
     */
    protected List<Song> items = null;

    private String filterKeyword = "";
    /**
     * Both colours start at -1, which as an ARGB int is opaque white.
     */
    protected int playingColor = -1;
    protected int normalColor = -1;

    private MusicAlbum album = null;
    private Context context;
    private final int layoutRes;


    public MusicListAdapter(Context context, List<Song> data, MusicHost host) {
        this(context, data, host, R.layout.music_play_pop_list_item);
    }

    public MusicListAdapter(Context context, List<Song> data, MusicHost host,
                            int resource) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = data;
        layoutRes = resource;
        setup();
    }

    private void setup() {
    }


    /**
     * Matches by song id. It returns 0 both for a match at index 0 and when nothing matches or no
     * song is current.
     */
    public int findPlayingIndex() {
        Song currentSong = MusicPlayerController.getInstance().getCurrentSong();
        if (items != null && currentSong != null) {
            String sid = currentSong.getSongId();
            int count = items.size();
            for (int i = 0; i < count; i++) {
                if (items.get(i).getSongId().equals(sid)) {
                    return i;
                }
            }
        }

        return 0;

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Song getItem(int position) {
        // Unlike getCount, this has no null or bounds check.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, layoutRes);
    }

    public void setFilterKeyword(String keyword) {
        this.filterKeyword = keyword;
    }

    public void setAlbum(MusicAlbum a) {
        this.album = a;
    }

    public View bindView(int position, View convertView,
                            int layoutId) {
        MusicViewHolder holder = null;

        if (convertView == null) {
            holder = new MusicViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.music_name);
            holder.lottieView = convertView.findViewById(R.id.animation_view);
            holder.iconView = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        // The title colour is reset first because views are recycled; the playing row then
        // overrides it.
        holder.titleView.setTextColor(normalColor);
        Song entry = getItem(position);
        Song currentSong = MusicPlayerController.getInstance().getCurrentSong();
        MusicAlbum playlistAlbum = MusicPlayerController.getInstance().getPlaylist();

        // The current song is matched by title, not id, so every row with the same title as the
        // playing song is highlighted.
        if (currentSong != null && playlistAlbum != null &&
                (TextUtils.isEmpty(filterKeyword) || playlistAlbum.getId().equals(filterKeyword)) &&
                entry.getTitle().equals(currentSong.getTitle())) {//正在播放
            // Layouts without the animation view also skip the playing colour, since the colour
            // change sits inside this check.
            if (holder.lottieView != null) {
                holder.lottieView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(playingColor);
                if (MusicPlayerController.getInstance().isPlaying())
                    holder.lottieView.playAnimation();
                else
                    holder.lottieView.pauseAnimation();
            }
        } else {
            if (holder.lottieView != null) {
                holder.lottieView.pauseAnimation();
                holder.lottieView.setVisibility(View.GONE);
            }
        }

        holder.titleView.setText(entry.getBaseName());

        if (holder.iconView != null) {
            String albumCover = entry.getSourceTag();
            // Falls back in order: song source tag, the album set through setAlbum, then the
            // playlist album when the filter allows it.
            if (TextUtils.isEmpty(albumCover) && this.album != null) {
                albumCover = this.album.getCoverImageUrl();
            }
            if (TextUtils.isEmpty(albumCover) && playlistAlbum != null && (
                    (TextUtils.isEmpty(filterKeyword) || playlistAlbum.getId().equals(filterKeyword)))) {
                albumCover = playlistAlbum.getCoverImageUrl();
            }
            if (TextUtils.isEmpty(albumCover)) {
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_of_music_song_default_icon));
            } else {
                Glide.with(context)
                        .load(albumCover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.mipmap.ic_of_music_song_default_icon)
                        .placeholder(R.mipmap.ic_of_music_song_default_icon)
                        .centerCrop()
                        .transform(new RoundedCornersTransformation(context,10,0,RoundedCornersTransformation.CornerType.ALL))
                        .into(holder.iconView);
            }
        }

        getCount();

        return convertView;

    }

    static class MusicViewHolder {

        TextView titleView;
        LottieAnimationView lottieView;
        ImageView iconView;
    }
}
