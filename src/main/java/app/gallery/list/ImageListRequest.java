/*
 * Serves the picture-category file list to a viewer by position, keeping only image files and
 * optionally wrapping indexes past either end.
 */
package app.gallery.list;

import android.os.Handler;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.photogallery.request.DiskMediaImageList;
import com.melverel.box.diskfile.DiskMediaBaseRequest;
import com.melverel.box.diskfile.FileCategory;

import app.ui.MessageHost;

public class ImageListRequest extends DiskMediaBaseRequest<DiskMediaImageList, RemoteFile> implements IndexedImageSource {

    public ImageListRequest(Handler result, MessageHost host) {
        super(result, host, FileCategory.PICTURE);
    }

    @Override
    public void addFile(RemoteFile file) {

        // Files for which isImage is false are dropped, so positions count images only.
        if (file.isImage()) {
            items.add(file);
        }
    }


    /**
     * With five items and loop on, 7 becomes 2 and -3 becomes 2. With loop off, or with an empty
     * list, both fall through to the final range check and become -1.
     */
    @Override
    public int normalizeIndex(int position, boolean loop) {
        // wrapping only makes sense for a non-empty list
        if (loop && getItemCount() > 0) {
            if (position >= getItemCount()) {
                position = position % getItemCount();
            } else if (position < 0) {
                while (position < 0) {
                    position += getItemCount();
                }
            }
        }
        if (position < 0 || position >= getItemCount()) {
            position = -1;
        }
        return position;
    }

    @Override
    public RemoteFile getItemAt(int position, boolean loop) {

        int nPosition = normalizeIndex(position, loop);
        if (nPosition < 0) {
            return null;
        }
        // shouldLoadMore is asked with the normalized index and 10. When it answers true, loadNext
        // is called before the item is returned.
        if (shouldLoadMore(nPosition, 10)) {
            loadNext();
        }
        return items.get(nPosition);
    }
}
