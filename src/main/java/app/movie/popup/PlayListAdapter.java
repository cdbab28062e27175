/*
 * Holds the ordered list of videos for the player's play list. It serves both as a list adapter
 * that highlights the current video and as the PlayList the player queries for items and position.
 * Items come from a cloned paged request, and the load messages handled in handleMessage2 append
 * to or rebuild the list and pass state to the PlayListListener. The current video is tracked by
 * pick code, not by index, so positions are recomputed by scanning when needed. Moving the current
 * video near the end of the list asks for the next page, which the loading flag guards.
 */
package app.movie.popup;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.diskfile.DiskMediaVideoRequest;

import app.shortcut.DiskFileBaseAdapter;
import listener.PlayListListener;
import playback.PlayList;
import playback.VideoItem;
import app.ui.MessageHost;
import app.util2.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends DiskFileBaseAdapter<DiskMediaVideoRequest, DiskFileBaseAdapter.ViewHolder> implements PlayList {
    DiskMediaVideoRequest source;

    /**
     * Works on a clone of the request, with its handler cleared and this adapter set as its
     * listener, so paging is driven through this adapter. If the request yields no items, the
     * given movie becomes the single entry. The current pick code is the movie's, otherwise the
     * first item's, otherwise it stays empty.
     */
    public PlayListAdapter(Context context, MessageHost host, ApartOfMovie movie, DiskMediaVideoRequest source) {
        super(context, host, R.layout.item_of_video_list_item, 0);
        if (source != null) {
            this.source = (DiskMediaVideoRequest) source.clone();
            this.source.setHandler(null);
            this.source.setListener(this);
            addMovies(this.source.getItems());
        }
        if (items.isEmpty() && movie != null) {
            items.add(new VideoItem(movie));
        }
        setRequestData(this.source);
        if (movie == null) {
            if (items.size() > 0) {
                setCurrentPickCode(items.get(0).getPickCode());
            }
        } else {
            setCurrentPickCode(movie.getPickCode());
        }
    }

    /**
     * Both colors start at -1, which as an ARGB int is opaque white. bindItemView uses them as the
     * selected and normal text colors.
     */
    private int selectedColor = -1;
    private int normalColor = -1;
    private int shadowColor = ResourceUtil.getColor(R.color.shadow_blue);

    /**
     * Pick code of the playing video. An empty value means none has been chosen, which getCurrent
     * treats as position 0.
     */
    private String currentPickCode = "";


    /**
     * Cache for findCurrentIndex. It can go stale when the list changes, so it is checked against
     * currentPickCode before use.
     */
    private int currentIndex = 0;
    /**
     * True between the load-start and load-finish messages. While set, it stops loadMoreIfNeeded
     * from starting a second page request.
     */
    private boolean loading = false;

    private PlayListListener listener = null;

    private List<VideoItem> items = new ArrayList<>();


    /**
     * Linear scan that skips null entries. Keeping pick codes unique this way makes adding a list
     * quadratic in its size.
     */
    private boolean containsPickCode(String pickCode) {
        for (VideoItem item : items) {
            if (item != null && TextUtils.equals(item.getPickCode(), pickCode)) {
                return true;
            }
        }
        return false;
    }

    private void addMovies(List<ApartOfMovie> models) {
        // Adds only models whose pick code is not yet listed, keeping the first occurrence of any
        // duplicate.
        for (ApartOfMovie m : models) {
            if (!containsPickCode(m.getPickCode())) {
                items.add(new VideoItem(m));
            }
        }
    }

    /**
     * 加载更多时，用这个实现局部刷新
     */
    private void refreshItems() {
        // Appends only the tail when there are fewer items than the total and the source list has
        // grown. For example, with 20 items, a total of 100 and a 40-entry source list, indexes 20
        // to 39 are added. In every other case the list is cleared and rebuilt from the source.
        List<ApartOfMovie> list = source.getItems();
        if (items.size() < source.getItemCount() && list.size() > items.size()) {
            for (int i = items.size(); i < list.size(); i++) {
                ApartOfMovie m = list.get(i);
                if (!containsPickCode(m.getPickCode())) {
                    items.add(new VideoItem(m));
                }
            }
            return;
        }

        // 列表有变化，需要全部重建
        items.clear();
        addMovies(list);
    }

    /**
     * Returns the cached index when it is in range and still holds currentPickCode. Otherwise it
     * scans, then caches and returns the match. If nothing matches, it returns 0 and leaves the
     * cache as it was.
     */
    public int findCurrentIndex() {
        int i = 0;
        if (currentIndex >= items.size() || !items.get(currentIndex).getPickCode().equals(currentPickCode)) {
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).getPickCode().equals(currentPickCode)) {
                    currentIndex = j;
                    return j;
                }
            }
        } else {
            i = currentIndex;
        }
        return i;
    }

    void loadMoreIfNeeded(int index) {
        // Returns without loading when there is no request, no further page, or a load already in
        // progress.
        if (source == null) {
            return;
        }

        if (!source.canLoadMore()) {
            return;
        }

        if (loading) {
            return;
        }
        source.loadNext();
    }

    /**
     * 更改当前播放的 pickcode，接近列表末尾时加载更多。
     */
    public void setCurrentPickCode(String pickCode) {
        currentPickCode = pickCode;
        // Redraws first so the highlight moves at once. An unmatched pick code leaves index equal
        // to items.size() after the scan.
        notifyDataSetChanged();
        int index = 0;
        synchronized (items) {
            for (VideoItem item : items) {
                if (item != null && TextUtils.equals(item.getPickCode(), pickCode)) {
                    break;
                }
                index++;
            }
        }
        // With 25 items and the current one at 18, 25 - 18 = 7 is under 10, so another page is
        // requested. An unmatched pick code gives a difference of 0, so it requests one as well.
        if (items.size() - index < 10) {
            loadMoreIfNeeded(index + 10);
        }
    }

    /**
     * 更改列表。
     */
    public void replaceItems(List<ApartOfMovie> list, String currentPickCode) {
        // A null or empty list is ignored, and the existing items stay as they were.
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (items) {
            items.clear();
            for (ApartOfMovie m : list) {
                if (m == null || m.getPickCode() == null) {
                    continue;
                }
                items.add(new VideoItem(m));
            }
        }
        // Marks the request as having no more pages, so loadMoreIfNeeded stops paging over the
        // replaced list.
        if (source != null) {
            source.setHasMore(false);
        }
        // A null pick code keeps the previous current video. If that video is missing from the new
        // list, getCurrent falls back to 0.
        if (currentPickCode != null) {
            this.currentPickCode = currentPickCode;
        }
        notifyDataSetChanged();
    }


    /**
     * 更改当前item。
     */
    @Override
    public void setCurrent(VideoItem playItem) {
        // An item that is not in the list leaves the current video unchanged. setCurrentPickCode
        // locks items again, which works because Java monitors are reentrant.
        synchronized (items) {
            if (playItem == null) {
                return;
            }
            for (VideoItem item : items) {
                if (item.getPickCode().equals(playItem.getPickCode())) {
                    setCurrentPickCode(item.getPickCode());
                    break;
                }
            }
        }
    }

    @Override
    public int getCurrent() {
        // Returns -1 for an empty list. It returns 0 when no pick code is set or the pick code is
        // not found, so callers get a valid index whenever items exist.
        if (items.size() == 0) {
            return -1;
        } else if (TextUtils.isEmpty(currentPickCode)) {
            return 0;
        } else {
            synchronized (items) {
                int i = 0;
                for (VideoItem item : items) {
                    if (item.getPickCode().equals(currentPickCode)) {
                        break;
                    }
                    ++i;
                }
                return i == items.size() ? 0 : i;
            }
        }
    }

    @Override
    protected void bindItemView(final int position, ViewHolder holder) {
        final VideoItem movieModel = (VideoItem) this.getItem(position);
        holder.fileNameView.setText(movieModel.getTitle());

        // The current row gets a radius-25 glow in shadowColor and a visible icon. Other rows get
        // a 1-pixel black drop shadow, no compound drawables, and an INVISIBLE icon that keeps its
        // layout space so titles do not shift.
        if (items.get(position).getPickCode().equals(currentPickCode)) {//选中当前的视频
            holder.fileNameView.setTextColor(selectedColor);
            holder.fileNameView.setShadowLayer(25, 0f, 0f, shadowColor);
            holder.icon.setVisibility(View.VISIBLE);
        } else { //未选中
            holder.fileNameView.setTextColor(normalColor);
            holder.fileNameView.setShadowLayer(1, 1, 1, appContext.getResources().getColor(R.color.black));
            holder.fileNameView.setCompoundDrawables(null, null, null, null);
            holder.icon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleMessage2(Message msg) {

        // Message 10000004 marks a load as in progress and reports state 1. Message 40000099 ends
        // the load. On success it merges the new page, redraws and reports state 2 with the total
        // count; on failure it reports state 3 with msg.obj.
        switch (msg.what) {
            case 10000004: {
                loading = true;
                if (listener != null) {
                    listener.onStateChanged(1, null);
                }
            }
            break;

            case 40000099: {
                loading = false;
                if (source.isSuccessful()) {
                    refreshItems();
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onStateChanged(2, source.getTotalCount());
                    }
                } else {
                    if (listener != null) {
                        listener.onStateChanged(3, msg.obj);
                    }
                }
            }
            break;
        }
    }

    @Override
    public VideoItem get(int i) {
        // Bounds-checked against getCount, so an out-of-range index gives null instead of
        // throwing.
        VideoItem item = null;
        synchronized (items) {
            if (i >= 0 && i < getCount()) {
                item = items.get(i);
            }
        }
        return item;
    }

    @Override
    public VideoItem getCurrentItem() {
        // The result is null when the list is empty, because getCurrent returns -1 only in that
        // case.
        int i = getCurrent();
        VideoItem item = null;
        if (i >= 0 && i < items.size()) {
            item = items.get(i);
        }

        return item;
    }


    public void setListener(PlayListListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


}
