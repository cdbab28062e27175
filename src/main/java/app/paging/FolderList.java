/*
 * Holds the albums shown as folders. setFolders replaces their contents in place and then
 * refreshes the view.
 */
package app.paging;

import music.MusicAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹列表
 */
public class FolderList extends PagedListBase implements PageListener {

    private List<MusicAlbum> items;

    public FolderList() {
        items = new ArrayList<MusicAlbum>();
    }

    public void setFolders(List<MusicAlbum> items) {
        // The same list instance is cleared and refilled, so setData always gets one object. A
        // null or empty argument leaves it empty.
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        setData(this.items);
        notifyDataChanged();
    }

    @Override
    public void onPageSelected(int position) {

    }
}
