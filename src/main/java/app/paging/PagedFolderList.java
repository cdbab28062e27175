/*
 * Shows one album's songs, up to 12 per page. setFolder loads a folder, puts its first page into
 * pageItems and numbers every song. nextPage, previousPage and showFirstPage each swap the visible
 * slice of the folder's song list. Every move clears and refills pageItems, hands it to setData,
 * resets the base page to 0, refreshes the view and reports the 1-based page and the total to the
 * PageCallback. pageIndexes keeps each folder's base-class page, keyed by folder id, across
 * setFolder calls.
 */
package app.paging;

import android.text.TextUtils;

import app.util2.DefaultPlayer;

import music.MusicAlbum;
import music.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分页列表，不循环，可以指定文件夹。单页
 */
public class PagedFolderList extends PagedListBase implements PageListener {

    /**
     * Page size, also used as the divisor for the total: 25 songs give ceil(25/12) = 3 pages.
     */
    private static final int MAX_PAGE_SIZE = 12;

    private MusicAlbum folder;

    /**
     * The songs now displayed. This same instance is passed to setData every time.
     */
    private List<Song> pageItems;

    public static interface PageCallback {

        /**
         * current is 1-based; total is the number of pages in the folder.
         */
        void onPageLoaded(int current, int total);
    }

    private PageCallback pageCallback;

    // current page of each folder
    private HashMap<String, Integer> pageIndexes;

    public PagedFolderList() {
        pageItems = new ArrayList<Song>();
        pageIndexes = new HashMap<String, Integer>();
        setHasStableIds(true);
    }

    /**
     * Returns the base-class page saved under this folder's id, or 0 when none was saved.
     */
    private int savedPageOf(MusicAlbum f) {
        Integer index = pageIndexes.get(f.getId());
        if (index == null) {
            return 0;
        } else {
            return index;
        }
    }

    /**
     * Searches only the displayed page by song id. Returns the position there, or -1 for a null
     * entry, an empty id or no match.
     */
    public int indexOf(Song entry) {
        if (entry == null || TextUtils.isEmpty(entry.getSongId())) return -1;
        final int size = getItemCount();
        String fileId = entry.getSongId();
        for (int i = 0; i < size; i++) {
            if (pageItems.get(i).getSongId().equals(fileId))
                return i;
        }
        return -1;
    }

    /**
     * Returns null rather than throwing when the position is out of range.
     */
    public Song getItemAt(int pos) {
        if (pos < 0 || pos >= pageItems.size()) return null;
        return pageItems.get(pos);
    }

    /**
     * Zero-based index of the folder page now shown. It is separate from the base class's page
     * field.
     */
    private int currentPage = 0;

    public void showFirstPage() {
        // Already on the first page, so nothing is rebuilt or reported.
        if (currentPage == 0) return;
        pageItems.clear();
        List<Song> page = folder.getMusicList().subList(0, MAX_PAGE_SIZE);
        pageItems.addAll(page);
        setData(pageItems);
        setPage(0);
        notifyDataChanged();
        currentPage = 0;
        if (pageCallback != null) {
            pageCallback.onPageLoaded(currentPage + 1, (int) Math.ceil(folder.getMusicList().size() / (float) MAX_PAGE_SIZE));
        }
    }

    public boolean isFirstPage() {
        return currentPage == 0;
    }

    public boolean nextPage() {
        if(folder.getMusicList() == null) return false;
        // Stops when the next page would start at or past the end. With 25 songs and currentPage
        // 1, 2*12 = 24 < 25, so the third page holds song 25 alone. From currentPage 2, 36 >= 25
        // returns false.
        if ((currentPage + 1) * MAX_PAGE_SIZE >= folder.getMusicList().size()) {
            return false;
        }
        pageItems.clear();
        // The end index is capped at the list size, so the last page can be shorter than 12.
        List<Song> page = folder.getMusicList().subList((currentPage + 1) * MAX_PAGE_SIZE, Math.min(folder.getMusicList().size(), (currentPage + 2) * MAX_PAGE_SIZE));
        pageItems.addAll(page);
        setData(pageItems);
        // The base page is reset to 0 on every move; only currentPage tracks the position within
        // the folder.
        setPage(0);
        notifyDataChanged();
        // Incremented only after the slice is loaded, because the slice bounds above use the old
        // value.
        currentPage++;
        if (pageCallback != null) {
            pageCallback.onPageLoaded(currentPage + 1, (int) Math.ceil(folder.getMusicList().size() / (float) MAX_PAGE_SIZE));
        }
        return true;
    }

    public boolean previousPage() {
        if(folder.getMusicList() == null) return false;
        if (currentPage == 0) {
            return false;
        } else if ((currentPage - 1) * MAX_PAGE_SIZE >= folder.getMusicList().size() || currentPage * MAX_PAGE_SIZE >= folder.getMusicList().size()) {
            return false;
        }
        pageItems.clear();
        // Pages before the current one are full, so the slice is exactly 12 songs: from
        // currentPage 2 it takes indexes 12 to 23.
        List<Song> page = folder.getMusicList().subList((currentPage - 1) * MAX_PAGE_SIZE, currentPage * MAX_PAGE_SIZE);
        pageItems.addAll(page);
        setData(pageItems);
        setPage(0);
        notifyDataChanged();
        currentPage--;
        if (pageCallback != null) {
            pageCallback.onPageLoaded(currentPage + 1, (int) Math.ceil(folder.getMusicList().size() / (float) MAX_PAGE_SIZE));
        }
        return true;
    }

    /**
     * Returns the page saved for f. Returns -1 when f is null, which empties the view, or when f
     * equals the current folder and has an equal song list.
     */
    public int setFolder(MusicAlbum f) {
        if(f==null){
            pageItems.clear();
            this.folder = null;
            notifyDataChanged();
            return -1;
        }
        if (this.folder != null && this.folder.equals(f)) {
            // Same folder with an equal song list: nothing is reloaded and the current page stays.
            if (new DefaultPlayer<>().listEquals(this.folder.getMusicList(), f.getMusicList())) {
                return -1;
            }
        }
        pageItems.clear();
        final List<Song> subFiles = f.getMusicList();
        if (subFiles != null) {
            // Shows at most the first 12 songs; currentPage is reset to 0 below.
            pageItems.addAll(subFiles.subList(0,Math.min(subFiles.size(),MAX_PAGE_SIZE)));
        }
        if (this.folder != null) {
            // Saves the outgoing folder's base page under its id before the new folder replaces
            // it.
            pageIndexes.put(this.folder.getId(), getPage());
        }
        setData(pageItems);

        final int page = savedPageOf(f);
        this.folder = f;
        // number every song of the folder
        for (int i = 0; subFiles != null && i < subFiles.size(); i++) {
            // Overwrites each song's artist with its 1-based number followed by "、", so the third
            // song gets "3、".
            folder.getMusicList().get(i).setArtist(i + 1 + "、");
        }
        setPage(page);
        notifyDataChanged();
        currentPage = 0;
        if (pageCallback != null) {
            // A null song list reports a total of 0 pages.
            pageCallback.onPageLoaded(currentPage + 1, subFiles == null ? 0 : (int) Math.ceil(subFiles.size() / (float) MAX_PAGE_SIZE));
        }
        return page;
    }

    public MusicAlbum getCurrentFolder() {
        return folder;
    }

    @Override
    public void onPageSelected(int position) {

    }

    public void setPageCallback(PageCallback callback) {
        this.pageCallback = callback;
    }

}
