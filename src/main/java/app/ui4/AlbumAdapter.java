/*
 * Shows MusicAlbum items as rows with a cover icon and a name. The given list is copied at
 * construction, so later changes to the caller's list are not seen. Rows are recycled through a
 * holder kept in the view's tag, and Glide loads each cover, using a default icon chosen from the
 * album's id checks.
 */
package app.ui4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import music.MusicAlbum;

import com.melverel.box.androidclient.R;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AlbumAdapter extends BaseAdapter
{
    final Context context;
    List<MusicAlbum> items = new ArrayList<>();

    public AlbumAdapter(Context context, List<MusicAlbum> albums) {
        this.context = context;
        items.addAll(albums);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An index past the end gives null rather than an exception, which getView treats as an
        // empty entry.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder = null;
        if (convertView == null) {
            holder = new AlbumViewHolder();
            convertView = View.inflate(context, R.layout.listitem_album_pop_window, null);
            convertView.setTag(holder);
            holder.albumIcon = convertView.findViewById(R.id.album_icon);
            holder.albumName = convertView.findViewById(R.id.album_name);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        MusicAlbum entry = (MusicAlbum) getItem(position);

        int defaultIcon = R.mipmap.ic_of_music_play_default_icon2;

        // A null entry leaves a recycled row showing its previous icon and name.
        if (entry != null) {

           // The recent icon is used for isIdOne and the star icon for isIdMinusOne; the chosen
           // icon serves as both placeholder and error image, so a failed cover load still shows
           // it.
           if (entry.isIdOne()) {
                defaultIcon = R.mipmap.music_album_recent2;
            } else if (entry.isIdMinusOne()) {
                defaultIcon = R.mipmap.music_album_star2;
            } else {
               defaultIcon = R.mipmap.ic_of_music_play_default_icon2;
            }

            String albumCover = entry.getCoverImageUrl();
            Glide.with(context)
                    .load(albumCover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(defaultIcon)
                    .error(defaultIcon)
                    .into(holder.albumIcon);

            holder.albumName.setText(entry.getName());
        }

        return convertView;
    }

    private static class AlbumViewHolder {
        TextView albumName;
        ImageView albumIcon;
    }
}
